/*
 * Runs playlist work one request at a time on an IntentService worker thread. LOAD reads a
 * playlist file and checks its age, EXPAND builds a new playlist from four string-array resources
 * using the current playlist's id and metadata, and SAVE writes the current playlist to a file.
 * Each step records its progress through setStatus, which keeps the status in a volatile field and
 * also commits it to SharedPreferences, so other components can poll it through readStatus and the
 * is... helpers without binding. Results go out as local broadcasts whose action is one of the
 * CATEGORY_ constants, and the last loaded or expanded playlist sits in a static field shared with
 * callers. A CANCEL intent is caught in onStartCommand on the main thread, so it can flag a
 * running loader or expander before the queued work finishes.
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

public class Audioplayer_1620106401_8e1cddfc98_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.FenteNor.Audioplayer_1620106401_8e1cddfc98.PlaylistManager.";

    static final String EXTRA_PREFIX = "com.FenteNor.PlaylistManager.extra.";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Error broadcasts carry EXTRA_STATUS and, when known, EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
     */
    public static final String CATEGORY_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String CATEGORY_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    public static final String CATEGORY_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String CATEGORY_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String CATEGORY_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * Read as a long; a value of 0 or less turns the age check off, and when the extra is absent
     * LOAD uses one day.
     */
    static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * The status is stored in this preferences file under PREF_STATUS as the enum constant's name.
     */
    public static final String SHARED_PREFS_NAME = "com.FenteNor.Audioplayer_1620106401_8e1cddfc98.PlaylistManager";

    public static final String PREF_STATUS = "STATUS";

    /**
     * Mirror of the persisted status; broadcastError and the NOT_LOADED broadcast read their
     * EXTRA_STATUS from this field.
     */
    private volatile PlaylistStatus status;

    /**
     * Volatile because the worker thread replaces it while onStartCommand and onDestroy, on the
     * main thread, may cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Static, so it outlives a service instance; LOAD and EXPAND replace it, and EXPAND and SAVE
     * read it.
     */
    private static Playlist currentPlaylist;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    public Audioplayer_1620106401_8e1cddfc98_PlaylistManager() {
        // The name is given to the IntentService worker thread. The starting UNKNOWN status is not
        // written to preferences, so readStatus keeps returning the previous instance's stored
        // value until the first setStatus.
        super("Audioplayer_1620106401_8e1cddfc98_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1620106401_8e1cddfc98_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so a load built here
        // accepts a file of any age.
        i.putExtra(EXTRA_MAX_AGE, 0L);
        return i;
    }

    /**
     * Returns null when the file is missing, unreadable or stale, or when the loader was cancelled
     * or failed. A failed loader sets ERROR_LOADING; after a cancel the status is left as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus stat;
            try {
                // The time is taken before reading, so the time spent loading does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() &&
                        !loader.hasFailed()) {
                    // Example: with the default max age of 86,400,000 ms and a file created 25
                    // hours earlier, playlistAge is 90,000,000, so the status becomes STALE and
                    // null is returned; a creation time in the future gives a negative age and is
                    // treated as stale too.
                    long playlistAge = now - loader.creationTime;
                    if (maxAgeMillisecs > 0 &&
                            (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // checks for a cancel or broadcasts anything.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                stat = PlaylistStatus.NOT_FOUND;
                setStatus(stat);
            } catch (final IOException e) {
                e.printStackTrace();
                stat = PlaylistStatus.ERROR_LOADING;
                setStatus(stat);
            }
        }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null &&
                prefs.contains(PREF_STATUS)) {
            String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name; with no stored key, UNKNOWN is returned.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null &&
                filename != null &&
                !"".equals(filename)) {
            // Marked SAVING before the write so onDestroy leaves the save loader alone and
            // isSavingOrExpanding reports it.
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds a loader wrapping this playlist, so a CANCEL during the
            // write flags this one.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException from save; the
        // error broadcast then carries ERROR_SAVING.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes synchronously, so the stored status is in place before the broadcasts that
        // callers send next.
        writeStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction(CATEGORY_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(CATEGORY_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must set the status first, since EXTRA_STATUS is read from the field here.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading too.
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager; Android runs onCreate before any intent
        // reaches onStartCommand, so it is set by then.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is not marked cancelled on destroy, so a write in progress is
        // left to finish; other loader work and a started or running expander are cancelled.
        if (status != PlaylistStatus.SAVING
                && loader != null) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isStarted() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String filename;
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first so isLoading reports true throughout, including when
                // the filename check below fails.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra means a one-day limit: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);
                if (filename == null ||
                        "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // A cancel wins even if a playlist was loaded, and the expander check also picks
                // up a cancel of an earlier EXPAND on this instance.
                if (cancelled ||
                        (loader != null &&
                                loader.isCancelled()) ||
                        (expander != null &&
                                expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.CATEGORY_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the shared current playlist, which EXPAND
                        // and SAVE then use.
                        currentPlaylist = playlist;
                        i.putExtra(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.EXTRA_FILENAME, filename);
                        i.putExtra(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(i);
                    }
                } else {
                    // EXTRA_STATUS tells listeners why nothing loaded, for example STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    Intent i = new Intent();
                    i.setAction(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.CATEGORY_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.EXTRA_STATUS, status.name());
                    i.putExtra(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist;
                // without one it reports ERROR_EXPANDING with neither filename nor id.
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept before expansion so error broadcasts name the playlist that was being
                // expanded.
                String playlistId = current.id;
                // Each resource id must name a string array; a missing extra reads as 0.
                int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename turns saving off here; a null filename with the flag set
                // still reaches savePlaylist, which then reports ERROR_SAVING.
                boolean saveAfter = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist playlist = null;
                if (cancelled) {
                    // reported here once; nothing else runs for this request
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander takes the current id and title; description, artwork,
                        // author and genre are copied across before expand runs.
                        expander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesRes);
                            String[] titles = res.getStringArray(titlesRes);
                            String[] descriptions = res.getStringArray(descriptionsRes);
                            String[] trackTypes = res.getStringArray(trackTypesRes);
                            Playlist.PlaylistExpander expansion = expander;
                            expansion.description = current.description;
                            expansion.artwork = current.artwork;
                            expansion.author = current.author;
                            expansion.genre = current.genre;
                            playlist = expansion.expand(files, titles, descriptions, trackTypes).toPlaylist();
                        }
                    }
                }
                // A CANCEL that arrived while expand ran is reported instead of the result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    // Order matters: EXPANDED is recorded, AudioService and the broadcast get the
                    // new playlist, and only then can the save move the status to SAVING and then
                    // SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.CATEGORY_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        i.putExtra(Audioplayer_1620106401_8e1cddfc98_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(i);
                    }
                    if (saveAfter) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The save uses whichever playlist is current when this intent runs, which may be
                // null.
                Playlist pl = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // This runs on the main thread at once, while onHandleIntent may still be busy
                // with an earlier request; the CANCEL intent itself is then queued and does
                // nothing there. stopSelf ends the service, which runs onDestroy.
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
        return super.onStartCommand(intent, flags, startId);
    }
}
