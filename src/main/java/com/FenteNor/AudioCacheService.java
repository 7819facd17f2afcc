/*
 * Runs as an Android service that holds the audio cache map of one named cache file and drives
 * background workers for it. Client calls arrive through the AudioCacheApi methods or
 * onStartCommand actions; they update the map, start FileDownloader, AudioCacheLoader or
 * AudioCacheSaver through intents, and the four receivers registered in onCreate turn the workers'
 * local broadcasts back into map updates and client broadcasts. The receivers and methods share
 * the current map, currentFileName, the loading, saving and pending file names, the
 * pendingDownloads set, foregroundCount, and three timestamps that decide whether a save is
 * needed. A static registry maps file names to maps so that maps can be handed between the
 * service, the saver and the loader by name.
 */
package com.FenteNor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// This service keeps a cache of downloaded audio items. The items are tracked as
// CacheItem objects in an AudioCacheMap.
//
public class AudioCacheService extends Service implements AudioCacheApi {
///////////////////////////////////////////////////////////////////////////////////////////////////
    public class AudioCacheLoaderReceiver extends android.content.BroadcastReceiver {
        /**
         * Handles the four loader results. A plain load is accepted only for the current file
         * name. A merge-and-delete load, from loadAndMerge, folds another file's map into the
         * current one and then deletes that file.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered with the LocalBroadcastManager, so only events of
            // this application arrive here.
            final String action = intent.getAction();
            // A LOADED event without a file name, or with an empty one, is ignored entirely.
            if ("com.FenteNor.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                if ((filename != null) && (filename.length() > 0)) {
                    // startLoader sends no MERGE_AND_DELETE extra, so its loads read the default
                    // false and take the plain branch below.
                    final boolean mergeAndDelete = intent.getBooleanExtra(
                            "com.FenteNor.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // The loaded file is not the currently open file. It gets merged into
                        // the current cache, its file is deleted and its name is marked, so
                        // it won't be merged again.
                        boolean success = false;
                        if ((filename != null) && (filename.length() > 0) &&
                                (!filename.equals(currentFileName))) {
                            AudioCacheMap loadedCache = getCache(filename);
                            if (loadedCache != null) {
                                loadedCache.deleteListener = deleteCallback;
                                loadedCache.statusListener = statusCallback;
                                // If the loaded map is already the current map, the merge is
                                // skipped. Otherwise loadedCache.merge(cache) runs, and the loaded
                                // map then replaces the current one.
                                if ((loadedCache != cache) && (cache != null)) {
                                    loadedCache.merge(cache);
                                }
                                cache = loadedCache;
                                // The merged map is registered under the current file name, not
                                // the loaded one, so the next save of the current file writes the
                                // merged result. The loaded name is dropped from the registry a
                                // few lines below.
                                registerCache(currentFileName, cache);
                                // Try to delete the cached file that was just loaded.
                                final File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    // The delete runs in a FileDeleteTask with an empty callback,
                                    // so a failed delete does not change the success flag or send
                                    // any broadcast.
                                    FileDeleteTask task = new FileDeleteTask(
                                            new FileDeleteTask.Callback() {
                                                @Override
                                                public void onDelete(boolean deleted) {
                                                }
                                            });
                                    task.execute(path);
                                }
                                // Mark the file, so it won't get merged again.
                                markNotFound(AudioCacheService.this, filename);
                                // Remove the filename from the cache files mapping.
                                if (caches != null) {
                                    caches.remove(filename);
                                }
                                success = true;
                            }
                        }
                        if (success) {
                            // Setting lastActivityTime makes isDirty return true, so the merged
                            // map is written by the next saveCurrentIfChanged call or by a
                            // SAVE_CACHE request with ONLY_IF_CHANGED.
                            lastActivityTime = System.currentTimeMillis();
                            // Broadcast the event to our clients.
                            broadcastLoaded(filename);
                        }
                    } else {
                        // A plain load result is used only while its file is still the current
                        // one. In that case loadingFileName is cleared and clients are told.
                        if (filename.equals(currentFileName)) {
                            // With load set to true, switchCache takes the map registered under
                            // this name and, if it differs from the current map, calls merge with
                            // the current map before making it current.
                            switchCache(filename, true);
                            if (filename.equals(pendingFileName)) {
                                pendingFileName = "";
                            }

                            lastActivityTime = System.currentTimeMillis();
                            // Broadcast the event to our clients.
                            broadcastLoaded(filename);
                            // Clearing loadingFileName lets startLoader request this file again.
                            // startLoader ignores requests for the name stored here.
                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.FenteNor.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                // A cancellation is reported to clients only for the file that startLoader last
                // requested.
                if ((filename != null) && filename.equals(loadingFileName)) {
                    // Broadcast the event to our clients.
                    broadcastCancelled(filename);
                    loadingFileName = "";
                }
            } else if ("com.FenteNor.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.FenteNor.extra.MERGE_AND_DELETE", false);
                // A merge-and-delete file that is missing is only marked as not found, with no
                // client broadcast, so loadAndMerge skips it from then on.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else  {
                    if ((filename != null) && filename.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            } else if ("com.FenteNor.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.FenteNor.extra.MERGE_AND_DELETE", false);
                // Errors from merge-and-delete loads are dropped without marking the file, so a
                // later loadAndMerge call may request the same file again.
                if (!mergeAndDelete) {
                    if ((filename != null) && filename.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    } // end class AudioCacheLoaderReceiver
    /**
     * Registered once in onCreate, because of the null check there, and unregistered and cleared
     * in onDestroy.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
///////////////////////////////////////////////////////////////////////////////////////////////////
    public class AudioCacheSaverReceiver extends android.content.BroadcastReceiver {
        /**
         * Each result is handled only for the file in savingFileName. Each one clears that name
         * and then starts the load named in pendingFileName, if that name is not empty.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only events for the file that is being saved are handled.
            final String action = intent.getAction();
            if ("com.FenteNor.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFileName)) {
                    // lastSaveTime takes the time the confirmed save started. This is what makes
                    // isDirty false again, unless the cache changed while it was being saved.
                    lastSaveTime = saveStartTime;
                    // (Re)broadcast our saved event
                    Intent outgoingIntent = new Intent();
                    outgoingIntent.setAction("com.FenteNor.AudioCache.broadcast.SAVED");
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    outgoingIntent.putExtra("com.FenteNor.extra.FILENAME", filename);
                    // Clients get the service's own SAVED action, which carries the same file name
                    // extra as the saver's event.
                    localBroadcastManager.sendBroadcast(outgoingIntent);
                    // While savingFileName holds this name, startSaver ignores further save
                    // requests for the same file, so it must be cleared once the save is done.
                    savingFileName = "";

                    // The load named in pendingFileName starts only after savingFileName has been
                    // cleared.
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.FenteNor.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                // A cancelled save leaves lastSaveTime unchanged, so isDirty stays true and a
                // later saveCurrentIfChanged starts the save again.
                if ((filename != null) && filename.equals(savingFileName)) {
                    // Broadcast the event to our clients.
                    broadcastCancelled(filename);
                    savingFileName = "";
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.FenteNor.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                // As with a cancel, an error leaves lastSaveTime unchanged, so the cache still
                // counts as changed.
                if ((filename != null) && filename.equals(savingFileName)) {
                    // Broadcast the event to our clients.
                    broadcastError();
                    savingFileName = "";
                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    } // end class AudioCacheSaverReceiver

    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    private AudioCacheSaverReceiver saverReceiver;
///////////////////////////////////////////////////////////////////////////////////////////////////
    public class FileDownloaderReceiver extends android.content.BroadcastReceiver {
        /**
         * Events also arrive for downloads that were started while another cache file was current.
         * Such events still update the current map when it already tracks the URI, and DOWNLOADED
         * events for them are forwarded to AudioCacheUpdater.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events of several downloads may arrive here, also for other cache files than
            // the current one.
            final String action = intent.getAction();
            final String filename = intent.getStringExtra("com.FenteNor.extra.AUDIO_CACHE_FILENAME");
            // requestDownload puts currentFileName into AUDIO_CACHE_FILENAME, so isCurrent is true
            // only for downloads started under the file that is current now.
            boolean isCurrent = ((filename != null) && filename.equals(currentFileName));
            // This if is followed by another if rather than else if. The two action names differ,
            // so at most one branch runs for each event.
            if ("com.FenteNor.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || cache.contains(fromUri))) {
                    final String toPath = intent.getStringExtra("com.FenteNor.extra.TO_PATH");
                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    // requestDownload has usually added the key already. Because pendingDownloads
                    // is a set, adding it again changes nothing.
                    addPendingDownload(fromUri);
                    // Broadcast the event to our clients.
                    broadcastDownloading(fromUri, toPath);
                }
            }
            if ("com.FenteNor.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrent || (cache.contains(fromUri))) {
                        final String toPath =
                                intent.getStringExtra("com.FenteNor.extra.TO_PATH");

                        // Both the downloaded flag and the status are set, so isDownloaded and
                        // getStatus agree afterwards.
                        cache.setDownloaded(fromUri, true);
                        cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);

                        final boolean hasAutoplayIntent = intent.getBooleanExtra(
                                "com.FenteNor.extra.AUTOPLAY", false);
                        // The PendingIntent travels in the download intent's extras. If it was
                        // cancelled in the meantime, sending it throws and the exception is
                        // ignored.
                        if (hasAutoplayIntent) {
                            PendingIntent autoplay = intent.getParcelableExtra(
                                    "com.FenteNor.extra.AUTOPLAY_INTENT");
                            if (autoplay != null) {
                                try {
                                    autoplay.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Pending intent cancelled.
                                }
                            }
                        }

                        // Whether to decrement must be decided before the key is removed from
                        // pendingDownloads below, because after that isPendingDownload would
                        // return false.
                        boolean shouldDecrement = false;
                        if (isCurrent || isPendingDownload(fromUri)) {
                            shouldDecrement = true;
                        }

                        // An emptied set is replaced by null. addPendingDownload and
                        // isPendingDownload both treat null as an empty set.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // Broadcast the event to our clients.
                        broadcastDownloaded(fromUri, toPath);

                        // Each download started by requestDownload added one to foregroundCount.
                        // Example: two downloads give 2; the first DOWNLOADED gives 1 and the
                        // service stays in the foreground; the second gives 0, so the cache is
                        // saved if dirty and the notification is removed. The clamp keeps the
                        // count from going below zero.
                        if (shouldDecrement) {
                            --foregroundCount;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // This runs even when the current map tracked the URI and was updated above.
                    // The other file's own map is updated by AudioCacheUpdater, which reports back
                    // to AudioCacheUpdaterReceiver.
                    if (!isCurrent) {
                        // The download belongs to another cache file, which gets updated
                        // by the AudioCacheUpdater.
                        final String toPath =
                                intent.getStringExtra("com.FenteNor.extra.TO_PATH");
                        if ((filename != null) && (filename.length() > 0)
                                && (fromUri != null) && (fromUri.length() > 0)
                                && (toPath != null) && (toPath.length() > 0)) {
                            // The updater intent copies every extra of the download event,
                            // including the autoplay extras, and then sets the cache file name,
                            // KEY and PATH.
                            Intent downloadedIntent = new Intent(
                                    "com.FenteNor.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    AudioCacheService.this.getApplicationContext(),
                                    AudioCacheUpdater.class);
                            if (intent != null) {
                                downloadedIntent.putExtras(intent.getExtras());
                            }
                            downloadedIntent.putExtra("com.FenteNor.extra.AUDIO_CACHE_FILENAME", filename);
                            downloadedIntent.putExtra("com.FenteNor.extra.KEY", fromUri);
                            downloadedIntent.putExtra("com.FenteNor.extra.PATH", toPath);

                            ContextCompat.startForegroundService(AudioCacheService.this,
                                    downloadedIntent);
                        }
                    }
                }
            } else if ("com.FenteNor.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || (cache.contains(fromUri)))) {
                    // Both values default to 0 when the downloader leaves them out.
                    long progress = intent.getLongExtra(
                            "com.FenteNor.extra.PROGRESS_BYTES", 0);
                    long max = intent.getLongExtra(
                            "com.FenteNor.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.FenteNor.extra.TO_PATH");
                    // Show only the file name of the target path.
                    String name = "";
                    if (toPath != null) {
                        // Example: "/sdcard/a/b.mp3" cuts after the last slash and gives "b.mp3".
                        // "a\\b.mp3", which has no '/', cuts after the backslash and gives
                        // "b.mp3". "b.mp3" has neither, so i stays -1 and the whole string is
                        // used.
                        int i = toPath.lastIndexOf('/');
                        if (i < 0) {
                            i = toPath.lastIndexOf('\\');
                        }
                        if (i >= 0) {
                            name = toPath.substring(i + 1);
                        } else {
                            name = toPath;
                        }
                    }
                    // The builder is shared, so the content text set here is kept until
                    // requestDownload resets it to "".
                    Notification notification = getNotificationBuilder()
                            .setContentText(name)
                            .setProgress((int) max, (int) progress, false)
                            .build();
                    // The same id as startForeground is used, so this updates the foreground
                    // notification instead of adding a new one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.FenteNor.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || (cache.contains(fromUri)))) {
                    // Unlike DOWNLOADED, a cancellation sends no client broadcast; only the item
                    // status changes.
                    cache.setStatus(fromUri, CacheItem.Status.CANCELLED);

                    boolean isPending = (isPendingDownload(fromUri));
                    if (isCurrent || isPending) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.FenteNor.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || (cache.contains(fromUri)))) {
                    // The one-argument broadcastErrorMessage puts the message itself into the FILE
                    // extra, and broadcastError sends an empty FILE extra.
                    cache.setStatus(fromUri, CacheItem.Status.ERROR);
                    String errorMessage = intent.getStringExtra(
                            "com.FenteNor.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        // Broadcast the event to our clients.
                        broadcastErrorMessage(errorMessage);
                    } else {
                        // Broadcast the event to our clients.
                        broadcastError();
                    }
                    // Same bookkeeping as for a finished download: remove the key, drop the empty
                    // set, and leave the foreground when the count reaches zero.
                    boolean isPending = (isPendingDownload(fromUri));
                    if (isCurrent || isPending) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    } // end class FileDownloaderReceiver
    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;
///////////////////////////////////////////////////////////////////////////////////////////////////
    // Once an update of another cache file is saved (or rejected), the key is
    // removed from the set of pending downloads.
    public class AudioCacheUpdaterReceiver extends android.content.BroadcastReceiver {
        /**
         * Handles results of AudioCacheUpdater, which updates the maps of files that are not
         * current. Only keys still in pendingDownloads change foregroundCount.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.FenteNor.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String key = intent.getStringExtra("com.FenteNor.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    final String returnedPath =
                            intent.getStringExtra("com.FenteNor.extra.PATH");
                    // The autoplay extras are the ones copied from the download event into the
                    // updater intent.
                    boolean autoplay = intent.getBooleanExtra("com.FenteNor.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent =
                                intent.getParcelableExtra("com.FenteNor.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            }
                            catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // isPendingDownload returns true only when pendingDownloads exists, so the set
                    // is non-null inside this branch.
                    if (isPendingDownload(key)) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }

                        // Broadcast the event to our clients.
                        broadcastDownloaded(key, returnedPath);

                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    } // end if
                    else {
                        // Broadcast the event to our clients.
                        broadcastDownloaded(key, returnedPath);
                    }
                } // end if
            }
            else if ("com.FenteNor.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancelled update sends no client broadcast. It only releases the pending key
                // and its share of foregroundCount.
                final String key = intent.getStringExtra("com.FenteNor.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                } // end if
            }
            else if ("com.FenteNor.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // Errors are handled like cancellations, again with no client broadcast.
                final String key = intent.getStringExtra("com.FenteNor.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                } // end if
            }
        } // end onReceive()
    } // end class AudioCacheUpdaterReceiver

    private AudioCacheUpdaterReceiver updaterReceiver;
///////////////////////////////////////////////////////////////////////////////////////////////////
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The number of downloads started with startForegroundNotification and not yet finished,
     * cancelled or failed. It is clamped at zero.
     */
    private int foregroundCount;

