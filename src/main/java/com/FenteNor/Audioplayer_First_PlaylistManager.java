/*
 * Runs playlist jobs one at a time on a background worker: it loads a playlist file and checks it
 * against a maximum age, expands the last playlist with tracks from string-array resources, and
 * saves a playlist to a file. Each job moves through PlaylistStatus values via setStatus, which
 * keeps the value both in a field and in shared preferences, so the static readStatus and the
 * isLoading-style checks can see it from any context. Results leave as local broadcasts whose
 * actions begin with BROADCAST_PREFIX. Each playlist that is loaded or expanded becomes the static
 * lastPlaylist, which expand and save then work on. A cancel intent is acted on in onStartCommand,
 * ahead of the queue, so it can stop a job that is already running.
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

public class Audioplayer_First_PlaylistManager extends IntentService
{

    /**
     * Prefix shared by the intent actions and, through BROADCAST_PREFIX, by the broadcast actions;
     * getActionPrefix exposes it.
     */
    static private final String ACTION_PREFIX       = "com.ExampleLabs_Aghani_Elissa_Khoury.Audioplayer_1620107615_a10630c3c5.PlaylistManager.";

    static public final String BROADCAST_PREFIX     = ACTION_PREFIX + "broadcast.";

    static public final String ACTION_CANCEL_ALL    = ACTION_PREFIX + "action.CANCEL";
    static private final String ACTION_EXPAND       = ACTION_PREFIX + "action.EXPAND";
    static private final String ACTION_LOAD         = ACTION_PREFIX + "action.LOAD";
    static private final String ACTION_SAVE         = ACTION_PREFIX + "action.SAVE";

    static private final String EXTRA_PREFIX        = "com.ExampleLabs_Aghani_Elissa_Khoury.";
    static private final String NEW_EXTRA_PREFIX    = EXTRA_PREFIX + "PlaylistManager.";

    static private final String EXTRA_FILE_NAME             = NEW_EXTRA_PREFIX + "extra.FILENAME";

    static private final String EXTRA_STATUS                = NEW_EXTRA_PREFIX + "extra.STATUS";

    static private final String EXTRA_PLAYLIST_ID           = NEW_EXTRA_PREFIX + "extra.PLAYLIST_ID";

    static private final String EXTRA_FILES_RES_ID          = NEW_EXTRA_PREFIX + "extra.FILES_RES_ID";
    static private final String EXTRA_TITLES_RES_ID         = NEW_EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static private final String EXTRA_DESCRIPTIONS_RES_ID   = NEW_EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static private final String EXTRA_TRACK_TYPES_RES_ID    = NEW_EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * Allowed age of the playlist file in milliseconds. A value of 0 or less turns the age check
     * off, and a missing extra means one day.
     */
    static private final String EXTRA_MAX_AGE_MS            = NEW_EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * When true, the expanded playlist is also saved under the name in EXTRA_FILE_NAME.
     */
    static private final String EXTRA_SAVE                  = NEW_EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that holds the current status under SHARED_PREFERENCES_KEY as an enum
     * constant name.
     */
    static public final String SHARED_PREFERENCES_NAME = "com.ExampleLabs_Aghani_Elissa_Khoury.Audioplayer_1620107615_a10630c3c5.PlaylistManager";
    static private final String SHARED_PREFERENCES_KEY  = "STATUS";

    /**
     * Last playlist loaded, expanded or set through setLastPlaylist. It is static, so it outlives
     * a single service instance, and it is the input of expand and save.
     */
    static private Playlist lastPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while the worker thread
     * replaces and uses these objects.
     */
    private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistExpander builder;
    private LocalBroadcastManager broadcaster;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and checked by the load and expand paths between their steps.
     */
    private volatile boolean cancelled;

    static Intent createLoadIntent(Context context, String playlist)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_First_PlaylistManager.class);

        intent.putExtra(EXTRA_FILE_NAME, playlist);
        // A max age of 0 skips the freshness check, so a file of any age loads.
        intent.putExtra(EXTRA_MAX_AGE_MS, 0L);

        return intent;
    }

    static public String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    static Playlist getLastPlaylist()
    {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        // EXPANDING counts as loading here, and in isSaving it counts as saving too.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static void setLastPlaylist(Playlist playlist)
    {
        lastPlaylist = playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // A missing preferences object or key yields UNKNOWN. A stored value is turned back with
        // valueOf, so it has to be a constant name as written by putStatus.
        if ((sharedPreferences != null) && sharedPreferences.contains(SHARED_PREFERENCES_KEY))
        {
            String value = sharedPreferences.getString(SHARED_PREFERENCES_KEY, PlaylistStatus.UNKNOWN.name());

            result = PlaylistStatus.valueOf(value);
        }

        return result;
    }

    public Audioplayer_First_PlaylistManager()
    {
        // The name labels the worker thread.
        super("Audioplayer_1620107615_a10630c3c5_PlaylistManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // IntentService hands intents to a single worker in order, so a cancel queued behind a
        // running job would arrive too late. It is handled here on the main thread instead: the
        // loader is marked cancelled and the expander is cancelled mid-run.
        if ((intent != null) && ACTION_CANCEL_ALL.equals(intent.getAction()))
        {
            cancelled = true;

            if (store != null)
            {
                store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (builder != null)
            {
                builder.cancel();
            }

            stopSelf();
        }

        // The cancel intent is still passed on and reaches onHandleIntent, which does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // When the service is destroyed, a loader in use for a save is left alone, so a save in
        // progress is not marked cancelled; a load in progress is.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isLoading() || store.isSaving()))
        {
            store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((builder != null) && (builder.isRunning() || builder.isStarted()))
        {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILE_NAME);
                // Without this extra, files older than a day are treated as stale.
                final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MS, DateUtils.DAY_IN_MILLIS);
                final Playlist playlist;

                // A missing or empty name fails at once with ERROR_LOADING.
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMS);

                // Checked after the read so that a cancel arriving during loadPlaylist reports
                // CANCELLED_LOADING instead of a result.
                if (cancelled || ((store != null) && store.isCancelled()) || ((builder != null) && builder.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {
                    broadcastLoaded(playlist, filename);
                }
                else
                {
                    // A null playlist means the file was stale, not found or failed to read. The
                    // broadcast carries the status set by loadPlaylist, so receivers can tell
                    // which.
                    broadcastNotLoaded(filename);
                }
            }
            else
                if (ACTION_EXPAND.equals(action))
                {
                    setStatus(PlaylistStatus.EXPANDING);

                    // Expansion builds on the last loaded or expanded playlist, so a load or a
                    // setLastPlaylist call has to come first.
                    Playlist base = lastPlaylist;

                    if (base == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                        return;
                    }

                    // Kept apart from base so that error broadcasts after the build can still name
                    // the playlist.
                    String basePlaylistID = base.id;

                    // A missing resource id defaults to 0.
                    int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String expandedFilename = intent.getStringExtra(EXTRA_FILE_NAME);
                    // A null name passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save = (!"".equals(expandedFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE, false));
                    String[] filenames, titles, descs, typeCodes;
                    Resources resources;
                    Playlist expandedPlaylist = null;

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.id);
                        return;
                    }
                    else
                    {
                        resources = getResources();

                        if (resources != null)
                        {
                            builder = new Playlist.PlaylistExpander(base.id, base.name);

                            if (builder != null)
                            {
                                filenames = resources.getStringArray(fileResId);
                                titles = resources.getStringArray(titleResId);
                                descs = resources.getStringArray(descResId);
                                typeCodes = resources.getStringArray(typeResId);

                                builder.author = base.author;
                                builder.description = base.description;
                                builder.artwork = base.artwork;
                                builder.copyright = base.copyright;

                                expandedPlaylist = builder.expand(filenames, titles, descs, typeCodes).toPlaylist();
                            }
                        }
                    }

                    // A cancel from onStartCommand during the expansion ends here with no result.
                    if ((builder != null) && builder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistID);
                        return;
                    }

                    if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The audio service is told before the broadcast. broadcastExpanded also
                        // makes the result lastPlaylist, and the save, if asked for, comes last,
                        // after receivers already know of the expansion.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        broadcastExpanded(expandedPlaylist);

                        if (save)
                        {
                            savePlaylist(expandedPlaylist, expandedFilename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, basePlaylistID);
                    }
                }
                else
                    if (ACTION_SAVE.equals(action))
                    {
                        setStatus(PlaylistStatus.SAVING);

                        // Saves whatever lastPlaylist holds at this moment; a null playlist or
                        // name ends with ERROR_SAVING.
                        savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILE_NAME));
                    }
                    else
                        if (ACTION_CANCEL_ALL.equals(action))
                        {
                            // cancelling is handled in onStartCommand
                        }
        }
    }

    /**
     * Returns a playlist only when the file is fresh enough. Otherwise it returns null and sets
     * STALE, NOT_FOUND or ERROR_LOADING. A failed read also sets ERROR_LOADING; a cancelled read
     * returns null and leaves the status as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS)
    {
        Playlist result = null;

        store = new Playlist.PlaylistLoader();

        if (store != null)
        {
            try
            {
                final long now = System.currentTimeMillis();
                final long age;

                store.load(this, filename);

                if (store.isCancelled() || store.hasFailed())
                {
                    if (store.hasFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return result;
                }

                // Example: with maxAgeMS at 86,400,000 (one day) and a file created two days ago,
                // age is 172,800,000, so the status becomes STALE and null is returned. A creation
                // time in the future gives a negative age and is stale too.
                age = (now - store.creationTime);

                if ((maxAgeMS > 0) && ((age < 0) || (age > maxAgeMS)))
                {
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    result = store.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // Only fresh loads reach the audio service.
                    AudioService.onPlaylistLoaded(result);
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist == null) ||
                (filename == null) ||
                "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set again here because expand calls this method directly while the status is
        // EXPANDED.
        setStatus(PlaylistStatus.SAVING);

        // The loader is built around the playlist and replaces any loader from an earlier load, so
        // a later cancel or onDestroy acts on this save.
        store = new Playlist.PlaylistLoader(playlist);

        if (store != null)
        {
            try
            {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            }
            catch (IOException e)
            {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        // Both copies are updated: the field feeds the status extra of the broadcasts, and the
        // preferences feed readStatus.
        putStatus(SHARED_PREFERENCES_KEY, newStatus);
    }

    private void putStatus(String key, PlaylistStatus newStatus)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (sharedPreferences == null)
        {
            // Without preferences or an editor, only the field is updated.
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (editor == null)
        {
            return;
        }

        editor.putString(key, newStatus.name());
        // commit writes synchronously, so the stored status is in place before the next step or
        // broadcast.
        editor.commit();
    }

    private void broadcastLoaded(Playlist playlist, String filename)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();

            intent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Every successful load replaces lastPlaylist here, before receivers are told.
            lastPlaylist = playlist;

            intent.putExtra(EXTRA_FILE_NAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            // Local broadcasts reach only receivers registered in this process.
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILE_NAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE_NAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PREFIX + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status holds the value set just before the call, which tells receivers which step
        // failed.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILE_NAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();

            intent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            lastPlaylist = playlist;

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcaster.sendBroadcast(intent);
        }
    }

}
