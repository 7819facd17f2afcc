/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * action intent at a time, and reports each outcome with local broadcasts. Each status change goes
 * to a volatile field and to private shared preferences, so the static status queries can read it
 * from any context. The playlist being worked on sits in a static field: a successful LOAD or
 * EXPAND replaces it, and EXPAND and SAVE read it, so EXPAND fails unless a playlist was loaded or
 * set first. A CANCEL intent is handled in onStartCommand on the main thread, where it flags the
 * loader and expander that onHandleIntent may still be running.
 */
package com.FenteNor;

import static com.FenteNor.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1620107015_dc4dd15328_PlaylistManager extends IntentService {
    /**
     * Prefix for every action string below, which is built by concatenation, for example
     * getPrefix() + "action.LOAD"; the extras use a separate fixed prefix instead.
     */
    public static String getPrefix() {
        return "com.Demo_Studio_Music.Audioplayer_1620107015_dc4dd15328.PlaylistManager.";
    }

    /**
     * Builds an explicit LOAD intent for this service. The max age of 0 turns off the age check in
     * loadPlaylist (maxKeepAge <= 0), unlike the 24-hour default used when the extra is absent.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1620107015_dc4dd15328_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Reads the status last written by setStatus and returns UNKNOWN when none is stored; the
     * stored string must be a PlaylistStatus name, because valueOf throws IllegalArgumentException
     * otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCE_LABEL, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFERENCE_NAME)) {
            // Reinflate the last status saved in the shared preferences
            result = PlaylistStatus.valueOf(prefs.getString(PREFERENCE_NAME, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so during an expansion both
     * queries return true.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);

        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);

        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Shared by all callers and instances: LOAD and EXPAND replace it on success and
     * setCurrentPlaylist replaces it directly, while EXPAND and SAVE take their input from it.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * Written by onStartCommand on the main thread and read on the worker thread, so volatile
     * makes the change visible there.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last setStatus value, which the broadcasts copy into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    /**
     * The most recent workers, kept in fields so that cancel requests and onDestroy on another
     * thread can reach the one in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1620107015_dc4dd15328_PlaylistManager() {
        super("Audioplayer_1620107015_dc4dd15328_PlaylistManager");
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Attempt to cancel the workers before we leave

        if (status != SAVING && loader != null) {
            // Reached only when the status is not SAVING, so a save in progress is not flagged
            // here; an active loader is cancelled by setting its state field directly.
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled only while it is started or running.
        if (expander != null) {
            if (expander.isStarted() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD: loadPlaylist sets the detailed status, then exactly one of the loaded,
            // not-loaded or error broadcasts is sent.
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, applied only when the extra is missing;
                // createLoadIntent always sends 0.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // Default to 24 hours

                // A missing or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // Cancellation is checked before the result, so a cancel wins even if a
                    // playlist came back; an expander left from an earlier EXPAND on this instance
                    // also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        this.broadcastError(filename, null);

                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(ACTION_LOCAL_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;

                            // Save information that will let everyone else know what playlist was loaded
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // No playlist and no cancel: EXTRA_STATUS carries the reason loadPlaylist
                        // recorded, such as STALE or NOT_FOUND.
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(ACTION_LOCAL_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                } else {
                    setStatus(ERROR_LOADING);
                    this.broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND: builds a full playlist from the current one plus four string-array
                // resources named in the extras.
                setStatus(EXPANDING);

                Playlist playlist = null;

                // A local copy, so a later change to the shared field during expansion does not
                // alter which playlist is expanded.
                Playlist intermediate = currentPlaylist;

                // Nothing to expand without a loaded playlist
                if (intermediate == null) {
                    setStatus(ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }

                String currentId = null;

                int filesResourceId = 0;
                int titlesResourceId = 0;
                int descriptionsResourceId = 0;
                int trackTypesResourceId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                if (intermediate != null) {
                    currentId = intermediate.id;

                    // Missing resource ids default to 0.
                    filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is requested only with the flag set and a filename that is not empty;
                    // a null filename gets past this check, and savePlaylist then reports
                    // ERROR_SAVING.
                    saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                // If the work was cancelled, report it
                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    this.broadcastError(null, intermediate.id);
                    return;
                } else {
                    if (intermediate != null) {
                        Resources res = getResources();
    
                        if (res != null) {
                            this.expander = new Playlist.PlaylistExpander(intermediate.id, intermediate.name);
    
                            if (expander != null) {
                                // Each of the four ids must name a string array; getStringArray
                                // throws Resources.NotFoundException for an id such as 0 that
                                // names no resource.
                                String[] files = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                
                                // The metadata is copied from the current playlist, so the
                                // expanded playlist keeps its type, author, description and
                                // artwork.
                                expander.playlistType = intermediate.playlistType;
                                expander.author = intermediate.author;
                                expander.description = intermediate.description;
                                expander.artwork = intermediate.artwork;
    
                                playlist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }
                }

                // Cancellation during expand is checked before the result is used, so a cancelled
                // expansion is reported even when a playlist came back.
                if (expander != null && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    this.broadcastError(null, currentId);

                } else {
                    if (playlist != null) {
                        // The status becomes EXPANDED before the audio service is told and before
                        // the broadcast.
                        setStatus(EXPANDED);
                        // The service is given the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(ACTION_LOCAL_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // As with LOAD, the shared playlist is replaced before the broadcast
                            // goes out.
                            currentPlaylist = playlist;

                            // Save information that will let everyone else know what playlist was expanded
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs after the expanded broadcast; savePlaylist sets its own status
                        // (SAVING, then SAVED or ERROR_SAVING) and sends its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                        
                    } else {
                        setStatus(ERROR_EXPANDING);
                        this.broadcastError(null, currentId);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes the shared current playlist; if it or the filename is null or the
                // filename is empty, savePlaylist reports ERROR_SAVING.
                setStatus(SAVING);

                Playlist intermediate = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(intermediate, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Already handled in onStartCommand()
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when an intent arrives, before it is queued, so CANCEL can act
        // while an earlier intent is still being handled.
        if (intent != null) {
            final String action = intent.getAction();

            // After flagging the workers and calling stopSelf, the CANCEL intent is still passed
            // to super and queued, so it later reaches the empty branch in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the field and the preference in step; getStatus reads only the preference.
     */
    private void setStatus(final PlaylistStatus stat) {
        status = stat;

        saveStatus(PREFERENCE_NAME, stat);
    }

    /**
     * commit writes synchronously, so the new status is already stored when setStatus returns.
     */
    private void saveStatus(final String preferenceName, final PlaylistStatus stat) {
        SharedPreferences prefs = getSharedPreferences(Audioplayer_1620107015_dc4dd15328_PlaylistManager.PREFERENCE_LABEL, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(preferenceName, stat.name());

                editor.commit();
            }
        }
    }

    /**
     * Carries the status current at the moment it is sent; the filename and id extras are added
     * only when they are not null.
     */
    private void broadcastError(final String filename, final String id) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ACTION_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ACTION_LOCAL_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // Loads the playlist from the file, rejecting it when it is older than maxKeepAge (no limit when not positive)
    private Playlist loadPlaylist(String filename, long maxKeepAge) {
        Playlist result = null;

        // A new loader for each load replaces the field, so a cancel reaches this one.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            final Playlist.PlaylistLoader pl = loader;

            try {
                // The time is taken before loading, so the time spent reading the file does not
                // add to the measured age.
                final long mountTime = System.currentTimeMillis();

                pl.load(this, filename);

                // A cancel without a failure leaves the status as LOADING; onHandleIntent then
                // sees loader.isCancelled and sets CANCELLED_LOADING.
                if (pl.isCancelled() || pl.hasFailed()) {
                    // The loading was cancelled or failed; a cancel is reported by the caller
                    if (pl.hasFailed()) {
                        setStatus(ERROR_LOADING);
                    }
                } else {
                    // Example: now 100,000 and creationTime 40,000 give an age of 60,000 ms,
                    // accepted under the 86,400,000 default; a creation time later than now gives
                    // a negative age, which is STALE unless maxKeepAge <= 0.
                    final long age = mountTime - pl.creationTime;

                    if (maxKeepAge <= 0 || (age >= 0 && age <= maxKeepAge)) {
                        // The age is acceptable
                        result = pl.toPlaylist(this);

                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        // The file is too old
                        setStatus(STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND and not ERROR_LOADING.
                setStatus(NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();

                setStatus(ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Bad input is reported without creating a loader.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            this.broadcastError(filename, null);

        } else {
            setStatus(SAVING);

            // The loader wraps the playlist to be written and replaces the field, so onDestroy and
            // cancel can reach it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                final Playlist.PlaylistLoader pl = loader;

                try {
                    pl.save(this, filename);
    
                    // SAVED is set only after save returns without throwing.
                    setStatus(SAVED);
    
                    broadcastSaved(filename);
    
                } catch (IOException e) {
                    e.printStackTrace();
    
                    setStatus(ERROR_SAVING);
                    this.broadcastError(filename, null);
                }

            } else {
                setStatus(ERROR_SAVING);
                this.broadcastError(filename, null);
            }
        }
    }

    /**
     * The preferences file and key that saveStatus writes and getStatus reads.
     */
    private static final String PREFERENCE_LABEL = "com.Demo_Studio_Music.Audioplayer_1620107015_dc4dd15328.PlaylistManager";
    private static final String PREFERENCE_NAME = "STATUS";

    /**
     * These fields call getPrefix, a method that returns a literal, so it works even though the
     * fields are declared after the code that uses them.
     */
    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    private static final String ACTION_LOCAL_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    private static final String ACTION_LOCAL_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_LOCAL_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_LOCAL_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    private static final String ACTION_PLAYLIST_ERROR = getPrefix() + "broadcast.ERROR";
    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";

    /**
     * Senders and receivers must use these exact keys; they do not share the getPrefix prefix of
     * the action strings.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Demo_Studio_Music.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.Demo_Studio_Music.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.Demo_Studio_Music.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Demo_Studio_Music.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.Demo_Studio_Music.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Demo_Studio_Music.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.Demo_Studio_Music.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.Demo_Studio_Music.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Demo_Studio_Music.PlaylistManager.extra.TRACK_TYPES_RES_ID";
}
