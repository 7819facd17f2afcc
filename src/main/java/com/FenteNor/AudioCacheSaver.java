package com.FenteNor;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered under a file name to that file; CANCELLED when none is registered.
 * Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        this("AudioCacheSaver");
    }

    protected AudioCacheSaver(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is the one AudioCacheService creates.
        startForeground(R.id.audio_cache_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
        final AudioCacheMap map = AudioCacheService.getCache(filename);
        String event = "CANCELLED";
        if (map != null) {
            try {
                map.write(getFileStreamPath(filename));
                event = "SAVED";
            } catch (IOException e) {
                event = "ERROR";
            }
        }
        send(intent, "com.FenteNor.AudioCacheSaver.broadcast." + event);
    }

    // Sends the event with the request's extras.
    final void send(Intent request, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
