package com.FenteNor;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Loads a cache file into a new map and registers it under the file's name. A plain load is
 * called off (CANCELLED) when no map is registered under the name any more, as then no cache
 * waits for it; a load to merge (MERGE_AND_DELETE) always runs.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
        final File file = getFileStreamPath(filename);
        String event = "LOADED";
        if (!intent.getBooleanExtra("com.FenteNor.extra.MERGE_AND_DELETE", false)
                && (AudioCacheService.getCache(filename) == null)) {
            event = "CANCELLED";
        } else if (!file.exists()) {
            event = "FILE_NOT_FOUND";
        } else {
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            try {
                map.read(file);
                AudioCacheService.registerCache(filename, map);
            } catch (Exception e) {
                event = "ERROR";
            }
        }
        Intent outgoingIntent = new Intent("com.FenteNor.AudioCacheLoader.broadcast." + event);
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(outgoingIntent);
    }

}
