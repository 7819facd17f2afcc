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
 * Handles load, expand and save requests one at a time on the IntentService worker thread.
 * Progress goes both to the status field, which broadcasts copy, and to shared preferences, which
 * readStatus reads. Results are sent only through LocalBroadcastManager, so receivers must
 * register there.
 */
public class Audioplayer_1620102480_c77684a47c_PlaylistManager extends IntentService {

    // action types supported by the service
    public static final String ACTION_PREFIX =
            "com.FenteNor.Audioplayer_1620102480_c77684a47c.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // notification broadcast types supported by the service
    public static final String BROADCAST_PREFIX =
            "com.FenteNor.Audioplayer_1620102480_c77684a47c.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX +
            "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    // extra status and error information supported by the service
    public static final String EXTRA_PREFIX =
            "com.FenteNor.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // key names used for storing status data in shared preferences
    private static final String PREFS_NAME = ACTION_PREFIX.substring(0,
            ACTION_PREFIX.length() - 1);
    /**
     * Key for the status enum name, kept in a preferences file named after ACTION_PREFIX without
     * its trailing dot.
     */
    private static final String PREFS_STATUS = "STATUS";

    // the playlist currently being loaded, expanded or saved
    private static Playlist currentPlaylist;

    // broadcaster to send notifications
    private LocalBroadcastManager broadcaster;

    // flag set to true when the service has been cancelled
    private volatile boolean cancelled;

    // status of the current task being performed by the service
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // object used for loading or saving a playlist
    private volatile Playlist.PlaylistLoader loader;

