/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, and the static query methods read those
 * preferences so other components can poll progress without a service instance. A loaded or
 * expanded playlist is kept in a static field. EXPAND and SAVE work on whatever that field holds,
 * so a LOAD or setCurrentPlaylist must come first. Cancel intents skip the queue in onStartCommand
 * and flag the active loader or expander.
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

public class Audioplayer_1620105687_8d75dafce4_PlaylistManager extends IntentService
{
    /**
     * Last status this instance set; setStatus mirrors it to preferences, and it is sent as the
     * STATUS extra in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from the main thread by a CANCEL intent and never cleared here, so once set, every later
     * LOAD or EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives the service instance. It is set by broadcastLoaded,
     * broadcastExpanded and setCurrentPlaylist, and read as the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark the active
     * loader or expander cancelled while the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a cache of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.action.LOAD", null, context, Audioplayer_1620105687_8d75dafce4_PlaylistManager.class);
        intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when stale, cancelled, failed or not found. A cancelled load sets no status, so
     * the caller's LOADING stays until it decides; a failed load sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        this.loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = this.loader;
        Playlist playlist = null;
        if (currentLoader != null)
        {
            PlaylistStatus errorStatus;
            try
            {
                // The time is taken before the load. Example: with maxAge one day (86,400,000 ms)
                // and a cache created two days earlier, the age is 172,800,000, which is greater
                // than maxAge, so the status becomes STALE and null is returned.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
                {
                    long age = now - this.loader.creationTime;
                    // With a positive maxAge, a cache that is too old or dated in the future counts as stale
                    if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // AudioService is told about the playlist before onHandleIntent broadcasts it.
                    playlist = this.loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (this.loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException e)
            {
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(errorStatus);
        }
        return playlist;
    }

    /**
     * Reads the status last persisted by setStatus and gives UNKNOWN when nothing is stored;
     * Enum.valueOf throws if the stored text is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS")))
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    public static String getPrefsName()
    {
        return "com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Reports only through status and broadcasts. Success gives SAVED and PLAYLIST_SAVED. A null
     * playlist, a null or empty filename, or an IOException from save gives ERROR_SAVING and
     * ERROR.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any previous loader, so a CANCEL that arrives during the save reaches this
            // one; onDestroy, however, does not mark it cancelled while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null)
                return;
            try
            {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Both writes are needed: the field feeds this instance's broadcasts and onDestroy, while the
     * preference is what the static query methods read.
     */
    private void setStatus(PlaylistStatus playlistStatus)
    {
        this.status = playlistStatus;
        storeStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus playlistStatus)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously on the worker thread, so the stored status is on
                // disk before the broadcast that follows goes out.
                editor.commit();
            }
        }
    }

    private void broadcastLoaded(Playlist playlist, String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        // The static playlist is replaced before sending, so a receiver calling getCurrentPlaylist
        // sees the one named by PLAYLIST_ID.
        currentPlaylist = playlist;
        intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
        if (playlist != null)
            intent.putExtra("com.FenteNor.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        // STATUS tells why nothing was loaded, for example STALE, NOT_FOUND or ERROR_LOADING as
        // set by loadPlaylist.
        intent.putExtra("com.FenteNor.PlaylistManager.extra.STATUS", this.status.name());
        intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = playlist;
        if (playlist != null)
            intent.putExtra("com.FenteNor.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and playlist ID are optional and left out when null; receivers learn which step
     * failed from the STATUS extra.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.FenteNor.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.FenteNor.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.LOADING)
            return true;
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.SAVING)
            return true;
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1620105687_8d75dafce4_PlaylistManager()
    {
        super("Audioplayer_1620105687_8d75dafce4_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Runs on the main thread. While the status is SAVING, the loader is not marked cancelled;
        // otherwise a loading or saving loader and a running or started expander are cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving())))
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isStarted())))
            this.expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService calls this on a single worker thread, one intent at a time, so LOAD,
        // EXPAND and SAVE never overlap within an instance.
        boolean saveAfterExpanding = false;
        if (intent == null)
            return;
        String action = intent.getAction();
        if ("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.FenteNor.PlaylistManager.extra.FILENAME");
            // If the extra is missing, the limit is one day; createLoadIntent sends 0 to accept
            // any age.
            long maxAge = intent.getLongExtra("com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            if ((filename == null) || ("".equals(filename)))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Checked after the load because a CANCEL sets these flags from the main thread while
            // loadPlaylist runs; a cancel wins over any result, even a loaded playlist.
            if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null)
            {
                broadcastLoaded(playlist, filename);
                return;
            }
            broadcastNotLoaded(filename);
            return;
        }
        if ("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            // Each of the four IDs must name a string-array resource; 0 is never a valid resource
            // ID, so with the default getStringArray throws Resources.NotFoundException.
            int filesResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.FenteNor.PlaylistManager.extra.FILENAME");
            // A null filename still passes this test, because equals with null is false;
            // savePlaylist then rejects it with ERROR_SAVING.
            if ((!"".equals(filename)) && (intent.getBooleanExtra("com.FenteNor.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
                saveAfterExpanding = true;
            Playlist expandedPlaylist = null;
            if (this.cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            else if (playlist != null)
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander != null)
                    {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander playlistExpander = this.expander;
                        playlistExpander.description = playlist.description;
                        playlistExpander.author = playlist.author;
                        playlistExpander.category = playlist.category;
                        playlistExpander.artwork = playlist.artwork;
                        // ID and name go to the constructor, and the other four metadata fields
                        // are set before expand runs on the four resource arrays.
                        expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                    }
                }
            }
            // If onStartCommand cancelled the expander during expand, the result is
            // CANCELLED_EXPANDING even when a playlist came back.
            if ((this.expander != null) && (this.expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is notified before the broadcast. If a save follows and fails, it
                // sends its own ERROR after EXPANDED has already gone out.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null)
                    broadcastExpanded(expandedPlaylist);
                if (saveAfterExpanding)
                {
                    savePlaylist(expandedPlaylist, filename);
                    return;
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }
        if ("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.action.SAVE".equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra("com.FenteNor.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename);
            return;
        }
        "com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.action.CANCEL".equals(action);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Cancel requests are handled here, before they would wait in the work queue
        if ((intent != null) && ("com.FenteNor.Audioplayer_1620105687_8d75dafce4.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            // Runs on the main thread while the worker may be busy, which is why the flag, loader
            // and expander are marked directly.
            this.cancelled = true;
            if (this.loader != null)
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            // stopSelf stops the service, so onDestroy runs and cancels any loader or expander
            // still active.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
