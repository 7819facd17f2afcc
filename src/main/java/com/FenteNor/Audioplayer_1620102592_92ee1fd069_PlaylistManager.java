/*
 * Runs playlist load, save and expand jobs one at a time on the IntentService worker thread, and
 * the intent's action picks the job. Each job records its progress as a PlaylistStatus in a
 * volatile field and in a private SharedPreferences file, so the static helpers such as isLoading
 * can answer from any context without reaching the service. Results and failures go out as local
 * broadcasts carrying the filename, playlist id or status name. The playlist last loaded or
 * expanded sits in a static field that save and expand jobs read, so they need one set there
 * first, by a load or by setLoadedPlaylist. A cancel intent is caught in onStartCommand on the
 * main thread, which flags the running loader or expander at once.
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

public class Audioplayer_1620102592_92ee1fd069_PlaylistManager extends IntentService
{

  /**
   * Preferences file that holds only the last status; readStatus opens the same file from any
   * context.
   */
  private static final String PLAYLIST_MANAGER_PREF_FILENAME
          = "com.FenteNor.Audioplayer_1620102592_92ee1fd069.PlaylistManager";

  private static final String PACKAGE_ACTION_PREFIX
          = "com.FenteNor.Audioplayer_1620102592_92ee1fd069.PlaylistManager.";
  private static final String PACKAGE_EXTRA_PREFIX = "com.FenteNor.PlaylistManager.extra.";
  private static final String PACKAGE_BROADCAST_PREFIX
          = "com.FenteNor.Audioplayer_1620102592_92ee1fd069.PlaylistManager.broadcast.";

  private static final String ACTION_LOAD = PACKAGE_ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = PACKAGE_ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_EXPAND = PACKAGE_ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_CANCEL = PACKAGE_ACTION_PREFIX + "action.CANCEL";

  /**
   * Package-visible, unlike the other extras, so other classes in the package can read the id that
   * loaded, expanded and error broadcasts carry.
   */
  static final String EXTRA_PLAYLIST_ID = PACKAGE_EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_FILENAME = PACKAGE_EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_STATUS = PACKAGE_EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = PACKAGE_EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = PACKAGE_EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = PACKAGE_BROADCAST_PREFIX + "ERROR";

  private static final String STATUS_SHAREDPREF_KEY = "STATUS";

  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int; used only when a load
   * intent omits the max-age extra.
   */
  private static final int MAX_PLAYLIST_AGE_MILLISECS = 1000 /* millis */ * 60 /* secs */ * 60 /* mins */
          * 24 /* hours */;

  /**
   * Volatile because onStartCommand and onDestroy read these on the main thread to cancel the job
   * the worker thread is running.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  
  /**
   * Static, so the playlist outlives this service instance and is shared by every job and by
   * callers of getLoadedPlaylist.
   */
  private static Playlist loadedPlaylist = null;
  
  /**
   * Mirrors the value last written to preferences; setStatus keeps the two in step.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel intent and never reset in this class, so it stays true for the rest of
   * this instance.
   */
  private volatile boolean cancelled;
  
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1620102592_92ee1fd069_PlaylistManager()
  {
    // The name is given to the worker thread IntentService creates.
    super("Audioplayer_1620102592_92ee1fd069_PlaylistManager");
  }
  
  private void saveStatus(final String key, final PlaylistStatus status)
  {
    // commit writes synchronously, so once setStatus returns, a readStatus from another component
    // already sees the new value.
    final SharedPreferences pref = getSharedPreferences(PLAYLIST_MANAGER_PREF_FILENAME, Context.MODE_PRIVATE);
    if (pref != null)
    {
      final SharedPreferences.Editor editor = pref.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  
  private void setStatus(final PlaylistStatus status)
  {
    this.status = status;
    saveStatus(STATUS_SHAREDPREF_KEY, status);
  }
  
  /**
   * Returns UNKNOWN when no status has been stored yet; otherwise turns the stored enum name back
   * into a PlaylistStatus.
   */
  static PlaylistStatus readStatus(final ContextWrapper cw)
  {
    PlaylistStatus s = PlaylistStatus.UNKNOWN;
    final SharedPreferences pref = cw.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILENAME, Context.MODE_PRIVATE);
    if (pref != null && pref.contains(STATUS_SHAREDPREF_KEY))
    {
      s = PlaylistStatus.valueOf(pref.getString(STATUS_SHAREDPREF_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return s;
  }
  
  /**
   * EXPANDING counts as loading here, and isSaving counts it as saving too, so both return true
   * while an expand runs.
   */
  static boolean isLoading(final ContextWrapper cw)
  {
    final PlaylistStatus s = readStatus(cw);
    return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
  }
  
  static boolean isExpanding(final ContextWrapper cw)
  {
    final PlaylistStatus s = readStatus(cw);
    return s == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSaving(final ContextWrapper cw)
  {
    final PlaylistStatus s = readStatus(cw);
    return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static void setLoadedPlaylist(final Playlist pl)
  {
    loadedPlaylist = pl;
  }
  
  /**
   * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
   * broadcast; otherwise the status goes SAVING, then SAVED with a saved broadcast, or
   * ERROR_SAVING if the write throws.
   */
  private void savePlaylist(final Playlist pl, final String filename)
  {
    if (pl == null || filename == null || "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Kept in the field so onDestroy and a cancel can reach the loader while it runs.
    loader = new Playlist.PlaylistLoader(pl);
    if (loader == null) return;
    try
    {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      sendSavedBroadcast(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
    }
  }

  /**
   * A maxAgeInMillisecs of zero or less turns off the staleness check. Returns null when the
   * playlist is stale, not found, fails with an I/O error, or the loader reports cancelled or
   * failed. A cancel leaves the status unchanged, and a failure sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(final String filename, long maxAgeInMillisecs)
  {
    loader = new Playlist.PlaylistLoader();
    if (loader == null) return null;

    try
    {
      // Taken before the load, so age is measured from when this job started.
      final long ts = System.currentTimeMillis();
      loader.load(this, filename);
      Playlist pl = null;
      if (!loader.isCancelled() && !loader.hasFailed())
      {
        // Example with the one-day default of 86,400,000 ms: a playlist created 90,000,000 ms
        // before ts is stale, and one created 1,000 ms after ts gives age -1,000 and is stale too.
        final long age = ts - loader.creationTime;
        // A playlist dated in the future or older than the allowed age is stale
        if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs))
        {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        pl = loader.toPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(pl);
      }
      else if (loader.hasFailed())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      // When the loader reports cancelled, pl stays null and the status stays LOADING;
      // onHandleIntent then turns that into CANCELLED_LOADING.
      return pl;
    }
    catch (FileNotFoundException fnfe)
    {
      // This catch must stay ahead of IOException, since FileNotFoundException is a subclass and a
      // missing file has its own status.
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return null;
  }

  /**
   * Builds the expanded playlist from four parallel string arrays in app resources, named by
   * resource ids in the intent, each id defaulting to 0 when absent.
   */
  private void expandPlaylist(final Intent intent)
  {
    setStatus(PlaylistStatus.EXPANDING);
    Playlist pl = getLoadedPlaylist();
    if (pl == null)
    {
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      sendErrorBroadcast(null, null);
      return;
    }
    final String playlistId = pl.id;
    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    final String filename = intent.getStringExtra(EXTRA_FILENAME);
    // An empty filename turns the save off; a null filename with the flag set still reaches
    // savePlaylist, which then reports ERROR_SAVING.
    final boolean saveAfterExpanding
            = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    Playlist expandedPlaylist = null;
    // Checked once before expanding; a cancel that lands during the expansion is caught afterwards
    // through expander.isCancelled.
    if (cancelled)
    {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      sendErrorBroadcast(null, pl.id);
      return;
    }
    else if (pl != null)
    {
      final Resources resources = getResources();
      if (resources != null)
      {
        expander = new Playlist.PlaylistExpander(pl.id, pl.name);
        if (expander != null)
        {
          final String[] urls = resources.getStringArray(filesResId);
          final String[] titles = resources.getStringArray(titlesResId);
          final String[] descriptions = resources.getStringArray(descriptionsResId);
          final String[] trackTypes = resources.getStringArray(trackTypesResId);
          expander.artwork = pl.artwork;
          expander.url = pl.url;
          expander.description = pl.description;
          expander.category = pl.category;

          expandedPlaylist = expander.expand(urls, titles, descriptions, trackTypes).toPlaylist();
        }
      }
    }

    // Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING even when
    // expand returned a playlist.
    if (expander != null && expander.isCancelled())
    {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      sendErrorBroadcast(null, playlistId);
      return;
    }
    if (expandedPlaylist != null)
    {
      setStatus(PlaylistStatus.EXPANDED);
      AudioService.onPlaylistExpanded(expandedPlaylist);
      if (expandedPlaylist != null)
      {
        // The expanded playlist replaces the loaded one before the broadcast is sent, so a
        // receiver that calls getLoadedPlaylist gets the new list.
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        setLoadedPlaylist(expandedPlaylist);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(broadcast);
      }

      // Runs after the expanded broadcast, moving the status from EXPANDED to SAVING and then
      // SAVED or ERROR_SAVING.
      if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
    }
    else
    {
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      sendErrorBroadcast(null, playlistId);
    }
  }

  /**
   * A max age of 0 turns the staleness check off, so a load from this intent accepts a playlist of
   * any age.
   */
  static Intent createLoadIntent(final Context context, final String pathname)
  {
    final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620102592_92ee1fd069_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, pathname);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();

    // Get local broadcast manager instance
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A job whose status is SAVING is left to finish; a load still running is marked cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
    {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isStarted() || expander.isRunning()))
    {
      expander.cancel();
    }

    super.onDestroy();
  }

  public static String getActionPrefix()
  {
    return PACKAGE_ACTION_PREFIX;
  }

  /**
   * Runs on the worker thread, one intent at a time; CANCEL and unknown actions do nothing here
   * because CANCEL was already handled in onStartCommand.
   */
  @Override
  protected void onHandleIntent(final Intent intent)
  {
    if (intent == null)
    {
      return;
    }
    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A missing extra falls back to one day, while createLoadIntent always passes 0.
      final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS);
      if (filename == null || "".equals(filename))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      final Playlist pl = loadPlaylist(filename, maxAge);
      // Checked after the load, so a cancel that landed meanwhile wins over any result, and pl is
      // then dropped instead of stored.
      if (cancelled || (loader != null && loader.isCancelled()) ||
              (expander != null && expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      if (pl != null)
      {
        if (pl != null)
        {
          final Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          setLoadedPlaylist(pl);
          broadcast.putExtra(EXTRA_FILENAME, filename);
          broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
          broadcastManager.sendBroadcast(broadcast);
        }
      }
      else
      {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why, such as STALE, NOT_FOUND or ERROR_LOADING.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
      }
    }
    else if (ACTION_SAVE.equals(action))
    {
      // savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is missing.
      setStatus(PlaylistStatus.SAVING);
      final Playlist pl = getLoadedPlaylist();
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(pl, filename);
      return;
    }
    else if (ACTION_EXPAND.equals(action))
    {
      expandPlaylist(intent);
      return;
    }
    else if (ACTION_CANCEL.equals(action))
    {
      return;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Service#onStartCommand(android.content.Intent, int,
   * int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches a
    // job that is still running instead of waiting behind it.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        cancelled = true;
        if (loader != null)
        {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }
        stopSelf();
      }
    }

    // Still called for a cancel, so that intent is queued too and later ignored by onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
  
  private void sendSavedBroadcast(final String filename)
  {
    final Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Every error broadcast carries the current status name; filename and playlist id are added only
   * when not null.
   */
  private void sendErrorBroadcast(final String filename, final String playlistId)
  {
    final Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null)
    {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcast);
  }
  
}
