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

/**
 * {@code IntentService} that loads, expands and saves playlists off the main
 * thread and reports the outcome through local broadcasts. The latest status
 * is also kept in shared preferences.
 */

public class Audioplayer_PlaylistManager extends IntentService {

    /*
     * Parameters for one of these to be launched:
     */

    private static final String prefix = "com.FenteNor.Audioplayer_1620106631_09e5c0511e.PlaylistManager.";

    /**
     * Action strings and broadcast actions all start with this prefix, so callers can match them
     * by it.
     */
    static public String getPrefix() {
        return prefix;
    }// END: getPrefix

    /**
     * readStatus and storeStatus must use this same file name, or the stored status will not be
     * found.
     */
    static private final String PREFS_NAME = "com.FenteNor.Audioplayer_1620106631_09e5c0511e.PlaylistManager";

    static private final String ACTION_LOAD = prefix + "action.LOAD";
    static private final String ACTION_EXPAND = prefix + "action.EXPAND";
    static private final String ACTION_SAVE = prefix + "action.SAVE";
    static private final String ACTION_CANCEL = prefix + "action.CANCEL";

    static private final String EXTRA_FILENAME = "com.FenteNor.PlaylistManager.extra.FILENAME";
    static private final String EXTRA_MAX_AGE_MILLISECS = "com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static private final String EXTRA_FILES_RES_ID = "com.FenteNor.PlaylistManager.extra.FILES_RES_ID";
    static private final String EXTRA_TITLES_RES_ID = "com.FenteNor.PlaylistManager.extra.TITLES_RES_ID";
    static private final String EXTRA_DESCRIPTIONS_RES_ID = "com.FenteNor.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static private final String EXTRA_TRACK_TYPES_RES_ID = "com.FenteNor.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static private final String EXTRA_SAVE_AFTER_EXPANDING = "com.FenteNor.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static private final String EXTRA_STATUS = "com.FenteNor.PlaylistManager.extra.STATUS";
    static private final String EXTRA_PLAYLIST_ID = "com.FenteNor.PlaylistManager.extra.PLAYLIST_ID";

    static final String ACTION_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = prefix + "broadcast.ERROR";

