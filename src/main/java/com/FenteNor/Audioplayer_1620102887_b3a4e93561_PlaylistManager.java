/*
 * Runs as an IntentService that loads, expands and saves playlists on its worker thread, records
 * every status change in a private SharedPreferences file under the STATUS key, and reports
 * outcomes through local broadcasts. Callers send intents whose action and extras use the prefix
 * constants, and onHandleIntent dispatches on the action. A cancel intent is acted on in
 * onStartCommand on the main thread: it sets the volatile cancelled flag and cancels the active
 * loader or expander, so work already running on the worker thread sees it. The static
 * currentPlaylist is shared across calls: a successful load or expand replaces it, while expand
 * and save read it, so they need an earlier load or setCurrentPlaylist. Static readers such as
 * readStatus and isExpanding let other components query the persisted status.
 */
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

public class Audioplayer_1620102887_b3a4e93561_PlaylistManager extends IntentService {
    /**
     * Name of the SharedPreferences file holding the status; readStatus and saveStatus must open
     * the same file.
     */
    private static final String PLAYLISTS_PREFS = "com.example.audioapp.Audioplayer_1620102887_b3a4e93561.PlaylistManager";
    /**
     * Actions use this prefix, while extras use the different EXTRA_PREFIX; receivers can obtain
     * this one through getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.example.audioapp.Audioplayer_1620102887_b3a4e93561.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.example.audioapp.PlaylistManager.";
    private static final String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
    private static final String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
    private static final String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
    private static final String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";
    private static final String PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_ACTION = ACTION_PREFIX + "broadcast.ERROR";
    private static final String PLAYLIST_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
    private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_PREF = "STATUS";
    private static final String STATUS_EXTRA = EXTRA_PREFIX + "extra.STATUS";
    private static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int. This is the maximum cache age
     * used when a load intent carries no MAX_AGE_MILLISECS extra.
     */
    private static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
     * while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives the service instance, which stops once its intent queue is empty.
     */
    private static Playlist currentPlaylist;
    private volatile boolean cancelled;

    public Audioplayer_1620102887_b3a4e93561_PlaylistManager() {
        super("Audioplayer_1620102887_b3a4e93561_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1620102887_b3a4e93561_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        // A maximum age of 0 makes loadPlaylist skip the age check, so loads built here accept a
        // saved playlist of any age.
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the data is
     * young enough; otherwise it returns null, with the status giving the reason. Example: with
     * maxAge 86,400,000 and creationTime 90,000,000 ms before startTime, age is 90,000,000, which
     * exceeds maxAge, so the status becomes STALE and the method returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Stored in the field so that a cancel arriving through onStartCommand can reach the
        // loader while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before loading, so age is measured from the start of the request. A
                // negative age, where creation comes after the start, counts as stale whenever
                // maxAge > 0.
                long startTime = System.currentTimeMillis();
                loader.load(this, filename);

                // If the loader reports cancelled without throwing, the status stays as the
                // caller set it; if it reports failed, the status becomes ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = startTime - loader.creationTime;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status is stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PLAYLISTS_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREF)) {
                String statusStr = prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets expand and save work on a playlist that did not come through a load intent.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1620102887_b3a4e93561_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING, and the
        // loader field is left untouched.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The loader field is replaced by a loader for saving, so cancel and onDestroy act on this
        // one.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the preferences together, so broadcastError, which reads the field,
     * agrees with what readStatus returns to other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREF, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before the next
     * step runs.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLISTS_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn which failure occurred from the status name, for example ERROR_SAVING or
        // CANCELLED_LOADING.
        intent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) intent.putExtra(FILENAME_EXTRA, filename);
        if (playlistId != null) intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted value, that is, the last status written by setStatus.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method depends on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving while the status is SAVING is not marked cancelled, so a save in
        // progress can still finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isStarted() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        if (LOAD_ACTION.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(FILENAME_EXTRA);
            // One day is used only when the extra is absent; createLoadIntent always supplies 0.
            long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, MILLISECS_PER_DAY);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked after loadPlaylist returns and replaces whatever status it
            // set with CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction(PLAYLIST_LOADED_ACTION);
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before broadcasting, so a receiver that calls getCurrentPlaylist sees
                    // the new playlist.
                    currentPlaylist = playlist;
                    playlistLoadedIntent.putExtra(FILENAME_EXTRA, filename);
                    playlistLoadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                    broadcaster.sendBroadcast(playlistLoadedIntent);
                }
            } else {
                Intent playlistNotLoadedIntent = new Intent();
                playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status gives the reason: NOT_FOUND, STALE or ERROR_LOADING.
                playlistNotLoadedIntent.putExtra(STATUS_EXTRA, status.name());
                playlistNotLoadedIntent.putExtra(FILENAME_EXTRA, filename);
                broadcaster.sendBroadcast(playlistNotLoadedIntent);
            }
        } else if (EXPAND_ACTION.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the shared static playlist; when it is null, the result is
            // ERROR_EXPANDING with a null id.
            Playlist playlist = currentPlaylist;
            String playlistId = null;
            Playlist expandedPlaylist = null;
            boolean savePlaylistAfterExpanding = false;

            String filename = null;

            if (playlist != null) {
                playlistId = playlist.id;

                // An absent extra gives 0, which is not a valid resource id, so getStringArray
                // would throw Resources.NotFoundException.
                int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                filename = intent.getStringExtra(FILENAME_EXTRA);
                // Saving happens only if the flag is set and the filename is not empty. A null
                // filename still passes this test and is then rejected by savePlaylist with
                // ERROR_SAVING.
                savePlaylistAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

                // The flag set by a cancel is checked before any expansion work begins.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            String[] filesRes = resources.getStringArray(filesResId);
                            String[] titlesRes = resources.getStringArray(titlesResId);
                            String[] descriptionsRes = resources.getStringArray(descriptionsResId);
                            String[] trackTypesRes = resources.getStringArray(trackTypesResId);
                            // The expanded playlist inherits the folder, cache file, owner and
                            // modification time of its source.
                            expander.folder = playlist.folder;
                            expander.cacheFile = playlist.cacheFile;
                            expander.owner = playlist.owner;
                            expander.lastModified = playlist.lastModified;
                            expandedPlaylist = expander.expand(filesRes, titlesRes, descriptionsRes, trackTypesRes).toPlaylist();
                        }
                    }
                }

                // A cancellation reported by the expander takes precedence over any result it
                // produced.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting, so receivers see the expanded playlist as
                        // current.
                        currentPlaylist = expandedPlaylist;
                        playlistExpandedIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
                        broadcaster.sendBroadcast(playlistExpandedIntent);
                    }

                    // Runs after the expanded broadcast, so the status moves on from EXPANDED to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (savePlaylistAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (SAVE_ACTION.equals(action)) {
            // Saves the shared current playlist; if none is set, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(FILENAME_EXTRA);
            savePlaylist(currentPlaylist, filename);
        } else if (CANCEL_ACTION.equals(action)) {
            // Do nothing
        }
    }
}
