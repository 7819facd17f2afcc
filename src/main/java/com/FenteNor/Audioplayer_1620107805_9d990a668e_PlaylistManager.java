/*
 * Runs playlist load, expand and save commands one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action.
 * Load reads a file through PlaylistLoader. Expand builds a new playlist from string-array
 * resources with PlaylistExpander, starting from the shared static current playlist. Save writes
 * the current playlist to a file. Every status change goes through setStatus, which keeps the
 * field and a private shared-preferences entry in step, so static helpers such as
 * isLoadingOrExpanding can read progress from elsewhere in the app. A cancel intent is acted on in
 * onStartCommand before it is queued, by flagging the volatile fields that the worker checks.
 */
package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.FenteNor.Playlist.PlaylistExpander;
import com.FenteNor.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background.
 */
public class Audioplayer_1620107805_9d990a668e_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names are built from getPackagePrefix, so ACTION_LOAD is that prefix
     * followed by action.LOAD; the extra keys below are written out in full instead.
     */
    public static final String ACTION_CANCEL = getPackagePrefix() +
            "action.CANCEL";
    public static final String ACTION_LOAD = getPackagePrefix() +
            "action.LOAD";
    public static final String ACTION_SAVE = getPackagePrefix() +
            "action.SAVE";
    /**
     * Expands the current playlist from string-array resources.
     */
    public static final String ACTION_EXPAND = getPackagePrefix() +
            "action.EXPAND";
    public static final String BROADCAST_ERROR = getPackagePrefix() +
            "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPackagePrefix() +
            "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = getPackagePrefix() +
            "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPackagePrefix() +
            "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = getPackagePrefix() +
            "broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.examplestudio.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.examplestudio.player.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.examplestudio.player.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.examplestudio.player.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.examplestudio.player.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.examplestudio.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.examplestudio.player.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
            "com.examplestudio.player.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.examplestudio.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    public static final String NAME = "Audioplayer_1620107805_9d990a668e_PlaylistManager";
    /**
     * The playlist that was last loaded or expanded by this manager.
     */
    private static Playlist currentPlaylist;
    /**
     * The object performing the expansion
     */
    private volatile PlaylistExpander expander;
    /**
     * Set to true by onStartCommand when a cancel intent arrives, on a thread other than the
     * worker; nothing in this class sets it back, so later loads and expansions in the same
     * instance also report a cancel.
     */
    private volatile boolean cancelled;
    /**
     * Loads and saves the playlist file.
     */
    private volatile PlaylistLoader playlistFile;
    /**
     * Holds the last value given to setStatus. broadcastError and the NOT_LOADED broadcast send
     * its name as EXTRA_STATUS, so it must be set before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Sends the local broadcasts about finished tasks.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1620107805_9d990a668e_PlaylistManager() {
        super(NAME);
    }

    /**
     * Builds an explicit load intent for this service. A max age of 0 turns off the staleness
     * check in loadPlaylist, unlike the one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filenameExt) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620107805_9d990a668e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filenameExt);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Loads a playlist from the given file. If maxAgeMillis is positive and
     * the file is older than that, the playlist is not loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stored in the volatile field rather than a local, so that onStartCommand and onDestroy
        // can mark it cancelled while the load runs on the worker thread.
        playlistFile = new PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // started, not from when reading finished.
                long currentTimestamp = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // Stop when loading was cancelled or has failed.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    // A failure without a cancel goes out as a NOT_LOADED broadcast carrying
                    // ERROR_LOADING. A cancel is reported by the caller.
                    if (playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // For example, with maxAgeMillis 86400000, a file created 90000000 ms before the
                // request gives STALE. A creation time in the future gives a negative age, which
                // is also STALE.
                long ageMillis = currentTimestamp - playlistFile.creationTime;
                if (maxAgeMillis > 0) {
                    if ((ageMillis < 0) || (ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                }
                Playlist result = playlistFile.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before the caller checks for a cancel, sets currentPlaylist
                // and sends the LOADED broadcast.
                AudioService.onPlaylistLoaded(result);
                return result;
            } catch (FileNotFoundException e) {
                // A missing file maps to NOT_FOUND and other I/O errors map to ERROR_LOADING.
                // Unless a cancel was flagged, the caller turns either one into a NOT_LOADED
                // broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iex) {
                iex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the status written by writeStatusPref from the same preferences file, so it works from
     * any ContextWrapper of the app without a service instance. It returns UNKNOWN when nothing
     * has been written. A stored name that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                "com.examplestudio.player.Audioplayer_1620107805_9d990a668e.PlaylistManager",
                Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            String strResult = preferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(strResult);
        }
        return result;
    }

    /**
     * Static so the constant initialisers above can call it during class initialisation; the
     * trailing dot separates the prefix from the action and broadcast suffixes.
     */
    public static String getPackagePrefix() {
        return "com.examplestudio.player.Audioplayer_1620107805_9d990a668e.PlaylistManager.";
    }

    /**
     * Replaces the playlist that ACTION_EXPAND and ACTION_SAVE read. The static field is shared by
     * every instance of this service in the process.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1620107805_9d990a668e_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * If the playlist is null, or the filename is null or empty, saving is skipped and the method
     * goes straight to ERROR_SAVING with an error broadcast. On success it stores SAVED and sends
     * a SAVED broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field, so onDestroy leaves it alone while the status is SAVING.
            playlistFile = new PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // After an I/O failure, control falls through to the ERROR_SAVING report below.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory field and persists it, so the static is-helpers see the same value as
     * the running service.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatusPref("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the calling worker thread, so a readStatus call made after
     * setStatus returns sees the new value.
     */
    private void writeStatusPref(String preference, PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences(
                "com.examplestudio.player.Audioplayer_1620107805_9d990a668e.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(preference, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status as the reason. The filename and playlist id are added only when
     * non-null, so receivers must expect either extra to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Answers from the persisted status, not from a live instance, so it can be called whether or
     * not the service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * LOADING and EXPANDING count as busy here; a status left at either value in the preferences
     * keeps reading as busy until setStatus writes another.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING) ||
                (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING) ||
                (currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result path in onHandleIntent reports through this manager, so it must exist
        // before the first intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left as it is. Otherwise a loader still loading
        // or saving gets the CANCELLED state.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
            if (playlistFile.isLoading() || playlistFile.isSaving()) {
                playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // An expansion that has started or is still running is cancelled before the service is
        // torn down.
        if ((expander != null)) {
            if (expander.isStarted() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save commands.
     *
     * @param intent The value passed to {@link #startService(Intent)}.
     *               May be null if the service is being restarted after
     *               its process has gone away, and it had previously returned
     *               anything except {@link #START_STICKY_COMPATIBILITY}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, such as on a restart, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filenameExt = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age of the file: one day.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filenameExt != null) && !"".equals(filenameExt)) {
                    Playlist playlist = loadPlaylist(filenameExt, maxAgeMillis);
                    // A cancel takes precedence over any result. currentPlaylist is left unchanged
                    // and CANCELLED_LOADING is reported even when loadPlaylist returned a
                    // playlist. The expander check covers an expansion this instance ran earlier
                    // that was cancelled.
                    if (cancelled ||
                            ((playlistFile != null) && playlistFile.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameExt, null);
                    } else if (playlist != null) {
                        Intent intentLoaded = new Intent();
                        intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                        intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced only after a successful load with no
                        // cancel flagged.
                        Audioplayer_1620107805_9d990a668e_PlaylistManager.currentPlaylist = playlist;
                        intentLoaded.putExtra(EXTRA_FILENAME, filenameExt);
                        intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(intentLoaded);
                    } else {
                        Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        intentNotLoaded.putExtra(EXTRA_FILENAME, filenameExt);
                        broadcastManager.sendBroadcast(intentNotLoaded);
                    }
                } else {
                    // A missing or empty filename extra is reported as a loading error without
                    // creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameExt, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from the shared current playlist. With none set, it reports
                // ERROR_EXPANDING with neither a filename nor an id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                Playlist playlistExpanded = null;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // All items of a resource.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Titles and descriptions of certain items
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    // An absent resource-id extra defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four ids must be supplied.
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the boolean extra and a filename that is not
                    // the empty string.
                    final boolean saveAfterExpanding = !("".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel flagged before this point ends the command before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        // will be null by default
                        playlistExpanded = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        playlistExpanded = null;
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] playlistFiles = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copy the settings of the current playlist.
                                expander.sortOrder = playlist.sortOrder;
                                expander.folderOrder = playlist.folderOrder;
                                expander.trackOrder = playlist.trackOrder;
                                expander.playMode = playlist.playMode;
                                // expand runs on the worker thread, while onStartCommand or
                                // onDestroy may call cancel on the same expander from another
                                // thread through the volatile field.
                                playlistExpanded = expander.expand(playlistFiles, titles, descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }
                    // As in the load path, a cancelled expander takes precedence over any result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService hears of the new playlist before currentPlaylist is
                        // replaced and the EXPANDED broadcast is sent.
                        AudioService.onPlaylistExpanded(playlistExpanded);
                        Intent intentExpansionFinished = new Intent();
                        intentExpansionFinished.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intentExpansionFinished.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlistExpanded;
                        intentExpansionFinished.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                        broadcastManager.sendBroadcast(intentExpansionFinished);
                        // The save uses the expanded playlist directly and sends its own SAVED or
                        // error broadcast after the EXPANDED one.
                        if (saveAfterExpanding) {
                            savePlaylist(playlistExpanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist. If no current playlist is set,
                // the save reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Makes it possible to cancel all handling, and prematurely issue onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a cancel takes effect while an
        // earlier intent is still being handled on the worker thread. The cancel intent is still
        // handed to super, and onHandleIntent has no work for it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf requests that the service be destroyed; onDestroy then repeats the
                // cancel checks on the loader and the expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
