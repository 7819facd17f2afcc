/*
 * Runs playlist work in the background, one intent at a time on IntentService's worker thread:
 * loading a playlist from a file, expanding the current playlist from string-array resources, and
 * saving it. Each outcome is reported to local receivers through LocalBroadcastManager. Progress
 * is kept as a PlaylistStatus in a field and, through setStatus, in private SharedPreferences, so
 * the static helpers can query it with any ContextWrapper. A loaded or expanded playlist goes into
 * a static field shared by every instance, and EXPAND and SAVE read that field, so a LOAD must
 * succeed before either can do anything. A CANCEL intent takes effect at once in onStartCommand,
 * which marks the active loader and expander cancelled; the worker checks these marks after each
 * step and reports a CANCELLED_ status.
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

public class Audioplayer_1620106099_8ba105f9f4_PlaylistManager extends IntentService {
    private static final String ACTION_CANCEL = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.action.LOAD";
    /**
     * Every ACTION_ and BROADCAST_ name above begins with this prefix, so callers can match all of
     * this service's actions by it; the extra keys do not.
     */
    static final String ACTION_PREFIX = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.";
    private static final String ACTION_SAVE = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.musicapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.example.musicapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.example.musicapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.musicapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.musicapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.musicapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.example.musicapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.example.musicapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.musicapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_MANAGER_PREFERENCES_NAME = "com.example.musicapp.Audioplayer_1620106099_8ba105f9f4.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_PREFERENCE = "STATUS";
    /**
     * Shared by all instances and read by EXPAND and SAVE; it is replaced only after a successful
     * load or expansion, so a failed one leaves the previous playlist in place.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcaster;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing here clears it.
     */
    private volatile boolean cancelled;
    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * so the latest expander or loader is seen by both.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Mirrors the value last written to preferences; broadcastError reads it, so it must be set
     * before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1620106099_8ba105f9f4_PlaylistManager() {
        super("Audioplayer_1620106099_8ba105f9f4_PlaylistManager");
    }

    /**
     * A maximum age of 0 turns the staleness check in loadPlaylist off, so any readable file is
     * accepted; an intent without this extra would default to one day instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620106099_8ba105f9f4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the loader is cancelled or has failed, or when the playlist is stale, the
     * file is missing or reading fails. A cancelled loader leaves the status as the caller set it,
     * usually LOADING; a failed loader sets ERROR_LOADING. Example: with a maximum age of 86400000
     * and a playlist timestamp 90000000 ms before now, since is 90000000, so the result is STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        PlaylistStatus loadStatus;
        this.playlistLoader = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if (this.playlistLoader == null) {
            return null;
        }
        try {
            // The time is taken before reading, so a slow read does not add to the playlist's
            // computed age.
            long now = System.currentTimeMillis();
            this.playlistLoader.load(this, fileName);
            long since = now - this.playlistLoader.creationTime;
            if (this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed()) {
                if (this.playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // A positive maximum age rejects playlists that are too old or dated in the future
            if (maxAgeMillisecs > 0 && (since < 0 || since > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            // The service and the caller are told only after the status is FRESH, so a receiver
            // that reads the status already sees the new value.
            pl = this.playlistLoader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(pl);
            return pl;
        } catch (FileNotFoundException e) {
            loadStatus = PlaylistStatus.NOT_FOUND;
            setStatus(loadStatus);
            return pl;
        } catch (IOException e) {
            e.printStackTrace();
            loadStatus = PlaylistStatus.ERROR_LOADING;
            setStatus(loadStatus);
            return pl;
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns UNKNOWN when nothing has been stored yet; otherwise the stored text is an enum
        // name written by writeStatus and is turned back into the constant.
        return (preferences == null || !preferences.contains(PLAYLIST_MANAGER_STATUS_PREFERENCE)) ? result : PlaylistStatus.valueOf(preferences.getString(PLAYLIST_MANAGER_STATUS_PREFERENCE, result.name()));
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty name skips saving and falls through to ERROR_SAVING
        // below.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so that onStartCommand and onDestroy can reach the loader while it
            // saves.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) {
                return;
            }
            try {
                // Keeps the IOException handler valid, as save() declares no checked exception
                if (false) {
                    throw (IOException) null;
                }
                this.playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input or after an IOException, since a successful save returns above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // fileName may be null here; broadcastError adds it only when it is not null.
        broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here so the field and the stored preference never differ.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        writeStatus(PLAYLIST_MANAGER_STATUS_PREFERENCE, newStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the status is stored before any broadcast that follows, and
     * a receiver calling readStatus sees it.
     */
    private void writeStatus(String preferenceName, PlaylistStatus newStatus) {
        SharedPreferences.Editor editor;
        SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences == null || (editor = preferences.edit()) == null) {
            return;
        }
        editor.putString(preferenceName, newStatus.name());
        editor.commit();
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // The status comes from the field, so each caller sets the matching error status just
        // before calling this.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status rather than a service instance, so they work from any
     * context, even when the service is not running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so a save in progress is not marked
        // cancelled by the service being destroyed.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isStarted() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        boolean doSave;
        Playlist expandedPlaylist;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so it is visible to
                // isLoadingOrExpanding for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra the maximum age is one day; for example, a file created 25
                // hours ago is then rejected as STALE.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Checked after loading, so a load that finished while a cancel arrived is
                    // discarded and reported as CANCELLED_LOADING rather than loaded.
                    if (this.cancelled || ((this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The playlist becomes current before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the one announced.
                            currentPlaylist = loadedPlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            this.broadcaster.sendBroadcast(loadedIntent);
                            return;
                        }
                        return;
                    }
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcaster.sendBroadcast(notLoadedIntent);
                    return;
                }
                // A null or empty file name never reaches loadPlaylist.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so a concurrent setCurrentPlaylist cannot change the
                // playlist midway through expansion.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each missing resource-id extra defaults to 0, so callers must supply all
                    // four array ids.
                    int fileNames = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty save name turns saving off even when the flag is set; a null name
                    // leaves the flag in charge, and savePlaylist then reports ERROR_SAVING.
                    if ("".equals(saveFileName)) {
                        doSave = false;
                    } else {
                        doSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before expansion started stops here without building
                    // an expander.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (playlist == null) {
                        expandedPlaylist = null;
                    } else {
                        Resources res = getResources();
                        if (res == null) {
                            expandedPlaylist = null;
                        } else {
                            this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.playlistExpander == null) {
                                expandedPlaylist = null;
                            } else {
                                String[] fileNamesList = res.getStringArray(fileNames);
                                String[] titlesList = res.getStringArray(titles);
                                String[] descriptionsList = res.getStringArray(descriptions);
                                String[] trackTypesList = res.getStringArray(trackTypes);
                                // The expander's constructor takes only id and name, so the
                                // remaining metadata is copied across from the current playlist.
                                this.playlistExpander.description = playlist.description;
                                this.playlistExpander.artwork = playlist.artwork;
                                this.playlistExpander.author = playlist.author;
                                this.playlistExpander.category = playlist.category;
                                // The four arrays are handed over together as parallel lists, one
                                // entry per track.
                                Playlist result = this.playlistExpander.expand(fileNamesList, titlesList, descriptionsList, trackTypesList).toPlaylist();
                                expandedPlaylist = result;
                            }
                        }
                    }
                    // Expander cancellation is checked first, so a result produced by a cancelled
                    // expansion is discarded.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is stored before AudioService and receivers are told, and the
                        // expanded playlist replaces the current one.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcaster.sendBroadcast(expandedIntent);
                        }
                        // Saving runs after the expanded broadcast, so receivers get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                        if (doSave) {
                            savePlaylist(expandedPlaylist, saveFileName);
                            return;
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                // Reached when no playlist has been loaded yet; the error carries neither a file
                // name nor a playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                // SAVING is stored even when the input is invalid, and savePlaylist then replaces
                // it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // Cancellation is handled in onStartCommand
                if (ACTION_CANCEL.equals(action)) {
                }
            }
        }
    }

    @Override // android.app.IntentService
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, whereas onHandleIntent waits its turn in the
        // queue, so the cancel reaches a load or expansion that is already running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent later ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
