package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing playlists in a
 * background thread.
 * <p>
 * The code below presumes that only a single playlist is loaded on a device
 * at a given time. So the class variable "loadedPlaylist" holds a reference
 * to that loaded playlist.
 * <p>
 * The playlist can be loaded from a filename stored on the device using an intent of a LOAD
 * action and filename parameter.
 * <p>
 * The loaded playlist can be expanded using an intent with an EXPAND action and an expansion
 * specification.
 * The loaded playlist is replaced by the expanded playlist.
 * </p>
 * <p>
 * The playlist can be saved to a filename stored on the device using an intent of a SAVE
 * action and filename parameter.
 * </p>
 * <p>
 * Intents in these actions (load, expand, save) can be sent from the activity or service
 * to instruct this intent service. Messages announcing the completion of the action
 * and any errors are sent as local broadcasts.
 * </p>
 *
 * @see IntentService
 */
public class Audioplayer_1620103069_11a4024917_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names share this prefix. PREFS_NAME is the same string without the
     * trailing dot, and extras use EXTRA_PREFIX instead, so callers must use these constants
     * rather than rebuild the keys.
     */
    private static final String PREFIX =
            "com.sampleapp.Audioplayer_1620103069_11a4024917.PlaylistManager.";

    // name of the shared preferences holding the status
    private static final String PREFS_NAME =
            "com.sampleapp.Audioplayer_1620103069_11a4024917.PlaylistManager";

    private static final String EXTRA_PREFIX = "com.sampleapp.PlaylistManager.extra.";

    /**
     * Lets other components build matching action or broadcast names from the same prefix.
     */
    public static String getPrefix() {
        return PREFIX;
    }

    static final String ACTION_LOAD = PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this process
     * get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED =
            PREFIX + "broadcast.PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_EXPANDED =
            PREFIX + "broadcast.PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_SAVED =
            PREFIX + "broadcast.PLAYLIST_SAVED";

    static final String BROADCAST_ERROR =
            PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * All four resource ids are required for EXPAND; a missing one defaults to 0, and
     * getStringArray(0) throws Resources.NotFoundException.
     */
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    // playlist status related extras
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * A long in milliseconds; 0 means any age is accepted, and an absent extra means one day.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Set in onCreate, so a broadcast helper called before onCreate would find it null.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    // playlist fields
    private static Playlist loadedPlaylist;

    // loading state fields
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
     * worker thread, and both read and write these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;

    // Constructors

    public Audioplayer_1620103069_11a4024917_PlaylistManager() {
        super("Audioplayer_1620103069_11a4024917_PlaylistManager");
    }

    // Methods

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a load or expansion still running when the service is torn down.
     */
    @Override
    public void onDestroy() {

        // While SAVING, fileLoader holds the saver created in savePlaylist, so it is left alone to
        // let the write finish.
        if ((status != PlaylistStatus.SAVING)
                && (fileLoader != null)
                && (fileLoader.isLoading() || fileLoader.isSaving())) {
            fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Cancel is handled here and not in onHandleIntent, because IntentService queues intents one
     * at a time and a cancel would wait behind the running load or expand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
                // super.onStartCommand below still queues the cancel intent, and onHandleIntent
                // ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Return an intent which can be used to load a playlist.
     * <p>
     * Note the maximum age of the playlist to load is zero, meaning the stored
     * playlist is loaded whatever its age.
     * </p>
     *
     * @param context  the context
     * @param filename the file to load the playlist from
     * @return the intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent
                = new Intent(ACTION_LOAD, null, context, Audioplayer_1620103069_11a4024917_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 overrides the one-day default, so the stored playlist loads whatever its age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Handle a request to perform an action;
     * load a playlist, expand the loaded playlist, or save the loaded playlist.
     * <p>
     * Each responded to request broadcasts various messages indicating that the request
     * is complete or had encountered specific error conditions.
     * <p>
     *
     * @param intent the request
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS); // one day
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // A cancel that arrives from onStartCommand during the load is seen here, and
                    // the result is then reported as an error, not as loaded.
                    if (!cancelled
                            && ((fileLoader == null) || !fileLoader.isCancelled())
                            && ((expander == null) || !expander.isCancelled())) {
                        // proceed if loaded, otherwise report that load did not happen

                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // The broadcast carries whatever status loadPlaylist left: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // expand the loaded playlist
                // replacing the loaded playlist if not cancelled and no error encountered

                final Playlist playlistToExpand = loadedPlaylist;
                final String playlistId;

                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;

                String path;
                boolean savePlaylist;

                Playlist expandedPlaylist = null;

                // playlistToExpand is a one-time read of the static field, so a setLoadedPlaylist
                // call during expansion does not change what is expanded.
                if (playlistToExpand != null) {

                    playlistId = playlistToExpand.id;

                    // string array resources from xml
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // filename to store playlist after expansion
                    path = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both a non-empty filename and EXTRA_SAVE_AFTER_EXPANDING set to
                    // true; the flag defaults to false.
                    savePlaylist = !"".equals(path) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {

                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id,
                                    playlistToExpand.name);

                            if (expander != null) {
                                String[] filenamesArray =
                                        resources.getStringArray(filesResId);
                                String[] titlesArray =
                                        resources.getStringArray(titlesResId);
                                String[] descriptionsArray =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypesArray =
                                        resources.getStringArray(trackTypesResId);

                                // Copies the playlist's metadata so the expanded playlist keeps
                                // it; only the tracks come from the resource arrays.
                                expander.description = playlistToExpand.description;
                                expander.author = playlistToExpand.author;
                                expander.artwork = playlistToExpand.artwork;
                                expander.created = playlistToExpand.created;

                                expandedPlaylist = expander.expand(filenamesArray, titlesArray,
                                        descriptionsArray, trackTypesArray).toPlaylist();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }
                        // Saving comes after the expanded broadcast, which has already made
                        // expandedPlaylist the loaded playlist.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, path);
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
                setStatus(PlaylistStatus.SAVING);

                final String path = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds right now; if it is null, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, path);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    } // method onHandleIntent

    /**
     * Attempt to load a playlist from the fully qualified filename (path) of a file stored on the
     * device.
     * <p>
     * The loaded playlist is returned, or null if it was not loaded.
     * </p>
     *
     * @param path   the file to load
     * @param maxAge the maximum age in milliseconds, or zero for any age
     * @return the playlist or null if not loaded
     */
    private Playlist loadPlaylist(String path, long maxAge) {

        Playlist playlist = null;
        // Stored in the field so onStartCommand and onDestroy can cancel it while load() runs.
        fileLoader = new Playlist.PlaylistLoader();

        if (fileLoader != null) {
            try {
                // now is taken before load(), so the time spent loading does not count toward the
                // age.
                long now = System.currentTimeMillis();
                fileLoader.load(this, path);
                if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
                    long age = now - fileLoader.creationTime;
                    // With maxAge > 0, a timestamp in the future (age < 0) also counts as stale.
                    // For example, maxAge 86400000 and age 90000000 gives STALE and a null result.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (fileLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Must come before the IOException catch, since FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    } // method loadPlaylist

    /**
     * Given a fully qualified filename (path), attempt to save a loaded playlist.
     *
     * @param playlist the playlist to save
     * @param path     the file to save to
     */
    private void savePlaylist(Playlist playlist, String path) {
        boolean saved = false;
        if (playlist != null) {
            if (path != null && !"".equals(path)) {
                setStatus(PlaylistStatus.SAVING);
                // This replaces the loader field; onDestroy checks for SAVING so it does not
                // cancel this saver.
                fileLoader = new Playlist.PlaylistLoader(playlist);
                if (fileLoader != null) {
                    try {
                        fileLoader.save(this, path);
                        saved = true;
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Every failure path (null playlist, null or empty path, IOException) ends here with
        // ERROR_SAVING and an error broadcast.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        }
    } // method savePlaylist

    /**
     * Checks the shared preferences determining the status of this service.
     *
     * @param context The context
     * @return The status of this service
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN; // default
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // An absent key gives UNKNOWN. A stored name that matches no PlaylistStatus constant
            // makes valueOf throw IllegalArgumentException, so renaming constants breaks stored
            // values.
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Set the loaded (current) playlist.
     *
     * @param playlist the loaded (current) playlist
     */
    static void setLoadedPlaylist(Playlist playlist) {
        // The field is static, so this sets the loaded playlist for every instance in the process.
        loadedPlaylist = playlist;
    }

    /**
     * Update the status of the service.
     *
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The status must be set before any broadcastError or broadcastPlaylistNotLoaded call,
        // because those read this field into EXTRA_STATUS.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Given a key and a playlist status, save those to shared preferences.
     *
     * @param key    the preference key
     * @param status the status to store
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus in other components sees the new
                // status right after setStatus returns.
                editor.commit();
            }
        }
    } // method saveStatus

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver calling getLoadedPlaylist gets this playlist.
        loadedPlaylist = playlist;

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name()); // the status

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Replaces the loaded playlist before the broadcast, for the same reason as in
        // broadcastPlaylistLoaded.
        loadedPlaylist = playlist;

        if (playlist != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    } // method broadcastPlaylistSaved

    /**
     * Either identifier may be null; null values are left out of the intent rather than sent as
     * empty extras.
     */
    private void broadcastError(String filename, String playlistid) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistid != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistid);
        }
        broadcaster.sendBroadcast(intent);
    } // method broadcastError

    /**
     * Return the loaded playlist or null if not loaded.
     *
     * @return the playlist
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Return true if the status indicates expanding, false otherwise.
     *
     * @param context the context
     * @return true if expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Return true if the status indicates loading or expanding, false otherwise.
     *
     * @param context the context
     * @return true if loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus
                .EXPANDING);
    }

    /**
     * Return true if the status indicates saving or expanding, false otherwise.
     *
     * @param context the context
     * @return true if saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus
                .EXPANDING);
    }

} // class PlaylistManager
