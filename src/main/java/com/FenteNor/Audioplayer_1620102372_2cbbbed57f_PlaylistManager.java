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

/**
 * An {@link IntentService} subclass for managing playlists.
 * It loads, expands and saves playlists on its worker thread and
 * reports the results through local broadcasts.
 */
public class Audioplayer_1620102372_2cbbbed57f_PlaylistManager
        extends IntentService {
    // action codes
    private static final String ACTION_LOAD =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.action.CANCEL";

    // extra fields
    private static final String EXTRA_FILENAME =
            "com.examplestudio.musicapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.examplestudio.musicapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.examplestudio.musicapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.examplestudio.musicapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.examplestudio.musicapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.examplestudio.musicapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.examplestudio.musicapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // broadcast actions
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager.broadcast.ERROR";

    // extra parameters
    private static final String EXTRA_STATUS =
            "com.examplestudio.musicapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.examplestudio.musicapp.PlaylistManager.extra.PLAYLIST_ID";

    // shared preferences
    private static final String STATUS = "STATUS";
    private static final String PLAYLIST_MANAGER = "com.examplestudio.musicapp.Audioplayer_1620102372_2cbbbed57f.PlaylistManager";

    /**
     * Static so that receivers of the LOADED and EXPANDED broadcasts can read it through
     * getPlaylist() even after this service instance has been destroyed. It is written by
     * setPlaylist(), by a successful load and by a successful expand.
     */
    private static Playlist playlist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand() and onDestroy() run on the main thread while
     * onHandleIntent() uses these on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true here. Once a cancel arrives, every later load or expand handled by
     * this instance reports as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1620102372_2cbbbed57f_PlaylistManager() {
        super("Audioplayer_1620102372_2cbbbed57f_PlaylistManager");
    }

    /**
     * Builds an Intent used to ask the service to load a playlist file,
     * whatever its age.
     * @param context Application context
     * @param fileName Name of the file from which the playlist should be loaded.
     * @return Intent to be sent to start the load.
     */
    static Intent createLoadIntent(Context context,
                                   String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1620102372_2cbbbed57f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 makes loadPlaylist accept any age. The 24-hour default in onHandleIntent
        // applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the name prefix used by the playlist manager, ending with a dot.
     * @return String Name prefix of the playlist manager.
     */
    public static String getPreferencesName() {
        // Ends with a dot, unlike the preferences file name that getStatus() and putStatus() open,
        // which has no dot.
        return PLAYLIST_MANAGER + '.';
    }

    /**
     * Sets the currently active playlist.
     * @param newPlaylist The new active playlist.
     */
    static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }

    /**
     * Returns the currently active playlist.
     * @return The Playlist currently being managed by the manager;
     * null is returned if no playlist has been loaded.
     */
    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Returns the current status of the playlist being managed. This is
     * determined by looking in stored state rather than from an instance
     * variable.
     * @param context The Context (Activity) on whose behalf the playlist
     *    manager is being queried.
     * @return The current PlaylistStatus as stored by the playlist manager.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Same file and key that putStatus() writes, so this sees the status left by any instance
        // of the service, including a destroyed one.
        SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(STATUS)) {
                String statusString = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
                // putStatus() always stores name(), so renaming an enum constant makes older
                // stored values throw IllegalArgumentException here.
                result = PlaylistStatus.valueOf(statusString);
            }
        }
        return result;
    }

    /**
     * Returns whether a playlist is being expanded.
     * @param context The Context (Activity) on whose behalf the playlist
     *    manager is being queried.
     * @return True if the playlist manager is expanding a playlist;
     *    false otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether a playlist is being loaded or expanded.
     * @param context The Context (Activity) on whose behalf the playlist
     *    manager is being queried.
     * @return True if the playlist manager is loading or expanding a
     *    playlist; false if it is not in a defined loading or expanding state.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return ((playlistStatus == PlaylistStatus.LOADING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns whether a playlist is being saved or expanded.
     * @param context The Context (Activity) on whose behalf the playlist
     *    manager is being queried.
     * @return True if the playlist manager is saving or expanding a
     *    playlist; false if it is not in a defined saving or expanding state.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return ((playlistStatus == PlaylistStatus.SAVING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Handles a load, expand or save request on the worker thread.
     * @param intent An Intent indicating what the manager should do;
     *    what is done is driven by the action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the file name is checked, so an invalid request briefly records
                // LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Default max age is 24 hours
                final long  maxAgeMilliSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                // A null name sends an error with no filename extra, while an empty name sends the
                // empty string.
                if ((fileName == null) || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    // loadPlaylist sets its own status: STALE, FRESH, NOT_FOUND or ERROR_LOADING.
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Checked after the load returns, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was read, and that playlist is not
                    // kept. A cancelled expander left from an earlier expand in this instance also
                    // counts.
                    if (cancelled || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist == null) {
                        // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        loaded.putExtra(EXTRA_STATUS, status.name());
                        loaded.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(loaded);
                    } else {
                        // We have a playlist. Announce it in an Intent.
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Keep the playlist in the manager so that receivers
                        // can pick it up from there.
                        playlist = loadedPlaylist;
                        loaded.putExtra(EXTRA_FILENAME, fileName);
                        if (loadedPlaylist != null) {
                            loaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        }
                        // Notify listeners in this process that the playlist is loaded.
                        broadcastManager.sendBroadcast(loaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                // Snapshot of the static playlist, so a setPlaylist() call during expansion does
                // not change the source halfway through.
                Playlist cachedPlaylist = playlist;
                String playlistId;
                if (cachedPlaylist != null) {
                    playlistId = cachedPlaylist.id;
                    // All four resource-id extras must name string arrays. getStringArray() throws
                    // Resources.NotFoundException for the default id 0.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so when the flag is set savePlaylist is
                    // reached and reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    // No playlist to expand. Bail out.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist = null;
                // This only catches a cancel that arrived before expansion starts. A cancel during
                // addTracks/build is caught through the expander below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cachedPlaylist.id);
                    return;
                } else {
                    if (cachedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand() and onDestroy() can cancel it
                            // from the main thread.
                            this.expander =
                                            new Playlist.PlaylistExpander(cachedPlaylist.id,
                                                                            cachedPlaylist.title);
                            if (expander != null) {
                                String[] trackUris = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The id and title go through the constructor; the remaining
                                // metadata is copied from the cached playlist here.
                                expander.description = cachedPlaylist.description;
                                expander.author = cachedPlaylist.author;
                                expander.artwork = cachedPlaylist.artwork;
                                expander.category = cachedPlaylist.category;
                                expandedPlaylist = expander.expand(trackUris,
                                        trackTitles,
                                        trackDescriptions,
                                        trackTypes).toPlaylist();
                            }
                        }
                    }
                }
                // Cancellation is checked first, so a playlist built before the cancel landed is
                // discarded.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent expanded = new Intent();
                        expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Keep the expanded playlist in the manager so that
                        // receivers can pick it up from there.
                        playlist = expandedPlaylist;
                        expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        // Notify listeners in this process that the playlist is expanded.
                        broadcastManager.sendBroadcast(expanded);
                    }
                    // Runs on the same worker thread after the EXPANDED broadcast. Its SAVING and
                    // then SAVED or ERROR_SAVING status overwrites EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at this moment. A null playlist or a missing
                // name ends in ERROR_SAVING.
                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing as the cancelled flag has already been set in onStartCommand()
            }
        }
    }

    /**
     * Called on service creation, after service object is instantiated but
     * before onStartCommand is called. Sets up data that must be in place
     * before an intent is processed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Get a manager that we can use to broadcast an Intent when the playlist has been loaded.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called on instance destruction to cancel any work that is currently running
     * and clean up before the service exits.
     */
    @Override
    public void onDestroy() {
        // Cancel any loading of a playlist UNLESS saving the playlist.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancel any expanding of a playlist.
        if ((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Updates the status of the playlist (if any) being managed. The status
     * is updated in both an instance variable and in shared preferences.
     * @param newStatus The status to which the playlist manager should be set.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field supplies EXTRA_STATUS in broadcasts, and the preference serves getStatus()
        // callers that have no instance.
        status = newStatus;
        putStatus(STATUS, status);
    }

    /**
     * Saves a playlist to a file.
     * @param playlistToSave The playlist that will be saved.
     * @param fileName Name of the file to which the playlist should be saved.
     */
    private void savePlaylist(Playlist playlistToSave,
                              String fileName) {
        if ((playlistToSave == null) || (fileName == null) || ("".equals(fileName))) {
            // Nothing usable to save. Bail out.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                // Only IOException is caught. Any other exception from save escapes with the
                // status left at SAVING.
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Loads a playlist from a serialized form in a file.
     * @param fileName The file from which the playlist should be retrieved.
     * @param maxAgeMilliSecs The greatest accepted age of the playlist;
     *    zero or less accepts any age.
     * @return Playlist The loaded playlist, or null if it is too old, the file
     *    does not exist or an I/O error occurred in loading or de-serializing it.
     */
    private Playlist loadPlaylist(String fileName,
                                         long maxAgeMilliSecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open(), so the age is measured from the start of the request rather
                // than after the file is read.
                long startTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long playlistAgeMillis = startTime - loader.creationTime;
                    // For example, with a 24-hour limit (86,400,000 ms) a playlist 90,000,000 ms
                    // old is STALE. A negative age (a timestamp later than the start) is also
                    // STALE when a limit is set.
                    if ((maxAgeMilliSecs > 0) &&
                            ((playlistAgeMillis < 0) || (playlistAgeMillis > maxAgeMilliSecs))) {
                        // playlist is too old.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after load() returns. An IOException thrown by load()
                        // ends in ERROR_LOADING instead.
                        result = loader.toPlaylist(this);
                        // Mark the playlist as fresh in shared preferences.
                        setStatus(PlaylistStatus.FRESH);
                        // Hand the loaded playlist to the audio service.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                // Must stay before the IOException catch; FileNotFoundException is a subclass, and
                // the reverse order is a compile error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Stores a new status for the playlist being managed by the manager.
     * @param preferenceField Name of the field being changed.
     * @param value Value for the field that is being changed.
     */
    private void putStatus(String preferenceField,
                           PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(preferenceField, value.name());
                // commit() writes before returning. Every caller runs on the worker thread, so the
                // blocking write stays off the main thread.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts that the playlist has been saved.
     * @param filename The name of the file to which the playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent loaded = new Intent();
        loaded.setAction(BROADCAST_PLAYLIST_SAVED);
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loaded);
    }

    /**
     * Broadcast an error resulting from a load, expand, or save.
     * @param filename The name of the file from which the playlist was loaded
     *    or to which it was saved. This is null if the error occurs during
     *    expansion.
     * @param playlistId Identifies the playlist; may be null.
     */
    private void broadcastError(String filename,
                                String playlistId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status at send time, so callers must call setStatus() before broadcastError().
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    /**
     * Command handler. This is used to cancel ongoing operations on a playlist.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here because onStartCommand runs on the main thread before the intent is
            // queued, so the cancel reaches work already running on the worker thread.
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
        // Queues the intent for onHandleIntent(), where a CANCEL intent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
