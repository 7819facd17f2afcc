package com.FenteNor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's playback service. The playlist services hand it each playlist they load or expand.
 */
public class AudioService extends Service {

    /** The playlist handed over last. */
    static volatile Playlist playlist;

    public static void onPlaylistLoaded(Playlist playlist) {
        AudioService.playlist = playlist;
    }

    public static void onPlaylistExpanded(Playlist playlist) {
        AudioService.playlist = playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
