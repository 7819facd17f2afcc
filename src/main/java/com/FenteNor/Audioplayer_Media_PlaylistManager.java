/*
 * Runs playlist work on a background worker. LOAD reads a playlist file and checks its age, EXPAND
 * builds a fuller playlist from string-array resources, SAVE writes the current playlist, and
 * CANCEL stops the running loader or expander. Each step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so static helpers such as isLoading can read
 * progress from other components. Results go out as local broadcasts carrying the file name,
 * playlist id or status. The current playlist is held statically; EXPAND and SAVE act on whatever
 * LOAD, EXPAND or setCurrentPlaylist left there.
 */
package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_Media_PlaylistManager extends IntentService{

    /**
     * Name of the private preferences file that holds the persisted status under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.sample.player.Audioplayer_1620100766_7fd4333f99.PlaylistManager";

    private static final String PACKAGE_ID = "com.sample.player.Audioplayer_1620100766_7fd4333f99";
    public static final String ACTION_EXPAND = PACKAGE_ID + ".PlaylistManager.action.EXPAND";

    public static final String EXTRA_FILES_RES_ID  = "com.sample.player.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.sample.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_ID + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_LOAD = PACKAGE_ID + ".PlaylistManager.action.LOAD";

    public static final String EXTRA_FILENAME = "com.sample.player.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS  = "com.sample.player.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS = "com.sample.player.PlaylistManager.extra.STATUS";



    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_ID + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    private LocalBroadcastManager broadcastManager;
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_ID + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_SAVE = PACKAGE_ID + ".PlaylistManager.action.SAVE";
    public static final String EXTRA_PLAYLIST_ID = "com.sample.player.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Set only by ACTION_CANCEL in onStartCommand on the main thread and read by the worker;
     * nothing resets it, so a later LOAD in this instance still runs but reports
     * CANCELLED_LOADING, and an EXPAND with a current playlist stops with CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Loader and expander sit in fields so onStartCommand and onDestroy, on the main thread, can
     * cancel the one the worker is using; each stays set after its operation ends.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_ID + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String STATUS_KEY = "STATUS";
    public static final String BROADCAST_ERROR = PACKAGE_ID + ".PlaylistManager.broadcast.ERROR";
    /**
     * Static, so the playlist outlives this service instance and is shared by LOAD, EXPAND, SAVE
     * and outside callers of setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    public static final String ACTION_CANCEL = PACKAGE_ID + ".PlaylistManager.action.CANCEL";
    public static final String EXTRA_TITLES_RES_ID = "com.sample.player.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sample.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sample.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * In-memory copy of the last status this instance set; broadcastError and the NOT_LOADED
     * broadcast read it, while other components read the persisted copy through readStatus.
     */
    private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;

    // Default time span is 24 hours
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Sends a max age of 0, which turns off the age check in loadPlaylist, so any readable file
     * counts as FRESH.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Media_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }
    /**
     * IntentService uses this name for its worker thread, which runs onHandleIntent for one queued
     * intent at a time.
     */
    public Audioplayer_Media_PlaylistManager() {
        super("Audioplayer_1620100766_7fd4333f99_PlaylistManager");
    }

    /**
     * Returns a playlist only when the load is neither cancelled, failed nor too old; otherwise it
     * returns null and the caller learns why from the status.
     */
    private Playlist loadPlaylist(String path, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if(loader!=null) {
            try {
                // Taken before loading, so the age is measured from the start of the load.
                long now = System.currentTimeMillis();
                loader.load(this, path);
                // A cancelled or failed open returns null. A failure sets ERROR_LOADING; a cancel
                // leaves the status for the caller.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long timestampMillis = loader.creationTime;
                    long elapsedMillis = now - timestampMillis;
                    // With maxAgeMillis 86,400,000 (24 hours) and a file created 25 hours earlier,
                    // elapsedMillis is 90,000,000, above the limit, so the result is STALE and
                    // null. A creation time later than now also counts as stale, and a max age of
                    // 0 or less skips the check.
                    if (maxAgeMillis > 0 && (elapsedMillis < 0 || elapsedMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent checks
                        // for cancellation and sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }



    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            // With no stored key the result stays UNKNOWN; stored values are enum names written by
            // persistStatus, which valueOf maps back to constants.
            if(prefs.contains(STATUS_KEY)) {
                result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }

        }
        return result;
    }

    public static String getPrefsPrefix() {
        return PREFS_NAME+'.';
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name fails at once with ERROR_SAVING; otherwise
     * status goes to SAVING, then to SAVED with a SAVED broadcast, or to ERROR_SAVING with an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        if((playlist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now wraps the playlist being saved; while status is SAVING,
            // onDestroy leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Each change goes to both the field and the preferences file, so in-process code and
     * readStatus callers agree; callers set the status before broadcastError, which reads it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit blocks until written; setStatus is only reached from onHandleIntent, on
                // the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * File name and playlist id are added only when non-null, so receivers must treat both as
     * optional; the status extra is always present.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status from the shared preferences and tells
     * whether an expansion operation is in progress.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
        return result;
    }

    /**
     * Reads the status from the shared preferences and tells
     * whether a loading operation is in progress.
     * Expanding also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean result = (status==PlaylistStatus.LOADING)
                || (status==PlaylistStatus.EXPANDING);
        return result;
    }

    /**
     * Reads the status from the shared preferences and tells
     * whether a save operation is in progress.
     * Expanding also counts as saving.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean result = (status==PlaylistStatus.SAVING)
                || (status==PlaylistStatus.EXPANDING);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All results go through this local broadcast manager, so only receivers registered in
        // this app's process get them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone; a running load is marked CANCELLED, and a started or
        // running expansion is cancelled.
        if((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String path = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is absent; createLoadIntent always sends
                // 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty path fails without creating a loader; broadcastError drops a
                // null path but keeps an empty one.
                if((path == null) || "".equals(path)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(path,null);
                } else {
                    Playlist playlist = loadPlaylist(path, maxAgeMillis);
                    // Cancellation wins over the result: the service flag, a cancelled loader, or
                    // a cancelled expander left from an earlier EXPAND each give
                    // CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if(playlist!=null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the static current playlist that
                                // later EXPAND and SAVE intents use.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, path);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, path);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(path,null);
                    }
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist the expansion ends with ERROR_EXPANDING and an error
                // broadcast carrying no playlist id.
                Playlist currentPlaylist = getCurrentPlaylist();
                Playlist playlist = null;
                if(currentPlaylist!=null) {
                    String playlistId = currentPlaylist.id;
                    Resources res = getResources();
                    // Each resource id defaults to 0 when its extra is absent; the arrays are read
                    // with getStringArray and passed to expand in the order files, titles,
                    // descriptions, track types.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name still gives true here, since "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING. An empty name or a missing
                    // flag skips the save.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this point stops the work before any expander
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if ((currentPlaylist != null) && (res != null)) {
                        // The expander takes the current playlist's id and name and is stored in
                        // the field so a CANCEL can reach it while expand runs.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (expander != null) {
                            String[] sFilePaths = res.getStringArray(filesResId);
                            String[] sTitles = res.getStringArray(titlesResId);
                            String[] sDescriptions = res.getStringArray(descriptionsResId);
                            String[] sTrackTypes = res.getStringArray(trackTypesResId);
                            expander.description = currentPlaylist.description;
                            expander.artist = currentPlaylist.artist;
                            expander.genre = currentPlaylist.genre;
                            expander.artwork = currentPlaylist.artwork;
                            playlist = expander.expand(sFilePaths, sTitles, sDescriptions, sTrackTypes).toPlaylist();
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even when a playlist came back.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService hears of the result first, then it replaces the current
                        // playlist and is broadcast as EXPANDED, and only then is it saved, so
                        // receivers get EXPANDED before any SAVED or save error.
                        AudioService.onPlaylistExpanded(playlist);
                        if(playlist!=null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if(saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if(ACTION_SAVE.equals(action)) {
                // Saves whatever the static current playlist holds; savePlaylist sets SAVING again
                // and fails with ERROR_SAVING if that playlist is null.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            }
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            if(ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop; onDestroy then cancels any load or expansion
                // still reported as running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