    // Rebroadcasts status changes of cache items and forwards them to the status listener.
    private AudioCacheApi.StatusListener statusCallback = new AudioCacheApi.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.Status status) {
            lastActivityTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.FenteNor.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.FenteNor.extra.STATUS", status.name());
            intent.putExtra("com.FenteNor.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);
            // statusListener is an optional second receiver of the same events. A null value just
            // skips the forwarding.
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    };

    // Reports the result of deleting a cached file.
    private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(String key, String path, boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorMessage(key,
                        getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Created with the service object. onCreate replaces it only if it is null or the shared EMPTY
     * map.
     */
    private AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(),
            deleteCallback);

    /**
     * An empty name means no cache file has been chosen yet. switchCurrentFile handles that case
     * by merging instead of saving.
     */
    private String currentFileName = "";

    // One cache map per cache file name.
    private static Map<String, AudioCacheMap> caches;

    /**
     * The same size is used for every map this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }
    // Registers (or, with a null map, removes) the cache map of a cache file.
    public static void registerCache(String filename, AudioCacheMap map) {
        // A null or empty file name is ignored. A null map removes the entry instead of storing
        // null, which ConcurrentHashMap would reject.
        if ((filename != null) && (filename.length() > 0)) {
            if (caches == null) {
                caches = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (caches != null) {
                if (map != null) {
                    caches.put(filename, map);
                } else {
                    caches.remove(filename);
                }
            }
        }
    }
    /**
     * Returns null for an empty name, for a registry that has not been created yet, or for a name
     * that is not registered.
     */
    public static AudioCacheMap getCache(String filename) {
        if ((filename != null) && (filename.length() > 0) && (caches != null)) {
            return caches.get(filename);
        }
        return null;
    }
    /**
     * Writes the flag "notfound_" plus the file name into the private "AudioCacheService"
     * preferences, which loadAndMerge reads. apply writes the change to disk asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Built once and then reused. Callers change the content text and progress on this shared
     * builder, so those settings carry over into later builds.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        // The channel id "audio_cache" must match the channel created in onCreate.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Each call counts one download. Repeated startForeground calls with the same id keep a single
     * notification.
     */
    private void startForegroundNotification(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Set by status changes, loads and merges. Both this and lastSaveTime start at 0, so a new
     * service counts as clean until something happens.
     */
    private long lastActivityTime;
    private long lastSaveTime;
    /**
     * Set when startSaver launches a save. It is copied into lastSaveTime only when that save is
     * confirmed with SAVED.
     */
    private long saveStartTime;
    private boolean isDirty() {
        // The cache counts as changed when the last activity is newer than the start of the last
        // confirmed save. Example: activity at 5000 ms and a save started at 4000 ms gives dirty;
        // after a save started at 6000 ms is SAVED, it is clean until the next activity.
        return lastActivityTime > lastSaveTime;
    }
    // Keys of the downloads that this service is still waiting for.
    private Set<String> pendingDownloads;
    /**
     * Creates the set on first use, because an emptied set is replaced by null elsewhere.
     */
    private void addPendingDownload(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(key);
    }
    /**
     * A null key or a missing set both give false.
     */
    final boolean isPendingDownload(String key) {
        if (pendingDownloads != null && key != null) {
            return pendingDownloads.contains(key);
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder that wraps this service, so bound clients call the
        // AudioCacheApi methods on it directly.
        return new LocalBinder<>(this);
    }

    LocalBroadcastManager localBroadcastManager;
    /**
     * Sets up broadcasting and notifications, makes sure a map exists with its status listener,
     * and registers the four receivers. Each receiver is registered only if its field is still
     * null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. This one has low importance, no lights
        // or vibration, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(),
                    deleteCallback);
        }
        // The listener must be attached here; without it, status changes would neither be
        // broadcast nor mark the cache as changed.
        cache.statusListener = statusCallback;
        // Create the FileDownloaderReceiver, which updates the cache from the events
        // of the FileDownloader.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.FenteNor.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.FenteNor.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.FenteNor.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.FenteNor.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.FenteNor.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(
                        downloaderReceiver, filter);
            }
        }
        // Create the AudioCacheSaverReceiver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.FenteNor.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.FenteNor.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.FenteNor.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(
                        saverReceiver, filter);
                // No save is in progress when the receiver starts.
                savingFileName = "";
            }
        }
        // Create the AudioCacheLoaderReceiver
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.FenteNor.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.FenteNor.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.FenteNor.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.FenteNor.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(
                        loaderReceiver, filter);
                // No load is in progress when the receiver starts.
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.FenteNor.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.FenteNor.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.FenteNor.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(
                        updaterReceiver, filter);
            }
        }
    }

    /**
     * Returning true asks Android to call onRebind when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
    /**
     * The receivers are unregistered first so that no late worker event touches the map after it
     * is dropped. The save must come before cache is nulled, because startSaver does nothing with
     * a null map.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Only writes if something changed since the last confirmed save.
        saveCurrentIfChanged();

        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        // From here on, the AudioCacheApi methods return their defaults: empty strings, false, or
        // CacheItem.empty().
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * START does nothing beyond creating the service. START_NOT_STICKY keeps Android from
     * restarting the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (!action.equals("com.FenteNor.AudioCache.action.START")) {
            if (action.equals("com.FenteNor.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                // A missing or empty FILENAME falls back to the current file. If that is empty
                // too, startSaver ignores the request.
                if (((filename == null) || (filename.length() == 0)) && ((currentFileName != null) && (currentFileName.length() > 0))) {
                    filename = currentFileName;
                }
                boolean onlyIfChanged = intent.getBooleanExtra("com.FenteNor.extra.ONLY_IF_CHANGED", false);
                // ONLY_IF_CHANGED defaults to false, so a plain SAVE_CACHE always saves.
                if (!onlyIfChanged || isDirty()) {
                    saveCache(filename);
                }
            }
            else if (action.equals("com.FenteNor.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.FenteNor.extra.FILENAME");
                // A missing file name again falls back to the current file. startLoader ignores
                // empty names and the name that is already loading.
                if (((filename == null) || (filename.length() == 0)) && ((currentFileName != null) && (currentFileName.length() > 0))) {
                    filename = currentFileName;
                }
                startLoader(filename);
            }
            else if (action.equals("com.FenteNor.AudioCache.action.SET_ITEM")) {
                // Nothing to do for this action.
            } else if (action.equals("com.FenteNor.AudioCache.action.DOWNLOAD")) {
                final String fromUri = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                final boolean overwrite = intent.getBooleanExtra(
                        "com.FenteNor.extra.OVERWRITE", false);
                final boolean autoplay = intent.getBooleanExtra(
                        "com.FenteNor.extra.AUTOPLAY", false);
                final PendingIntent autoplayIntent = intent.getParcelableExtra(
                        "com.FenteNor.extra.AUTOPLAY_INTENT");

                // OVERWRITE is passed on as removeExistingFile.
                requestDownload(fromUri, overwrite, autoplay, autoplayIntent);
            } else if (action.equals("com.FenteNor.AudioCache.action.DELETE")) {
                final String key = intent.getStringExtra("com.FenteNor.extra.FROM_URI");
                // The key to delete is read from the FROM_URI extra.
                deleteCacheItem(key);
            }
        }
        return Service.START_NOT_STICKY;
    } // end onStartCommand()

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Example with load true: the current map is A and the registry holds B under filename. A
     * loses its listeners, B gains them, B.merge(A) runs, and B becomes current. If nothing is
     * registered, a new empty map is registered and a load starts, and the old map is not merged.
     * currentFileName changes in both cases.
     */
    private void switchCache(String filename, boolean load) {
        AudioCacheMap map = getCache(filename);
        if ((cache != null) && (cache != map)) {
            // The old map stays in the static registry, so its listeners are detached as in
            // onDestroy.
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        if (map != null) {
            map.deleteListener = deleteCallback;
            map.statusListener = statusCallback;
            if (load && (cache != null) && (map != cache)) {
                map.merge(cache);
            }
            cache = map;
        } else {
            cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(),
                    deleteCallback);
            cache.statusListener = statusCallback;
            registerCache(filename, cache);
            // The result arrives in the loader receiver's LOADED branch, which calls switchCache
            // again for this file.
            startLoader(filename);
        }
        currentFileName = filename;
    }

    // Saves the current cache if it changed since the last save.
    private void saveCurrentIfChanged() {
        // Saves under the current file name. startSaver ignores an empty name.
        if (isDirty()) {
            startSaver(currentFileName, cache);
        }
    }

    // Local broadcasts to the clients of this service.
    /////////////////////////////////////////////////////////////////////////////////////

    final void broadcastLoaded(String key) {
        // Client broadcasts use the AudioCache action names with CATEGORY_DEFAULT through the
        // local broadcast manager. Here the cache file name goes in FILENAME.
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.LOADED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FILENAME", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String key, String filename) {
        // The URI goes in FROM_URI and the target path in TO_PATH, which is the same extra layout
        // as the downloader's own events.
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FROM_URI", key);
        intent.putExtra("com.FenteNor.extra.TO_PATH", filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDownloaded(String key, String filename) {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FROM_URI", key);
        intent.putExtra("com.FenteNor.extra.TO_PATH", filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Sent both by the map's delete listener and by deleteCacheItem's callback.
     */
    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FROM_URI", key);
        intent.putExtra("com.FenteNor.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Sent by requestDownload when the item is marked downloaded and its file still exists,
     * instead of downloading it again.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FROM_URI", fromUri);
        intent.putExtra("com.FenteNor.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastError() {
        // All three error broadcasts share one action. This one carries only an empty FILE extra.
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }
    private void broadcastErrorMessage(String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FILE", errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Unlike the one-argument form, this one keeps the key in FILE and puts the text in
     * ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String key, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.FenteNor.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Used for cancelled loads and saves, with the cache file name as the extra.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.FenteNor.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }
///////// This is the end section of the local event broadcasters /////////////////

///////// Implementation of the AudioCacheApi interface ////////////////////////

    @Override
    public final void setItemStatus(String key, CacheItem.Status status) {
        // Each AudioCacheApi method below works on the current map and does nothing, or returns a
        // default, once onDestroy has set the map to null.
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final void setItemDownloaded(String key, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(key,downloaded);
        }
    }

    @Override
    public final String getTempPath(String key) {
        // Returns an empty string rather than null when there is no map.
        if (cache != null) {
            return cache.getTempPath(key);
        }
        return "";
    }

    @Override
    public final String getFilePath(String key) {
        if (cache != null) {
            return cache.getFilePath(key);
        }
        return "";
    }

    @Override
    public final boolean isDownloaded(String key) {
        if (cache != null) {
            return cache.isDownloaded(key);
        }
        return false;
    }

    @Override
    public final boolean isTracked(String key) {
        if (cache != null) {
            return cache.contains(key);
        }
        return false;
    }

    @Override
    public final void setItemSize(String key, int totalSize) {
        if (cache != null) {
            cache.setSize(key, totalSize);
        }
    }

    @Override
    public final void updateItem(String key, int bytes, CacheItem.Status status) {
        if (cache != null) {
            cache.update(key, bytes, status);
        }
    }

    /**
     * Same as requestDownload with no overwrite and no autoplay.
     */
    @Override
    public final boolean download(String key) {
        return requestDownload(key, false, false, null);
    }

    /**
     * Returns true when the key is already pending, when its file is already present, or when a
     * download was started. Returns false for an empty key, when there is no map, or when storage
     * is not writable. Example: a key that is marked downloaded and whose file exists gives READY,
     * an ALREADY_IN_CACHE broadcast, and true, and nothing is started.
     */
    @Override
    public final boolean requestDownload(String key,
                                   final boolean removeExistingFile,
                                   boolean autoplay, PendingIntent autoplayIntent) {
        if (isPendingDownload(key)) {
            return true;
        }

        if ((cache != null) && (key != null) && (key.length() > 0)) {
            // If the item is marked downloaded but its file is gone, the code falls through and
            // downloads it again.
            if ((removeExistingFile == false) && (cache.isDownloaded(key))) {
                String toPath = cache.getFilePath(key);
                File file = new File(toPath);
                if (file.exists()) {
                    cache.setStatus(key, CacheItem.Status.READY);
                    broadcastAlreadyInCache(key, toPath);
                    return true;
                }
            }

            // Nothing is counted or queued when storage is not writable, so foregroundCount grows
            // only for downloads that are really started.
            if (StorageState.isWritable()) {
                // Each started download counts once in the foreground count.
                Notification notification =
                        getNotificationBuilder()
                                .setContentText("")
                                .build();
                // The foreground notification is shown before the downloader starts, and
                // foregroundCount is incremented once for this key.
                startForegroundNotification(notification);
                cache.setStatus(key, CacheItem.Status.QUEUED);

                // Create the cache directory in advance.
                File dir = new File(cache.getDirectory());
                dir.mkdirs();

                // The target path is stored in the map first, and the TO_PATH extra reads it back
                // from there.
                String toPath = cache.createFilePath(key);
                cache.setFilePath(key, toPath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.FenteNor.extra.FROM_URI", key);
                intent.putExtra("com.FenteNor.extra.TO_PATH", cache.getFilePath(key));
                intent.putExtra("com.FenteNor.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.FenteNor.extra.AUTOPLAY", autoplay);
                // The downloader echoes this name back, which lets the receiver tell whether the
                // download still belongs to the current file.
                intent.putExtra("com.FenteNor.extra.AUDIO_CACHE_FILENAME", currentFileName);
                intent.putExtra("com.FenteNor.extra.TIMESTAMP",
                        System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.FenteNor.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The downloader always gets OVERWRITE false. removeExistingFile only decides
                // whether the existing-file check above is skipped.
                intent.putExtra("com.FenteNor.extra.OVERWRITE", false);
                // Reject HTML responses, e.g. when the server redirects to a web page.
                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.FenteNor.extra.UNACCEPTABLE_MIME_TYPES",
                        unacceptableMimeTypes);

                startService(intent);

                // Added after the start, so the DOWNLOADED, CANCELLED or ERROR event later
                // releases this key and its foreground count.
                addPendingDownload(key);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cancelDownload(String key) {
        // Only QUEUED or DOWNLOADING items are cancelled. The downloader's CANCELLED event then
        // sets the status and releases the foreground count.
        if ((cache != null) && (key != null) && (key.length() > 0)) {
            CacheItem.Status status = cache.getStatus(key);
            if ((status == CacheItem.Status.QUEUED) ||
                (status == CacheItem.Status.DOWNLOADING)) {
                Intent intent = new Intent("com.FenteNor.FileDownloader.action.CANCEL", null,
                    AudioCacheService.this.getApplicationContext(),
                    FileDownloader.class);
                intent.putExtra("com.FenteNor.extra.FROM_URI", key);
                intent.putExtra("com.FenteNor.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.FenteNor.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    @Override
    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    /**
     * Returns CacheItem.empty() instead of null when there is no map.
     */
    @Override
    public final CacheItem getCacheItem(String key) {
        if (cache != null) {
            return cache.getItem(key);
        }
        return CacheItem.empty();
    }

    /**
     * Returns true once the checks pass, even when the path is empty or the asynchronous delete
     * fails later. The outcome reaches clients as a DELETED or ERROR broadcast.
     */
    @Override
    public final boolean deleteCacheItem(String key) {
        if ((cache != null) && (key != null) && (key.length() > 0)
                && StorageState.isWritable() && cache.isDownloaded(key)) {
            final String path = cache.getFilePath(key);
            if ((path != null) && (path.length() > 0)) {
                File file = new File(path);
                // If the file is already gone, the item is simply marked not downloaded and READY,
                // without any broadcast.
                if (file.exists()) {
                    FileDeleteTask task = new FileDeleteTask(
                            new FileDeleteTask.Callback() {
                                // Runs after the asynchronous delete and changes whichever map is
                                // current at that time.
                                @Override
                                public void onDelete(boolean deleted) {
                                    if (deleted) {
                                        cache.setDownloaded(key, false);
                                        cache.setStatus(key, CacheItem.Status.READY);
                                        broadcastDeleted(key, path);
                                    } else {
                                        broadcastErrorMessage(key,
                                        getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            }
                    );
                    task.execute(path);
                } else {
                    cache.setDownloaded(key, false);
                    cache.setStatus(key, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    } // end deleteCacheItem(String key)

/////////////////// end of AudioCacheApi implementation /////////////////////////////////////////////////

    private AudioCacheApi.StatusListener statusListener;

    // Saves the current cache and switches to the cache of the given file.
    public final void switchCurrentFile(String filename) {
        // Example: if the current name is "a" and filename is "b", map A is re-registered and
        // saved under "a", then "b" becomes current with no merge. If the current name is empty,
        // the unnamed map is merged into b's map. If the names are equal, nothing happens.
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFileName)) {
                    return;
                }
                if ((currentFileName != null) && (currentFileName.length() > 0)) {
                    // reregister the current cache with the current filename
                    registerCache(currentFileName, cache);
                    saveCache(currentFileName);
                } else {
                    // With no current name there is nothing to save, so the unnamed map's items
                    // are merged into the target map instead of being written to a file.
                    switchCache(filename, true);
                    return;
                }
            }
            // Also reached when cache is null; switchCache then finds or creates the map for
            // filename.
            switchCache(filename, false);
        }
    }

    // Loads the given cache file to merge it into the current cache, unless the file
    // has been marked as not found or already merged.
    public final void loadAndMerge(String filename) {
        // Does nothing for a file that was marked not found or already merged, and does nothing
        // for the current file. The loader reports back to AudioCacheLoaderReceiver with
        // MERGE_AND_DELETE set.
        if (filename.length() > 0) {
            boolean notfound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (prefs != null) {
                    notfound = prefs.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notfound && !filename.equals(currentFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.FenteNor.extra.FILENAME",  filename);
                intent.putExtra(
                        "com.FenteNor.extra.MERGE_AND_DELETE",  true);
                startService(intent);
            }
        }
    }

    /**
     * Saves the current map under the given name. That name becomes its registry key in
     * startSaver.
     */
    private void saveCache(String filename) {
        startSaver(filename, cache);
    }
    ///////////////////////////////////////////////////////////////////////////////////
    private String loadingFileName;
    private String savingFileName;
    /**
     * Starts empty and is cleared when its load starts. The saver receiver starts its load after a
     * save ends.
     */
    private String pendingFileName = "";
    /**
     * Remembers the requested name in loadingFileName, so later load results and cancellations can
     * be matched against it.
     */
    final void startLoader(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // A load request for the file that is already loading is ignored.
            if (!filename.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.FenteNor.extra.FILENAME", filename);
                loadingFileName = filename;
                startService(intent);
                // The file is loading now, so it's no longer pending.
                if (filename.equals(pendingFileName)) {
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * A request for the file that is already being saved is dropped. A request for another file
     * replaces savingFileName, after which results for the earlier file no longer match.
     * saveStartTime records the start time for isDirty.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if ((filename != null) && (filename.length() > 0)) {
            if ((map != null) && !filename.equals(savingFileName)) {
                savingFileName = filename;
                saveStartTime = System.currentTimeMillis();
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The saver picks the map up from the registry by its file name.
                AudioCacheService.registerCache(filename, map);
                intent.putExtra("com.FenteNor.extra.FILENAME", filename);
                // The saver is started as a foreground service through ContextCompat, which uses
                // the right start method on each API level.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }
    //////////////////////////////////////////////////////////
}
