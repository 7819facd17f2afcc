/*
 * Loads, expands and saves playlists on the IntentService worker thread, handling one queued
 * intent at a time, and reports each outcome as a local broadcast. Every step records a status in
 * a volatile field and, through setStatus, in private shared preferences under the key "STATUS",
 * so the static helpers can query progress from other components without binding to the service.
 * The playlist that was last loaded or expanded sits in a static field shared with callers, and
 * ACTION_SAVE writes whatever that field holds. Cancel intents take effect in onStartCommand on
 * the main thread, so they can flag a loader or expander while onHandleIntent is still busy with
 * an earlier intent.
 */
package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1620104382_b2f441af19_PlaylistManager extends IntentService {
    /**
     * All action and broadcast names are built from this prefix, and getActionPrefix exposes it so
     * receivers can build matching intent filters; the extra keys do not use it.
     */
    private static final String ACTION_PREFIX = "com.acme_media.Audioplayer_1620104382_b2f441af19.PlaylistManager.";
    /**
     * readStatus and saveStatus must both use this file name and the "STATUS" key, or readers will
     * only ever see UNKNOWN.
     */
    private static final String SHARED_PREFS_NAME = "com.acme_media.Audioplayer_1620104382_b2f441af19.PlaylistManager";
    private static final String EXTRA_PLAYLIST_ID = "com.acme_media.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.acme_media.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.acme_media.PlaylistManager.extra.FILENAME";

    /**
     * Resource ids of the four string arrays that the expander combines into tracks;
     * onHandleIntent reads each one with a default of 0 when the extra is missing.
     */
    private static final String EXTRA_FILES_RES_ID = "com.acme_media.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.acme_media.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.acme_media.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.acme_media.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.acme_media.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * createLoadIntent puts 0 here, which turns off the age check in load; an intent without this
     * extra falls back to one day in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.acme_media.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy and
     * broadcastError read it; setStatus keeps it equal to the persisted value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load and save, and volatile so that the cancel path on the main thread
     * flags the instance currently in use.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by ACTION_CANCEL and never cleared in this class, so it stays true for the rest of
     * this service instance's life; onHandleIntent checks it after a load and before an expand.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives the service instance within the process and is shared with the
     * callers of getCurrentPlaylist; it stays null until a load or expand succeeds or
     * setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;


    public Audioplayer_1620104382_b2f441af19_PlaylistManager() {
        super("Audioplayer_1620104382_b2f441af19_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1620104382_b2f441af19_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Builds a load request with a max age of 0, so load accepts a stored playlist of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620104382_b2f441af19_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than the field, so it reflects the last value written even
     * after the service has stopped; a load that never finished keeps reporting LOADING.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean res = status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
        return res;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        boolean res = readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
        return res;
    }

    /**
     * Falls back to UNKNOWN when the key is absent; valueOf throws IllegalArgumentException for a
     * stored string that is not a constant name, but saveStatus only ever writes name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null
                && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING counts here as well, because an expand can be followed by a save of the same
     * playlist.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean res = status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone, so a save under way is not marked
        // cancelled; a running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null
                    && (loader.isLoading()
                    || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null
                && (expander.isStarted()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel runs here, on the main thread, instead of waiting its turn in the queue;
            // super still queues the intent, and its onHandleIntent branch does nothing.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before the read starts, so isLoading returns true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null
                        && !"".equals(filename)) {
                    //load, unless outdated
                    Playlist loadedPlaylist = load(filename, maxAgeMillisecs);
                    // Any of the three cancel signals wins over the result, and CANCELLED_LOADING
                    // overwrites whatever status load left behind.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent intentNotification = new Intent();
                                intentNotification.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentNotification.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast is sent, so a receiver that calls
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = loadedPlaylist;
                                intentNotification.putExtra(EXTRA_FILENAME, filename);
                                intentNotification.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                                broadcastManager.sendBroadcast(intentNotification);
                            }
                        } else {
                            // load leaves status as STALE, NOT_FOUND or ERROR_LOADING.
                            // Receivers tell these cases apart through EXTRA_STATUS.
                            Intent intentNotification = new Intent();
                            intentNotification.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentNotification.addCategory(Intent.CATEGORY_DEFAULT);
                            intentNotification.putExtra(EXTRA_STATUS, status.name());
                            intentNotification.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intentNotification);
                        }
                    }
                } else {
                    // Reached for a null or empty filename; no loader is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes both isLoading and isSavingOrExpanding return true until the
                // expand finishes.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    int resId_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resId_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resId_descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resId_trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving; a null filename passes this check,
                    // because !"".equals(null) is true, and save then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    //expand
                    Playlist expandedPlaylist = null;
                    // Checked before any resources are read, so an earlier cancel skips the expand
                    // entirely and returns without touching expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes id and title from the current playlist, and its
                            // metadata is copied over next, so the expanded playlist keeps the
                            // same identity.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // A missing extra gives id 0, which is never a valid resource id,
                                // so getStringArray throws Resources.NotFoundException; all four
                                // arrays must be supplied.
                                String[] resources_files = resources.getStringArray(resId_files);
                                String[] resources_titles = resources.getStringArray(resId_titles);
                                String[] resources_descriptions = resources.getStringArray(resId_descriptions);
                                String[] resources_trackTypes = resources.getStringArray(resId_trackTypes);
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.artwork = playlist.artwork;
                                expandedPlaylist = expander
                                        .expand(resources_files, resources_titles, resources_descriptions, resources_trackTypes)
                                        .toPlaylist();
                            }
                        }
                    }
                    // Catches a cancel that arrived from onStartCommand or onDestroy while expand
                    // was running.
                    if (expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is notified before the broadcast, and currentPlaylist
                            // is replaced before it as well.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent intentNotification = new Intent();
                                intentNotification.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intentNotification.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                intentNotification.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(intentNotification);
                            }
                            //save to storage
                            if (saveAfterExpanding) {
                                // Runs after the EXPANDED broadcast, so the status then moves from
                                // EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
                                save(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // There is no current playlist, so playlistId is still null and the error
                    // broadcast carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; save reports ERROR_SAVING when it is null.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = getCurrentPlaylist();
                save(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //handled in onStartCommand()
            }
        }
    }

    /**
     * Returns the playlist only when it was read and is fresh. Otherwise returns null with status
     * STALE, NOT_FOUND or ERROR_LOADING. A failed loader gives ERROR_LOADING; a cancelled loader
     * leaves status unchanged.
     */
    private Playlist load(String filename, long maxAgeMillisecs) {
        PlaylistStatus status_content = PlaylistStatus.UNKNOWN;
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before reading, so the age is measured from the moment the load began,
                // not from when it finished.
                long timeBeforeMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()
                        && !loader.hasFailed()) {
                    // Example: timeBefore 5,000,000, creationTime 1,000,000 and max 86,400,000
                    // give an age of 4,000,000, which is fresh. A creationTime of 6,000,000 gives
                    // -1,000,000, which counts as stale. With a max of 0 every file counts as
                    // fresh.
                    final long totalFileAge = timeBeforeMillisecs - loader.creationTime;
                    if (maxAgeMillisecs > 0
                            && (totalFileAge < 0
                            || totalFileAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        status_content = PlaylistStatus.FRESH;
                        setStatus(status_content);
                        // Called inside load, so AudioService receives the playlist before
                        // onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                status_content = PlaylistStatus.NOT_FOUND;
                setStatus(status_content);
            } catch (IOException e) {
                e.printStackTrace();
                status_content = PlaylistStatus.ERROR_LOADING;
                setStatus(status_content);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new loader that wraps it. SAVED and the saved broadcast follow
     * only when loader.save returns normally. A null playlist, a null or empty filename, or an
     * IOException all end in ERROR_SAVING and an error broadcast. Because the status is SAVING
     * during the write, onDestroy does not flag this loader as cancelled.
     */
    private void save(final Playlist playlist, final String filename) {
        boolean saved = false;
        if (playlist != null
                && filename != null
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel that arrives during the save targets this
            // writer.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, keeping the field used in broadcasts and the value
     * read by readStatus in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString(key, status.name());
                // commit writes synchronously, which is acceptable on the worker thread and means
                // readStatus sees the new value as soon as setStatus returns.
                sharedPreferencesEditor.commit();
            }
        }
    }

    private void broadcastSaved(final String filename) {
        Intent intentNotification = new Intent();
        intentNotification.setAction(BROADCAST_PLAYLIST_SAVED);
        intentNotification.addCategory(Intent.CATEGORY_DEFAULT);
        intentNotification.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intentNotification);
    }

    /**
     * Each caller sets a failure status first, so EXTRA_STATUS names the cause; the filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intentNotification = new Intent();
        intentNotification.setAction(BROADCAST_ERROR);
        intentNotification.addCategory(Intent.CATEGORY_DEFAULT);
        intentNotification.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intentNotification.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intentNotification.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intentNotification);
    }
}