    private LocalBroadcastManager broadcastManager;

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives each service instance. The load and expand broadcasts and
     * setCurrentPlaylist replace it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status, put into broadcasts; updateStatus also persists it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_PlaylistManager() {
        super("Audioplayer_1620106631_09e5c0511e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }// END: onCreate

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);

                // An absent or empty filename ends in ERROR_LOADING. The default age below,
                // 86400000 ms, is 24 × 60 × 60 × 1000.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after loading because CANCEL sets these from the main thread. A
                    // cancelled load reports an error even if a playlist was built.
                    if (cancelled
                        || ((loader != null) && loader.isCancelled()) || ((this.expander != null) && this.expander
                            .isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }// END: cancelled

                    else if (newPlaylist != null) {
                        broadcastPlaylistLoaded(filename, newPlaylist);
                    }// END: playlist loaded
                    else {
                        // loadPlaylist has set the status sent here: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastPlaylistNotLoaded(filename);
                    }// END: loading error
                }// END: filename
                else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }// END: no filename
            }// END: load
            else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Read once so that setCurrentPlaylist cannot change the playlist partway through
                // expanding.
                final Playlist currPlaylist = currentPlaylist;

                // First ensure that we have a valid current playlist
                if (currPlaylist != null) {
                    final String origPlaylistId = currPlaylist.id;

                    // All four array IDs must be supplied. 0 is not a valid resource ID, and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then reports ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;

                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.id);
                        return;
                    }// END: cancelled

                    else if (currPlaylist != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // A new expander is built for each expansion. The other fields are
                            // copied from the current playlist below.
                            this.expander = new Playlist.PlaylistExpander(currPlaylist.id,
                                    currPlaylist.name);

                            if (this.expander != null) {
                                final String[] files = res.getStringArray(filesResID);
                                final String[] titles = res.getStringArray(titlesResID);
                                final String[] descriptions = res.getStringArray(descriptionsResID);
                                final String[] trackTypes = res.getStringArray(trackTypesResID);

                                // Expand the playlist with the tracks listed in the resource arrays
                                final Playlist.PlaylistExpander playlistExpander = this.expander;
                                playlistExpander.title = currPlaylist.title;
                                playlistExpander.author = currPlaylist.author;
                                playlistExpander.description = currPlaylist.description;
                                playlistExpander.created = currPlaylist.created;
                                newPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes)
                                    .toPlaylist();
                            }// END: this.expander != null
                        }// END: res != null
                    }// END: currPlaylist != null

                    // A cancelled expander overrides a result that was already built.
                    if (((this.expander != null) && this.expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }// END: this.expander CANCELLED_EXPANDING
                    else if (newPlaylist != null) {
                        // Order matters: the status is set, AudioService is told about
                        // newPlaylist (the expanded playlist), and then the broadcast replaces
                        // currentPlaylist before any save.
                        updateStatus(PlaylistStatus.EXPANDED);

                        // Let AudioService know about the expanded playlist
                        AudioService.onPlaylistExpanded(newPlaylist);

                        // After this the expanded playlist is current, so a later SAVE writes it.
                        broadcastPlaylistExpanded(newPlaylist);

                        if (save) {
                            savePlaylist(newPlaylist, filename);
                        }// END: save
                    }// END: playlist modification OK
                    else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }// END: expanding failed
                }// END: currPlaylist != null
                else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }// END: currPlaylist == null
            }// END: expand - ACTION_EXPAND
            else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);

                // Saves whatever is current. A null playlist or a missing filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }// END: save
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }// END: cancel
        }// END: intent
    }// END: onHandleIntent

    /**
     * Loads the desired playlist and tells {@code AudioService} about it.
     *
     * @param playlistFilename The filename of the desired playlist.
     * @param maxAgeMillis     Maximum accepted age of the stored playlist; 0 or less accepts any age.
     * @return The loaded playlist, or null if it was stale, missing, failed or cancelled.
     */
    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMillis) {
        Playlist newPlaylist = null;

        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }

        try {
            // Taken before reading, so the age is measured from when the load started.
            long startTimeMillis = System.currentTimeMillis();

            loader.load(this, playlistFilename);

            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }// END: loader FAILED or CANCELLED

            // Example: read starts at 1,800,000 ms after the file's timestamp, so the age is
            // 1,800,000 ms, well within the one-day default. A negative age, from a timestamp in
            // the future, also counts as stale.
            final long textFileAge = startTimeMillis - loader.creationTime;
            if ((maxAgeMillis > 0) && ((textFileAge < 0L) || (textFileAge > maxAgeMillis))) {
                updateStatus(PlaylistStatus.STALE);
                return null;
            }// (maxAgeMillis > 0)

            newPlaylist = loader.toPlaylist(this);

            updateStatus(PlaylistStatus.FRESH);

            // AudioService is told here, before onHandleIntent checks for cancellation.
            AudioService.onPlaylistLoaded(newPlaylist);
        }// END: try
        catch (FileNotFoundException x) {
            updateStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }// END: catch FileNotFoundException
        catch (IOException x) {
            x.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }// END: catch IOException

        return newPlaylist;
    }// END: loadPlaylist

    /**
     * Returns UNKNOWN when nothing is stored. Renaming a PlaylistStatus constant makes previously
     * stored names throw IllegalArgumentException from valueOf.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
            Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }// END: prefs != null

        return status;
    }// END: readStatus

    /**
     * A max age of 0 accepts a stored playlist of any age.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, ctx,
            Audioplayer_PlaylistManager.class);

        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }// END: createLoadIntent

    /**
     * The static helpers such as isExpanding see only the stored copy, so both copies are updated
     * together.
     */
    private void updateStatus(final PlaylistStatus status) {
        this.status = status;

        storeStatus(KEY_STATUS, status);
    }// END: updateStatus

    /**
     * Writes the given playlist to a file and broadcasts either the saved
     * playlist or an error.
     *
     * @param newPlaylist  The new playlist to write to a text file.
     * @param filename The filename to save to.
     */
    private void savePlaylist(final Playlist newPlaylist, final String filename) {
        // False for a null playlist or a null or empty filename.
        boolean write = (newPlaylist != null) && (filename != null) && !("".equals(filename));

        if (write) {
            updateStatus(PlaylistStatus.SAVING);

            // onDestroy leaves this loader alone while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(newPlaylist);
            if (this.loader == null) {
                return;
            }// END: this.loader == null
            else {
                try {
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }// END: try
                catch (IOException x) {
                    x.printStackTrace();
                    // Falls through to the !write branch below, which reports ERROR_SAVING.
                    write = false;
                }// END: catch IOException
            }// END: this.loader != null
        }// END: write

        if (!write) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }// END: !write
    }// END: savePlaylist

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_LOADED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Becomes current before the broadcast is built, so receivers calling getCurrentPlaylist
        // see it.
        currentPlaylist = playlist;

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(intent);
    }// END: broadcastPlaylistLoaded

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells the receiver why loading gave nothing.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }// END: broadcastPlaylistNotLoaded

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_EXPANDED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(intent);
    }// END: broadcastPlaylistExpanded

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_SAVED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }// END: broadcastPlaylistSaved

    private void broadcastError(final String filename, final String playlistID) {
        final Intent intent = new Intent();

        intent.setAction(ACTION_ERROR);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is whichever was set last. The filename and ID are added only when
        // non-null.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        broadcastManager.sendBroadcast(intent);
    }// END: broadcastError

    private void storeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes before returning, so the stored status is current before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }// END: storeStatus

    /**
     * Cancels a loader that is still working (unless a save is in progress)
     * and a running expander.
     */
    @Override
    public void onDestroy() {
        // A loader is not cancelled during a save, so a write in progress runs to completion.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((this.expander != null) && (this.expander.isStarted() || this.expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }// END: onDestroy

    /**
     * Runs on the main thread when each intent arrives, so CANCEL takes effect while another
     * intent is being handled. The CANCEL intent itself is still queued and does nothing in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Never reset, so later LOAD and EXPAND intents handled by this instance report
                // cancellation.
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Also leads to onDestroy, which cancels a loader or expander that is still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Read from stored preferences. After the process ends mid-operation, the last stored value,
     * such as EXPANDING, remains.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }// END: isExpanding

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }// END: isLoadingOrExpanding

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }// END: isSavingOrExpanding

    /**
     * Returns the current playlist held by this service.
     *
     * @return Current playlist, or null if none has been set yet
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }// END: setCurrentPlaylist
}// END: PlaylistManager
