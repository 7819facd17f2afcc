/*
 * Runs playlist work on the IntentService worker thread: load intents read a stored playlist
 * through a PlaylistLoader and check its age, expand intents build a fuller playlist from four
 * resource string arrays, and save intents write the current playlist to a file. Each step records
 * a PlaylistStatus both in the volatile status field and in a shared preferences file, so other
 * components can poll it through readStatus and the is... helpers. Results go out as local
 * broadcasts carrying the filename, the playlist id or the status name. The static currentPlaylist
 * hands a loaded or expanded playlist on to a later expand or save. Cancel intents are acted on in
 * onStartCommand, before they are queued, so they can stop a loader or expander that is still
 * working.
 */
package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are handled one at a time on a single worker thread, while onStartCommand and onDestroy
 * run on the main thread; the volatile fields are what those threads share.
 */
public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Set in onCreate; every broadcast method uses it, so they only work after onCreate has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Last status passed to updateStatus; broadcastError and broadcastPlaylistNotLoaded send its
     * name so receivers learn which failure happened.
     */
    private volatile PlaylistStatus status;

    /**
     * Static, so a playlist set by one intent stays available to later expand and save intents in
     * the same process, even across service instances.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Replaced by each load or save; onStartCommand and onDestroy read it to cancel the loader
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader store;
    /**
     * Assigned only in the expand branch, but also checked after a load when deciding whether the
     * load was cancelled.
     */
    private volatile Playlist.PlaylistExpander expander;

    // True once a cancel request has been received
    private volatile boolean cancelled;

    /**
     * These actions select the branch in onHandleIntent; ACTION_CANCEL does its work in
     * onStartCommand instead.
     */
    public static final String ACTION_LOAD = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.action.CANCEL";

    /**
     * Sent with CATEGORY_DEFAULT through the local broadcast manager, so only receivers in this
     * process get them.
     */
    public static final String BROADCAST_ERROR = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String EXTRA_FILENAME = "com.samplestudio.songs.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE = "com.samplestudio.songs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.samplestudio.songs.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.samplestudio.songs.PlaylistManager.extra.STATUS";

    /**
     * Read with a default of 0 and passed straight to Resources.getStringArray.
     */
    public static final String EXTRA_FILES_RES_ID = "com.samplestudio.songs.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.samplestudio.songs.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.samplestudio.songs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.samplestudio.songs.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.samplestudio.songs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    protected static final String PREFS_KEY_PREFIX = "com.samplestudio.songs.Audioplayer_1620102296_092fd0b822.";
    private static final String PREFS_FILE = PREFS_KEY_PREFIX + "PlaylistManager";
    static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; used only when a load intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    public AudioplayerPlaylistManager() {
        // The name given to super names the worker thread.
        super("Audioplayer_1620102296_092fd0b822_PlaylistManager");
        // Starts as UNKNOWN for each new instance; the preferences entry still holds whatever an
        // earlier instance last wrote.
        status = PlaylistStatus.UNKNOWN;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 accepts a stored playlist of any age
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    public static String getKeyPrefix() {
        return PREFS_FILE + ".";
    }

    /**
     * Returns a playlist only when the loader finished without cancel or failure and the age check
     * passes. With maxAge 86,400,000 and a file created two days earlier, age is 172,800,000, so
     * STALE is recorded and null returned; a negative age (creation time after now) is also STALE,
     * and maxAge 0 skips the check. A cancelled loader sets no status here, leaving LOADING for
     * onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        Context context = this;
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // Taken before loading, so time spent reading the file does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                store.load(context, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.creationTime;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // The only path that returns a playlist; AudioService hears of it before
                        // onHandleIntent makes it current and broadcasts.
                        playlist = store.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (store.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException fnfe) {
                // FileNotFoundException is caught before IOException because it is a subclass, so
                // a missing file records NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename records ERROR_SAVING and broadcasts an error
     * without touching the file system.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            updateStatus(PlaylistStatus.SAVING);
            // Stored in store so a cancel can reach it; onDestroy leaves it alone while status is
            // SAVING.
            store = new Playlist.PlaylistLoader(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the in-memory field first, then persists the same value so readStatus sees it.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    /**
     * Works from any ContextWrapper, even when the service is not running, and returns UNKNOWN
     * when nothing has been stored; a stored name that matches no constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_FILE, 0x0);
        if (sharedPreferences != null && sharedPreferences.contains(PREFS_KEY_STATUS))
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, 0x000000);
        if (sharedPreferences != null) this.saveStatus(key, status, sharedPreferences);
    }

    private void saveStatus(String key, PlaylistStatus status, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, which is acceptable here because every caller runs on
            // the worker thread.
            editor.commit();
        }
    }

    /**
     * Filename and playlist id are added only when non-null; the status name is always included.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistLoaded(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistExpanded(String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(localIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the persisted status, so they report the last value written, not whether
     * the service is alive.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // unless a playlist is being saved, set a running loader's state to Cancelled
        if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving())) {
            store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // if a playlist is being expanded, cancel it
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit; createLoadIntent instead sends 0,
                // accepting any age.
                final long max_age = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, max_age);

                    // Cancellation wins over a loaded playlist: currentPlaylist is not replaced
                    // even if loadPlaylist returned one.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            setCurrentPlaylist(playlist);
                            broadcastPlaylistLoaded(filename, playlist.id);
                        }
                        else {
                            // Covers STALE, NOT_FOUND and ERROR_LOADING; the status name in the
                            // broadcast tells them apart.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // A playlist is being expanded: indicate this and get current playlist
                updateStatus(PlaylistStatus.EXPANDING);

                final Playlist currentPlaylist = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;

                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int commentsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // determine if, after expanding, the playlist should be "saved"
                    // (i.e., written to a file)
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also counts as might-save, since only the empty string is
                    // excluded; savePlaylist then rejects the null with ERROR_SAVING.
                    final boolean mightSaveAfterExpanding = !"".equals(filename);
                    final boolean saveAfterExpanding = mightSaveAfterExpanding && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        // A cancel request arrived before expanding started: indicate that expanding
                        // is cancelled
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else {
                        if (currentPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] comments = resources.getStringArray(commentsResId);
                                    final String[] types = resources.getStringArray(typesResId);
                                    expander.description = currentPlaylist.description;
                                    expander.title = currentPlaylist.title;
                                    expander.artist = currentPlaylist.artist;
                                    expander.artwork = currentPlaylist.artwork;

                                    // Runs synchronously on the worker thread; onStartCommand or
                                    // onDestroy can call expander.cancel meanwhile.
                                    expandedPlaylist = expander.expand(files, titles, comments, types).toPlaylist();
                                }
                            }
                        }
                    }
                    // Checked before the result, so a cancelled expansion is discarded even when
                    // expand returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // the expander was cancelled
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (expandedPlaylist != null) {
                            // Order matters: status, AudioService, current playlist and broadcast
                            // are all set before the optional save, which then moves the status on
                            // to SAVING and SAVED or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);
                            // notify AudioService
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            setCurrentPlaylist(expandedPlaylist);
                            broadcastPlaylistExpanded(expandedPlaylist.id);
                            if (saveAfterExpanding) {
                                // optionally ensure that playlist is saved
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else {
                    // No playlist to expand, so the error carries neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Set again inside savePlaylist; a null current playlist turns it into
                // ERROR_SAVING there.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it can reach a load or expand
        // already running on the worker thread. cancelled stays true for the rest of this
        // instance, so any load or expand it still handles reports as cancelled.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy and its own cancel checks.
            stopSelf();
        }
        // The cancel intent is still queued here, but onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
