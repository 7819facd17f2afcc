/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome twice: as a PlaylistStatus kept in private shared preferences
 * and as a local broadcast. onStartCommand runs on the main thread, so a cancel request can set a
 * flag and mark the active loader or expander cancelled while onHandleIntent is still busy. The
 * static currentPlaylist links requests: a successful load or expand replaces it, and save and
 * expand read it. Callers build intents from the action and extra constants, then poll readStatus
 * or the is* helpers.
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

/**
 * Manages asynchronous operations for a {@link Playlist}.
 * <p/>
 * This class provides access to operations for loading, saving and expanding
 * playlists.
 * <p/>
 * After an operation has finished a {@link PlaylistStatus} will be set and the
 * result of the operation can be asked using {@link #readStatus(ContextWrapper)}.
 */
public class Audioplayer_1620103174_7f166725bc_PlaylistManager extends IntentService {
    /**
     * onHandleIntent dispatches on exact equality with these actions; broadcast actions are built
     * from ACTION_PREFIX plus a "broadcast." suffix.
     */
    static final String ACTION_PREFIX = "com.example.player.Audioplayer_1620103174_7f166725bc.PlaylistManager.",
            ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
            ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
            ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
            ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String EXTRA_PREFIX = "com.example.player.PlaylistManager.",
            EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME",
            EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID",
            EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS",
            EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
            EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
            EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the shared preferences file where playlist status is kept.
     */
    private static final String PREFS_KEY = "com.example.player.Audioplayer_1620103174_7f166725bc.PlaylistManager",
            STATUS_KEY = "STATUS";
    /**
     * Static, so it outlives one service instance within the process; replaced by
     * broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status written; the error and not-loaded broadcasts send its
     * name, and onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These fields are written on the worker thread and read or changed from onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * No code here clears it, so once set, every later load or expand handled by the same instance
     * ends as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Assigned in onCreate; every broadcast method depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(
            Playlist playlist) {
        currentPlaylist = playlist;
    }
    public Audioplayer_1620103174_7f166725bc_PlaylistManager() {
        super("Audioplayer_1620103174_7f166725bc_PlaylistManager");
    }
    /**
     * Checks whether this Manager is currently loading a Playlist
     *
     * @param contextWrapper Context used for reading the shared preferences which keeps the current status.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        // Reads the persisted status rather than the field, so it works from any component;
        // EXPANDING counts as loading too.
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1620103174_7f166725bc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a stored playlist of any age; without this
        // extra onHandleIntent would default to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        // Also true during EXPANDING, which can end in a save when EXTRA_SAVE_AFTER_EXPANDING is
        // set.
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Yields UNKNOWN when no status has been stored yet; valueOf throws
        // IllegalArgumentException if the stored string is not a constant name.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_KEY,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS_KEY)) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }
    /**
     * Returns a playlist only when it loads without cancel or failure and is fresh enough;
     * otherwise returns null with STALE, ERROR_LOADING or NOT_FOUND set, or leaves LOADING set
     * after a cancel for onHandleIntent to resolve.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // Captured before the load, so the age is measured from when loading began.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.creationTime;
                    // Example with the one-day default of 86,400,000 ms: a playlist created two
                    // hours ago gives age 7,200,000 and is FRESH, one created 25 hours ago is
                    // STALE; a creation time in the future gives a negative age and is STALE
                    // unless maxAgeMillisecs is 0 or less.
                    if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
                        result = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
                        // broadcast.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Null or empty input fails before any status of SAVING is written.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Repeated here because the expand path reaches this method with status EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so a cancel or onDestroy can reach the loader doing this save.
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    private void setStatus(final PlaylistStatus playlistStatus) {
        // The field and the preference are kept in step; commit() writes synchronously, so
        // readStatus sees the new value once this returns.
        status = playlistStatus;
        writeStatus(STATUS_KEY, playlistStatus);
    }
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        // Receivers tell the kind of failure apart by EXTRA_STATUS, e.g. NOT_FOUND versus
        // CANCELLED_LOADING.
        broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist ID are sent only when known, so receivers must allow either to be
        // absent.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    private void writeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onHandleIntent runs, since every outcome is reported through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A save in progress is left running so the file is written; a load is marked cancelled,
        // and the expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isLoading() || storage.isSaving()) {
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isStarted()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored by the check below.
        final String action = null == intent ? null : intent.getAction();
        if (intent != null) {
            if (ACTION_LOAD.equals(action)) {
                // Written before validation, so even a rejected request passes through LOADING
                // first.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the caller gave no max age.
                final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
                // Cancellation is checked after the load returns and wins over its result; the
                // expander test also sees an expander left from an earlier expand.
                if (cancelRequested || storage != null && storage.isCancelled() || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Status here is normally STALE, NOT_FOUND or ERROR_LOADING, and receivers
                        // read it from EXTRA_STATUS.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                expand(intent);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever was last loaded or expanded; null gives ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // Handled here because onHandleIntent would only see the cancel after the current request
        // finished; stopSelf() then stops the service, which leads to onDestroy.
        if (ACTION_CANCEL.equals(action)) {
            cancelRequested = true;
            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still queued to the worker, where onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before sending, so a receiver calling getCurrentPlaylist gets the new
            // playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }
    /**
     * Builds a new playlist from the current one's metadata and four string-array resources named
     * by ID in the extras, makes it current, and optionally saves it under EXTRA_FILENAME.
     */
    private void expand(Intent intent) {
        final Playlist original = currentPlaylist;
        if (original == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        String filename = null;
        String playlistId = original.id;
        Playlist expanded = null;
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x0),
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0x0),
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0x0),
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x0);
        filename = intent.getStringExtra(EXTRA_FILENAME);
        // Only an empty filename disables the save; a null one passes this test and savePlaylist
        // then reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(filename)
                && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        if (cancelRequested) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
        } else if (original != null) {
            Resources res = getResources();
            if (res != null) {
                // Kept in a field so onStartCommand or onDestroy can cancel it while expand() is
                // running.
                expander = new Playlist.PlaylistExpander(original.id, original.title);
                if (expander != null) {
                    final String filesArray[] = res.getStringArray(filesResId),
                            titlesArray[] = res.getStringArray(titlesResId),
                            descriptionsArray[] = res.getStringArray(descriptionsResId),
                            trackTypesArray[] = res.getStringArray(trackTypesResId);
                    // The expanded playlist keeps the original's author, artwork, description and
                    // genre.
                    expander.author = original.author;
                    expander.artwork = original.artwork;
                    expander.description = original.description;
                    expander.genre = original.genre;
                    expanded = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).toPlaylist();
                }
            }
        }
        // Cancellation takes precedence over a finished result.
        if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
        } else if (expanded != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told first, then the broadcast makes the expanded playlist current,
            // then the optional save runs with the expanded playlist.
            AudioService.onPlaylistExpanded(expanded);
            broadcastPlaylistExpanded(expanded);
            if (saveAfterExpanding) {
                savePlaylist(expanded, filename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
        }
    }
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before sending, so receivers see the expanded playlist through
            // getCurrentPlaylist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }
}
