package com.FenteNor;

import android.content.Intent;

import java.io.File;

/**
 * SET_DOWNLOADED: marks KEY as downloaded to PATH in the cache file AUDIO_CACHE_FILENAME (its
 * registered map, or else the file) and saves that file. CANCELLED when the file's cache does not
 * hold the key.
 */
public class AudioCacheUpdater extends AudioCacheSaver {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.FenteNor.extra.AUDIO_CACHE_FILENAME");
        final String key = intent.getStringExtra("com.FenteNor.extra.KEY");
        final File file = getFileStreamPath(filename);
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String event = "CANCELLED";
        try {
            if (map == null) {
                map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                if (file.exists()) {
                    map.read(file);
                }
            }
            if (map.contains(key)) {
                map.setDownloaded(key, true);
                map.setFilePath(key, intent.getStringExtra("com.FenteNor.extra.PATH"));
                map.setStatus(key, CacheItem.Status.DOWNLOADED);
                map.write(file);
                event = "SAVED";
            }
        } catch (Exception e) {
            event = "ERROR";
        }
        send(intent, "com.FenteNor.AudioCacheUpdater.broadcast." + event);
    }

}
