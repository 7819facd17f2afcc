/*
 * Loads are keyed by urlOf(item), and each load waits for the cache's answer through its own
 * receiver. The constructor binds AudioCacheService, and loads asked for before the binding
 * connects are queued in waiting. onServiceConnected runs them and clears the queue. Each load
 * registers its receiver for three cache broadcasts, then calls requestDownload. The receiver
 * unregisters itself on the first answer for its key, so it calls the listener once, either
 * onLoaded or onStatus with -1. A refusal from requestDownload calls onStatus with -3. release
 * drops the queue and the binding.
 */
package com.FenteNor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a track's file through the audio cache: the cache downloads it from the audio server unless
 * it holds it already, and the listener gets the local file.
 */
public class MediaLoader {

    /**
     * Answers a load on the main thread.
     */
    public interface LoadListener {

        void onLoaded(MediaResult result);

        /**
         * @param code -1 when the download failed, -3 when the cache could not take it.
         */
        void onStatus(String message, int code);

    }

    private final Context context;
    private final String baseUrl;
    private AudioCacheService cache;
    /**
     * Whether bindService succeeded; release unbinds only in that case.
     */
    private final boolean bound;
    /** Loads asked for before the cache service was bound. */
    private final List<Runnable> waiting = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only if the service's onBind returns a LocalBinder for itself.
            cache = ((LocalBinder<AudioCacheService>) binder).getService();
            // Each queued load calls load again, which now finds the cache set. The queue is
            // cleared afterwards, so a later reconnect does not repeat them.
            for (Runnable load : waiting) {
                load.run();
            }
            waiting.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, new loads queue in waiting again until the service reconnects.
            cache = null;
        }
    };

    public MediaLoader(Context context) {
        this.context = context;
        baseUrl = context.getString(R.string.audio_server_url);
        bound = context.bindService(new Intent(context, AudioCacheService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    /** The address the track's file is fetched from, which is also its key in the cache. */
    String urlOf(AudioItem item) {
        return (item.url == null || item.url.isEmpty()) ? baseUrl + item.path : item.url;
    }

    public void load(final AudioItem item, final LoadListener listener) {
        if (cache == null) {
            // The key is computed only when the queued load runs, because that load goes through
            // load again.
            waiting.add(() -> load(item, listener));
            return;
        }
        final String key = urlOf(item);
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                // Other statuses, and errors for other keys, leave the receiver registered and
                // waiting.
                if (action.endsWith(".STATUS_CHANGE")) {
                    if (key.equals(intent.getStringExtra("com.FenteNor.extra.FILE"))
                            && CacheItem.Status.ERROR.name().equals(
                                    intent.getStringExtra("com.FenteNor.extra.STATUS"))) {
                        broadcasts.unregisterReceiver(this);
                        listener.onStatus(context.getString(R.string.unable_to_load_track, key), -1);
                    }
                } else if (key.equals(intent.getStringExtra("com.FenteNor.extra.FROM_URI"))) {
                    broadcasts.unregisterReceiver(this);
                    listener.onLoaded(new MediaResult(item,
                            new File(intent.getStringExtra("com.FenteNor.extra.TO_PATH"))));
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.FenteNor.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.FenteNor.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.FenteNor.AudioCache.broadcast.STATUS_CHANGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the request, so an answer the cache sends right away
        // is not missed.
        broadcasts.registerReceiver(receiver, filter);
        // A refusal gets no broadcast, so the receiver is removed here and the listener is told
        // directly.
        if (!cache.requestDownload(key, false, false, null)) {
            broadcasts.unregisterReceiver(receiver);
            listener.onStatus(context.getString(R.string.unable_to_load_track, key), -3);
        }
    }

    /** Lets the cache service go. */
    public void release() {
        waiting.clear();
        if (bound) {
            context.unbindService(connection);
        }
        cache = null;
    }

}