    // object used for expanding a playlist
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Convenience method to create an Intent to load a playlist from a file.
     * @param context the context within which the Intent is used
     * @param filename the filename of the playlist to be loaded
     * @return the Intent to be passed to startService()
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1620102480_c77684a47c_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A zero max age turns off the staleness check, so this load reads the file however old it
        // is. Without this extra, onHandleIntent would use its 24-hour default.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Convenience method to read the current status of the playlist manager service from the status
     * stored in preferences.
     * @param context the context from which the status is read
     * @return the current status of the playlist manager service
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String strStatus = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not an enum name. Only
            // saveStatus writes this key, and it stores name().
            s = PlaylistStatus.valueOf(strStatus);
        }
        return s;
    }

    /**
     * Determine if the playlist manager is currently expanding a playlist.
     * @param context the context from which the manager status has to be read
     * @return true if the playlist manager is currently expanding a playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine if the playlist manager is currently loading or expanding a playlist.
     * @param context the context from which the manager status has to be read
     * @return true if the playlist manager is currently loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine if the playlist manager is currently saving or expanding a playlist.
     * @param context the context from which the manager status has to be read
     * @return true if the playlist manager is currently saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the prefix of the action set in the intent passed to startService*() and retrieved in the
     * service in onHandleIntent(). The activity which creates the intent and the service must use
     * the same prefix.
     * @return the prefix of the action set in the intent passed to the service
     */
    public static String getActionPrefix() { return ACTION_PREFIX; }

    /**
     * Set the current playlist.
     * @param pl the current playlist
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Get the current playlist.
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Constructor.
     */
    public Audioplayer_1620102480_c77684a47c_PlaylistManager() {
        // Name given to the worker thread.
        super("Audioplayer_1620102480_c77684a47c_PlaylistManager");
    }

    /**
     * Load a playlist from file. If the file is older than a certain age, mark the playlist as
     * stale. Otherwise return the playlist to the caller.
     * @param filename the name of the file to be loaded
     * @param maxAgeMillis the maximum age, in milliseconds, for the playlist to be considered
     *                     fresh, else stale; zero or less means no limit
     * @return the loaded playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;
        FileNotFoundException notFound = null;
        IOException readError = null;
        long nowMillis;
        Playlist playlist = null;
        try {
            nowMillis = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled open returns null without changing the status, so it stays as the caller
            // set it. A failed open sets ERROR_LOADING first.
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed()) return null;
            // A lastModified later than now gives a negative age, which counts as stale when a
            // limit is set.
            long ageMillis = nowMillis - loader.creationTime;
            // For example, with a limit of 86,400,000 ms, a file changed 90,000,000 ms ago is
            // stale and is not read, while one changed 3,600,000 ms ago is read.
            if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
                playlist = loader.toPlaylist(this);
                // FRESH is stored before AudioService gets the playlist, so anything it triggers
                // sees the final status.
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } else {
                // A stale playlist is not read and null is returned, so the caller broadcasts
                // PLAYLIST_NOT_LOADED with status STALE.
                setStatus(PlaylistStatus.STALE);
            }
            return playlist;
        }
        catch (FileNotFoundException fnf) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay ahead of
            // the IOException one.
            notFound = fnf;
        }
        catch (IOException ioex) {
            readError = ioex;
            readError.printStackTrace();
        }

        // Only reached through one of the exceptions above.
        if (notFound != null)
            setStatus(PlaylistStatus.NOT_FOUND);
        else
            setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
    }

    /**
     * Save a playlist to a file.
     * @param playlist the playlist to be saved
     * @param filename the filename to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // broadcastError copies the status field, so the status must be set before the broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing the loader lets onStartCommand cancel this save. onDestroy leaves it alone
        // while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Store the current playlist manager status in shared preferences.
     * @param status the status to be stored
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds the EXTRA_STATUS of broadcasts, and the preference serves readStatus
        // callers.
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    /**
     * Store key-value shared preference.
     * @param key the key for of the preference to be stored
     * @param value the corresponding value
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edits = prefs.edit();
            if (edits != null) {
                edits.putString(key, value.name());
                // commit writes synchronously, so the new status is readable once setStatus
                // returns. This runs on the worker thread, not the main thread.
                edits.commit();
            }
        }
    }

    /**
     * Broadcast a notification that a playlist was saved.
     * @param filename the filename of the saved playlist
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        // broadcaster is only assigned in onCreate.
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast a notification that an operation failed or was cancelled.
     * @param filename the filename for the operation
     * @param playlistId the ID of the playlist concerned
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set last, so callers set the failure status first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Null values are left out, so receivers must handle a missing filename or playlist ID.
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * @see IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method depends on this. onCreate runs before any intent reaches
        // onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * @see IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // cancel any loading tasks
        if (status != PlaylistStatus.SAVING) {
            // A save in progress is allowed to finish, and only loads are cancelled.
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        //cancel any expansion tasks
        if (expander != null && (expander.isRunning() || expander.isStarted())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * @see IntentService#onHandleIntent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are ignored.
        if (intent == null) return;
        final String action = intent.getAction();

        // load playlist from file
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default of 86,400,000 ms (24 hours) applies only when the extra is missing.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = null;
            playlist = loadPlaylist(filename, maxAgeMillis);

            // These flags are set on the main thread by onStartCommand while this runs, which is
            // why they are volatile.
            if (cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // send notification of playlist loading
            if (playlist != null) {
                broadcastPlaylistLoaded(filename, playlist);
            } else {
                // A null playlist covers stale, not found, read error and a failed or cancelled
                // open. EXTRA_STATUS tells them apart.
                broadcastPlaylistNotLoaded(filename);
            }
        }

        // expand playlist
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Works on a local copy, because broadcasts from this service reassign the static
            // field.
            Playlist unexpandedPlaylist = currentPlaylist;

            if (unexpandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = unexpandedPlaylist.id;

            // get expansion parameters from intent
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, so saving then depends only on the flag, and
            // savePlaylist reports ERROR_SAVING.
            boolean save = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            String[] files, titles, descriptions, trackTypes;

            // check if the expansion request has been cancelled
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, unexpandedPlaylist.id);
                return;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                            unexpandedPlaylist.title);
                    if (expander != null) {
                        // getStringArray throws Resources.NotFoundException for the default ID 0,
                        // so all four resource ID extras must be supplied.
                        files = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);
                        expander.description = unexpandedPlaylist.description;
                        expander.category = unexpandedPlaylist.category;
                        expander.author = unexpandedPlaylist.author;
                        expander.artwork = unexpandedPlaylist.artwork;
                        playlist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                    }
                }
            }

            // check if the user has cancelled this operation before the expansion completed
            if (expander != null && expander.isCancelled()) {
                // Checked after the build, so a cancel that arrives during expansion discards the
                // result and sends no EXPANDED broadcast.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // send notifications that expansion has completed
            if (playlist != null) {
                // EXPANDED is set before the broadcast, so receivers reading the status see it.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null)
                    broadcastPlaylistExpanded(playlist);
                // Saving comes after the expanded broadcast, so the status moves from EXPANDED to
                // SAVING, then to SAVED or ERROR_SAVING.
                if (save) {
                    savePlaylist(playlist, filename);
                }
                return;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }

        // save playlist to file
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }

        // cancellation is handled in onStartCommand()
        else if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * @see Service#onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // if a cancellation request came in, cancel any existing loading or expansion operations
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here because onStartCommand runs at once on the main thread. In
            // onHandleIntent it would only run after the queued work had finished.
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
        // The cancel intent is still queued and later reaches the empty ACTION_CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Send a broadcast notification indicating that a playlist has been loaded.
     * @param filename the name of the file from which the playlist was loaded
     * @param playlist the Playlist object representing the loaded playlist
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get this playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Send a broadcast notification indicating that a playlist could not be loaded.
     * @param filename the name of the file from which the playlist was to be loaded
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Tells receivers why loading failed, for example STALE or NOT_FOUND.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Send a broadcast notification indicating that a playlist has been expanded.
     * @param playlist the Playlist object containing the expanded playlist
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get the expanded
            // playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

}
