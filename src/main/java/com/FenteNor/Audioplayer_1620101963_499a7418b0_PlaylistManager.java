/*
 * Runs playlist loading, expanding and saving as queued background work and reports each outcome
 * through local broadcasts. LOAD, EXPAND and SAVE intents reach onHandleIntent one at a time on
 * the IntentService worker thread. CANCEL is acted on in onStartCommand on the main thread, so it
 * takes effect without waiting in the queue. A successful load or expansion replaces the static
 * current playlist, which EXPAND and SAVE then read, so one of them normally comes first. Each
 * status change goes into a volatile field and into private shared preferences, where readStatus
 * and the static is-helpers read it from other components.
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

public class Audioplayer_1620101963_499a7418b0_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.acme_media.player.Audioplayer_1620101963_499a7418b0";
    /**
     * Names the private preferences file that holds the persisted status under the key
     * PLAYLISTSTATUS_PREF.
     */
    private static final String MYPREFS = "com.acme_media.player.Audioplayer_1620101963_499a7418b0.PlaylistManager";

    public static final String PLAYLIST_ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager" + ".";

    // extras use a shorter prefix than actions and broadcasts
    private static final String PLAYLIST_EXTRA_PREFIX = "com.acme_media.player.PlaylistManager.";

    static final String PLAYLIST_LOAD_ACTION = PLAYLIST_ACTION_PREFIX + "action.LOAD";

    public static final String PLAYLIST_SAVE_ACTION = PLAYLIST_ACTION_PREFIX + "action.SAVE";

    public static final String PLAYLIST_CANCEL_ACTION = PLAYLIST_ACTION_PREFIX + "action.CANCEL";

    public static final String PLAYLIST_EXPAND_ACTION = PLAYLIST_ACTION_PREFIX + "action.EXPAND";

    /**
     * Holds the same string as SAVE_FILENAME, so a filename put under either key is read under the
     * other. LOAD and SAVE read this key, and EXPAND reads SAVE_FILENAME.
     */
    static final String PLAYLIST_FILENAME = PLAYLIST_EXTRA_PREFIX + "extra.FILENAME";

    static final String PLAYLIST_MAX_AGE_MILLISECS = PLAYLIST_EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    public static final String PLAYLIST_FILES_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.FILES_RES_ID";

    public static final String PLAYLIST_TITLES_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.TITLES_RES_ID";

    public static final String PLAYLIST_DESCRIPTIONS_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    public static final String PLAYLIST_TRACK_TYPES_RES_ID = PLAYLIST_EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    public static final String PLAYLIST_SAVE_AFTER_EXPANDING = PLAYLIST_EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    public static final String PLAYLIST_LOADED_ACTION_ID = PLAYLIST_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    static final String PLAYLIST_NOT_LOADED_ACTION_ID = PLAYLIST_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String PLAYLIST_EXPANDED_ACTION_ID = PLAYLIST_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String PLAYLIST_SAVED_ACTION_ID = PLAYLIST_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String PLAYLIST_ERROR_ACTION_ID = PLAYLIST_ACTION_PREFIX + "broadcast.ERROR";

    public static final String PLAYLISTSTATUS_PREF = "STATUS";

    public static final String SAVE_FILENAME = PLAYLIST_EXTRA_PREFIX + "extra.FILENAME";

    /**
     * Error and not-loaded broadcasts carry the status name under this key.
     */
    public static final String SAVE_STATUS = PLAYLIST_EXTRA_PREFIX + "extra.STATUS";

    public static final String PLAYLIST_ID = PLAYLIST_EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Static, so it is shared by every instance and outlives a destroyed service within the
     * process; getCurrentPlaylist and setCurrentPlaylist expose it to other classes.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read from the main thread in onDestroy, hence volatile; its
     * persisted copy in preferences is what the static helpers see.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept as a field so onStartCommand and onDestroy, on the main thread, can mark a load or save
     * in progress as cancelled.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Set only by a CANCEL intent. Nothing in this class clears it, so later LOAD and EXPAND work
     * on the same instance takes the cancelled branches.
     */
    private volatile boolean cancelled;

    public Audioplayer_1620101963_499a7418b0_PlaylistManager() {
        super("Audioplayer_1620101963_499a7418b0_PlaylistManager");
    }

    /**
     * Builds a LOAD intent whose age limit of 0 turns off the staleness check in loadPlaylist;
     * without the extra, onHandleIntent falls back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(PLAYLIST_LOAD_ACTION, null, context, Audioplayer_1620101963_499a7418b0_PlaylistManager.class);
        intent.putExtra(PLAYLIST_FILENAME, filename);
        // "no age limit"
        intent.putExtra(PLAYLIST_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on a stale, missing, unreadable, cancelled or failed file. A failed loader sets
     * ERROR_LOADING; a cancelled one leaves the status at LOADING for the caller to resolve.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // always start a new one
        Playlist playlist = null;
        // Stored in the field before load starts, so a CANCEL arriving mid-load can mark this same
        // loader as cancelled.
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler == null)
            return playlist;
        try {
            // Taken before load, so the file's age is measured from when loading began, not from
            // when it ended.
            final long now = System.currentTimeMillis();
            fileHandler.load(this, filename);
            if (fileHandler.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if (fileHandler.isCancelled() || fileHandler.hasFailed())
                return playlist;
            long ageOfFile = (now - fileHandler.creationTime);
            // Only a positive limit is checked. With the one-day default of 86,400,000 ms, a file
            // created two days earlier gives an age of 172,800,000 and is STALE. A creation time
            // later than now gives a negative age, which is STALE too.
            if (maxAgeMillisecs > 0L && (ageOfFile < 0L || ageOfFile > maxAgeMillisecs)) {
                // stale -- too old!
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = fileHandler.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService hears of the playlist here, before onHandleIntent stores it as current
            // and sends the loaded broadcast.
            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException x) {
            // FileNotFoundException is caught before its superclass IOException, so a missing file
            // reports NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it answers even when no service instance is running; it
     * returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPref = context.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PLAYLISTSTATUS_PREF)) {
            // Enum valueOf throws IllegalArgumentException if the stored string names no
            // PlaylistStatus constant.
            ret = PlaylistStatus.valueOf(sharedPref.getString(PLAYLISTSTATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    public static String getActionPrefix() {
        return PLAYLIST_ACTION_PREFIX;
    }

    /**
     * Lets other components seed the playlist that EXPAND and SAVE work on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1620101963_499a7418b0_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends at once with ERROR_SAVING. Otherwise a new
     * loader wrapping the playlist writes the file, giving SAVED and a saved broadcast on success,
     * or ERROR_SAVING and an error broadcast on IOException.
     */
    private void savePlaylist(Playlist p, String savefilename) {
        if (p == null || savefilename == null || "".equals(savefilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(savefilename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // always start a new one
        fileHandler = new Playlist.PlaylistLoader(p);
        if (fileHandler == null)
            return;
        try {
            fileHandler.save(this, savefilename);
            setStatus(PlaylistStatus.SAVED);

            // The return after this broadcast keeps the success path from reaching the
            // ERROR_SAVING lines below.
            broadcastPlaylistSaved(savefilename);

            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // default status is error
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(savefilename, null);

    }

    /**
     * commit writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        putStatusPreference(PLAYLISTSTATUS_PREF, s);
    }

    private void broadcastPlaylistSaved(String savefilename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED_ACTION_ID);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(SAVE_FILENAME, savefilename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void putStatusPreference(String k, PlaylistStatus v) {
        final SharedPreferences sharedPref = this.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(k, v.name());
                editor.commit();
            }
        }
    }

    /**
     * The status sent is the current field value, so each caller sets the failing status before
     * calling this.
     */
    private void broadcastError(String savefilename, String playlistID) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_ERROR_ACTION_ID);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(SAVE_STATUS, status.name());
        if (savefilename != null)
            broadcastIntent.putExtra(SAVE_FILENAME, savefilename);
        if (playlistID != null)
            broadcastIntent.putExtra(PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        final boolean ret = (readStatus(context) == PlaylistStatus.EXPANDING);
        return ret;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        final boolean ret = (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
        return ret;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        final boolean ret = (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast path uses this manager, so it must exist before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in use is marked cancelled unless the status is SAVING, in which case a save in
        // progress is left to finish.
        if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isLoading() || fileHandler.isSaving())) {
            fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A builder that is started or running is cancelled so expansion stops with the service.
        if (builder != null && (builder.isStarted() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();

        if (PLAYLIST_LOAD_ACTION.equals(action)) {
            // Set before any checks, so isLoadingOrExpanding reports true while the load runs.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(PLAYLIST_FILENAME);
            // one day
            final long maxAgeMillisecs = intent.getLongExtra(PLAYLIST_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist p = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked before the null result, so a cancelled load reports
            // CANCELLED_LOADING and not a not-loaded broadcast.
            if (cancelled || fileHandler != null && fileHandler.isCancelled() || builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (p == null) {
                // file not found or something else prevented the loading of
                // playlist
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION_ID);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why loading failed: STALE, NOT_FOUND or
                // ERROR_LOADING.
                broadcastIntent.putExtra(SAVE_STATUS, status.name());
                broadcastIntent.putExtra(SAVE_FILENAME, filename);

                broadcastManager.sendBroadcast(broadcastIntent);
                return;
            }
            if (p != null) {
                // playlist was loaded successfully.
                // broadcast the playlist
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_LOADED_ACTION_ID);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced only on success; on failure the previous one
                // stays for EXPAND and SAVE.
                currentPlaylist = p;
                broadcastIntent.putExtra(SAVE_FILENAME, filename);
                broadcastIntent.putExtra(PLAYLIST_ID, p.id);

                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (PLAYLIST_EXPAND_ACTION.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist previousPlaylist = currentPlaylist;
            // Expansion needs a playlist from an earlier load, expansion or setCurrentPlaylist
            // call.
            if (previousPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // This local shadows the static field, which is why the success path below assigns the
            // static one through the class name.
            Playlist currentPlaylist = null;
            final String playlistID = previousPlaylist.id;

            // Each extra names a string-array resource: files, titles, descriptions and track
            // types for the tracks to add.
            final int playlistFilesResId = intent.getIntExtra(PLAYLIST_FILES_RES_ID, 0);
            final int playlistTitlesResId = intent.getIntExtra(PLAYLIST_TITLES_RES_ID, 0);
            final int playlistDescriptionsResId = intent.getIntExtra(PLAYLIST_DESCRIPTIONS_RES_ID, 0);
            final int playlistTrackTypesResId = intent.getIntExtra(PLAYLIST_TRACK_TYPES_RES_ID, 0);
            final String saveFileName = intent.getStringExtra(SAVE_FILENAME);
            // True only when the flag is set and the filename is not empty. A null filename still
            // passes, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra(PLAYLIST_SAVE_AFTER_EXPANDING, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, previousPlaylist.id);
                return;
            } else if (previousPlaylist != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    // The expanded playlist keeps the previous id and title, and the lines below
                    // copy its description, artwork, category and options.
                    builder = new Playlist.PlaylistExpander(previousPlaylist.id, previousPlaylist.title);
                    if (builder != null) {

                        final String[] files = resources.getStringArray(playlistFilesResId);
                        final String[] titles = resources.getStringArray(playlistTitlesResId);
                        final String[] descriptions = resources.getStringArray(playlistDescriptionsResId);
                        final String[] trackTypeStrings = resources.getStringArray(playlistTrackTypesResId);

                        builder.description = previousPlaylist.description;
                        builder.artwork = previousPlaylist.artwork;
                        builder.category = previousPlaylist.category;
                        builder.options = previousPlaylist.options;

                        // now add the tracks
                        currentPlaylist = builder.expand(files, titles, descriptions, trackTypeStrings).toPlaylist();
                    }
                }
            }

            // Cancellation of the builder is checked before the result is used, so a cancelled
            // expansion reports CANCELLED_EXPANDING even if a playlist was produced.
            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            if (currentPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(currentPlaylist);
                final Playlist p = currentPlaylist;
                if (p != null) {
                    // playlist was expanded successfully.
                    // broadcast the playlist
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION_ID);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1620101963_499a7418b0_PlaylistManager.currentPlaylist = p;
                    broadcastIntent.putExtra(PLAYLIST_ID, p.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Saving runs after the expanded broadcast and moves the status from EXPANDED to
                // SAVING, then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(currentPlaylist, saveFileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
            }
        } else if (PLAYLIST_SAVE_ACTION.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is current, and reads its filename from PLAYLIST_FILENAME.
            final Playlist p = currentPlaylist;
            final String filename = intent.getStringExtra(PLAYLIST_FILENAME);
            savePlaylist(p, filename);

        } else if (PLAYLIST_CANCEL_ACTION.equals(action)) {
            //handle in onStartCommand so it doesn't get queued.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cancel right away instead of waiting in the work queue
        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLIST_CANCEL_ACTION.equals(action)) {
                // Runs on the main thread while the worker may be busy, and signals cancellation
                // through the flag, the loader state and the builder.
                cancelled = true;
                if (fileHandler != null)
                    fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (builder != null)
                    builder.cancel();
                // Stops the service only after cancelling, so the CANCEL branches in onDestroy and
                // onHandleIntent find the work already marked.
                stopSelf();
            }
        }
        // The superclass still queues this intent, including CANCEL, which reaches onHandleIntent
        // and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
