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

/**
 * Background service to support loading/storing playlists, and expanding
 * prepared playlists from resources.
 */

public class PlaylistManager extends IntentService
{

   // Prefix of the keys of all intent extras
   static final String EXTRA_PREFIX = "com.samplestudio.player.PlaylistManager.extra.";

   /**
    * Shared by every instance of the service. LOAD and EXPAND replace it with their result, and
    * EXPAND and SAVE read it as their input.
    */
   private static Playlist currentPlaylist;

   private LocalBroadcastManager broadcastManager;


   /**
    * Volatile because onStartCommand and onDestroy run on the main thread and change the state of
    * this loader while the worker thread uses it.
    */
   private volatile Playlist.PlaylistLoader playlistFile;

   private volatile Playlist.PlaylistExpander expander;

   // Current status of the service
   private volatile PlaylistStatus status         = PlaylistStatus.UNKNOWN;

   /**
    * Only ever set to true, by the CANCEL action in onStartCommand. Nothing here sets it back to
    * false.
    */
   private volatile boolean cancelled;


   /**
    * A constructor is required, and must call the super
    * <code>IntentService(String)</code> constructor with a name for the worker
    * thread.
    */
   public PlaylistManager()
   {
      super("Audioplayer_1620097843_7912882917_PlaylistManager");
   }


   /**
    * A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this
    * extra falls back to one day instead.
    */
   static Intent createLoadIntent(Context context, String filename)
   {
      Intent i = new Intent(getActionPrefix() + "action.LOAD", null, context,
            PlaylistManager.class);
      i.putExtra(EXTRA_PREFIX + "FILENAME", filename);
      i.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
      return i;
   }


   /**
    * Returns null when the load was cancelled, failed, was stale, found no file or hit an I/O
    * error. A failure sets ERROR_LOADING; on a cancel the status is not changed here, so it stays
    * LOADING for the caller to resolve.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
   {
      Playlist playlist = null;

      playlistFile = new Playlist.PlaylistLoader();
      if (playlistFile != null)
      {
         try
         {
            long millisSinceCreation;
            // The time is taken before the load, so time spent reading the file does not count
            // toward its age.
            long now = System.currentTimeMillis();

            playlistFile.load(this, filename);

            if (playlistFile.isCancelled() || playlistFile.hasFailed())
            {
               // if we were cancelled or there was an error, don't try to
               // do anything else but return
               if (playlistFile.hasFailed())
               {
                  updateStatus(PlaylistStatus.ERROR_LOADING);
               }
               return playlist;
            }

            // Example: with a max age of 86400000 (one day) and a file created 25 hours ago, the
            // age is 90000000 and the file is STALE. A negative age also counts as stale.
            millisSinceCreation = now - playlistFile.creationTime;
            // see if file was too old to load
            if (maxAgeMillisecs > 0
                  && (millisSinceCreation < 0 || millisSinceCreation > 
                     maxAgeMillisecs))
            {
               // was too old, return no playlist
               updateStatus(PlaylistStatus.STALE);
               return playlist;
            }

            // load playlist
            playlist = playlistFile.toPlaylist(this);
            updateStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist before onHandleIntent broadcasts
            // PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(playlist);
         } catch (FileNotFoundException fnfe)
         {
            // a missing file is not logged
            updateStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException ioe)
         {
            ioe.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }


   /**
    * Reads the persisted status, so other components can query it without binding. The preferences
    * name must match the one in storeStatus. A stored name that is not a PlaylistStatus constant
    * makes valueOf throw IllegalArgumentException.
    */
   static PlaylistStatus readStatus(ContextWrapper context)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences settings;

      settings = context.getSharedPreferences("com.samplestudio.player.Audioplayer_1620097843_7912882917.PlaylistManager", Context.MODE_PRIVATE);
      if (settings != null && settings.contains("STATUS"))
      {
         String sstatus = settings.getString("STATUS", PlaylistStatus.UNKNOWN
               .name());
         status = PlaylistStatus.valueOf(sstatus);
      }
      return status;
   }


   /**
    * Prefix shared by every action and broadcast name of this service.
    */
   public static String getActionPrefix()
   {
      return "com.samplestudio.player.Audioplayer_1620097843_7912882917" + ".PlaylistManager.";
   }


   /**
    * Sets the playlist that a later EXPAND expands or a later SAVE writes.
    */
   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }


   /**
    * A null playlist, or a null or empty filename, is reported as ERROR_SAVING without touching
    * storage.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if (playlist == null || filename == null || "".equals(filename))
      {
         // The status must be updated before broadcastError, because the broadcast carries the
         // current status.
         updateStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      } else
      {
         updateStatus(PlaylistStatus.SAVING);
         playlistFile = new Playlist.PlaylistLoader(playlist);
         if (playlistFile == null)
         {
            return;
         } else
         {
            try
            {
               playlistFile.save(this, filename);
               updateStatus(PlaylistStatus.SAVED);
               broadcastPlaylistSaved(filename);
            } catch (IOException ioe)
            {
               ioe.printStackTrace();
               updateStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(filename, null);
            }
         }
      }
   }


   /**
    * Keeps the field and the persisted copy in step. broadcastError reads the field, and
    * readStatus reads the stored copy.
    */
   private void updateStatus(PlaylistStatus newStatus)
   {
      status = newStatus;
      storeStatus("STATUS", newStatus);
   }


   private void broadcastPlaylistSaved(String filename)
   {
      Intent resultIntent = new Intent();
      resultIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
      resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // put extras for result
      resultIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
      // broadcast event
      broadcastManager.sendBroadcast(resultIntent);
   }


   private void storeStatus(String key, PlaylistStatus value)
   {
      SharedPreferences settings;

      settings = getSharedPreferences("com.samplestudio.player.Audioplayer_1620097843_7912882917.PlaylistManager", Context.MODE_PRIVATE);
      if (settings != null)
      {
         SharedPreferences.Editor editor;

         editor = settings.edit();
         if (editor != null)
         {
            editor.putString(key, value.name());
            // commit writes synchronously on the worker thread, so the new status is stored before
            // the next step runs.
            editor.commit();
         }
      }
   }


   /**
    * Generates and broadcasts a Intent indicating error.
    * 
    * @param filename
    *           name of file that was being loaded (may be null)
    * @param playlistId
    *           id of the playlist that was being expanded (may be null)
    * 
    */
   private void broadcastError(String filename, String playlistId)
   {
      // The STATUS extra reflects whatever updateStatus set last, so callers must update the
      // status first.
      Intent resultIntent = new Intent();
      resultIntent.setAction(getActionPrefix() + "broadcast.ERROR");
      resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // put extras for result
      resultIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
      if (filename != null)
      {
         resultIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
      }
      if (playlistId != null)
      {
         resultIntent
            .putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
      }
      // broadcast event
      broadcastManager.sendBroadcast(resultIntent);
   }


   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }


   /**
    * These helpers report the last stored status. After an exception in the worker that status can
    * still read LOADING or EXPANDING.
    */
   static boolean isExpanding(ContextWrapper context)
   {
      return readStatus(context) == PlaylistStatus.EXPANDING;
   }


   static boolean isLoadingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);

      return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
   }


   static boolean isSavingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);

      return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
   }


   @Override
   public void onCreate()
   {
      // Every handled action broadcasts a result, so the manager must exist before onHandleIntent
      // runs.
      super.onCreate();
      // get broadcast manager to send result events
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }


   /**
    * A running save is never cancelled here, so a save in progress can finish. Loads and
    * expansions are cancelled.
    */
   @Override
   public void onDestroy()
   {
      // cancel loading if not saving and loading in process
      if (status != PlaylistStatus.SAVING && playlistFile != null
            && (playlistFile.isLoading() || playlistFile.isSaving()))
      {
         playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (expander != null && (expander.isStarted() || expander.isRunning() ))
      {
         expander.cancel();
      }

      super.onDestroy();

   }


   /**
    * The IntentService calls this method from the default worker thread with
    * the intent that started the service. When this method returns,
    * IntentService stops the service, as appropriate.
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      // A null intent is ignored.
      if (intent != null)
      {
         Playlist playlist = null;
         final String action = intent.getAction();

         if ((getActionPrefix() + "action.LOAD").equals(action))
         {
            updateStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_PREFIX
                  + "FILENAME");
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_PREFIX
                  + "MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // 1 day
            if (filename == null || "".equals(filename))
            {
               updateStatus(PlaylistStatus.ERROR_LOADING);
               // broadcast event indicating error occurred in load
               broadcastError(filename, null);
               return;
            } else
            {
               playlist = loadPlaylist(filename, maxAgeMillisecs);
               // Cancellation is checked after the load and overrides any playlist that was
               // loaded.
               if (cancelled
                     || (playlistFile != null && playlistFile.isCancelled())
                     || (expander != null && expander.isCancelled()))
               {
                  updateStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);

                  return;
               } else if (playlist != null)
               {
                  if (playlist != null)
                  {
                     // create result intent
                     Intent resultIntent = new Intent();
                     resultIntent
                        .setAction(getActionPrefix()
                           + "broadcast.PLAYLIST_LOADED");
                     resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // currentPlaylist is set before the broadcast, so receivers can fetch it
                     // through getCurrentPlaylist.
                     currentPlaylist = playlist;
                     // put extras for result
                     resultIntent.putExtra(EXTRA_PREFIX
                        + "FILENAME", filename);
                     resultIntent.putExtra(EXTRA_PREFIX
                        + "PLAYLIST_ID", playlist.id);
                     // broadcast event
                     broadcastManager.sendBroadcast(resultIntent);
                  }
               } else
               {
                  // no playlist was loaded, e.g. the file was missing,
                  // unreadable or too old
                  // create result intent
                  Intent resultIntent = new Intent();
                  resultIntent.setAction(getActionPrefix()
                     + "broadcast.PLAYLIST_NOT_LOADED");
                  resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // put extras for result
                  resultIntent.putExtra(EXTRA_PREFIX + "STATUS",
                     status.name());
                  resultIntent.putExtra(EXTRA_PREFIX + "FILENAME",
                     filename);
                  // broadcast event
                  broadcastManager.sendBroadcast(resultIntent);
               }
            }
         } else if ((getActionPrefix() + "action.EXPAND")
            .equals(action))
         {
            updateStatus(PlaylistStatus.EXPANDING);
            playlist = getCurrentPlaylist();
            if (playlist != null)
            {
               // The pre-expansion playlist and its id are kept because playlist is reassigned
               // below. The id is needed for the error broadcasts.
               Playlist sourcePlaylist = playlist;
               String playlistId = playlist.id; 
              
               // A missing resource id stays 0, and getStringArray then throws
               // Resources.NotFoundException.
               int filesRes = intent.getIntExtra(EXTRA_PREFIX
                  + "FILES_RES_ID", 0);
               int titlesRes = intent.getIntExtra(EXTRA_PREFIX
                  + "TITLES_RES_ID", 0);
               int descriptionsRes = intent.getIntExtra(EXTRA_PREFIX
                  + "DESCRIPTIONS_RES_ID", 0);
               int trackTypeRes = intent.getIntExtra(EXTRA_PREFIX
                  + "TRACK_TYPES_RES_ID", 0);

               String filename = intent.getStringExtra(EXTRA_PREFIX
                  + "FILENAME");

               // An empty filename turns saving off. A null filename passes this check, and
               // savePlaylist then reports ERROR_SAVING.
               boolean toSave = !"".equals(filename)
                  && intent.getBooleanExtra(EXTRA_PREFIX
                     + "SAVE_AFTER_EXPANDING", false);

               if (cancelled)
               {
                  updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
                  playlist = null;
                  return;
               } else if (playlist != null)
               {
                  Resources res = getResources();
                  if (res != null)
                  {
                     expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                     if (expander != null)
                     {
                        String[] files = res.getStringArray(filesRes);
                        String[] titles = res.getStringArray(titlesRes);
                        String[] descriptions = res
                           .getStringArray(descriptionsRes);
                        String[] trackTypes = res.getStringArray(trackTypeRes);

                        expander.title = playlist.title;

                        expander.artist = playlist.artist;

                        expander.description = playlist.description;

                        expander.artwork = playlist.artwork;

                        playlist = expander.expand(files, titles, descriptions, trackTypes)
                           .toPlaylist();

                     } else
                     {
                        playlist = null;
                     }
                  } else
                  {
                     playlist = null;
                  }
               }
               // A CANCEL that arrives while expand runs is detected here, after the expanded
               // playlist has already been built.
               if (expander != null && expander.isCancelled())
               {
                  updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               } else if (playlist != null)
               {
                  updateStatus(PlaylistStatus.EXPANDED);
                  AudioService.onPlaylistExpanded(playlist);

                  // create result intent
                  if (playlist != null)
                  {
                     Intent resultIntent = new Intent();
                     resultIntent.setAction(getActionPrefix()
                        + "broadcast.PLAYLIST_EXPANDED");
                     resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // currentPlaylist becomes the expanded playlist before the broadcast goes
                     // out.
                     currentPlaylist = playlist;
                     // put extras for result
                     resultIntent.putExtra(EXTRA_PREFIX
                        + "PLAYLIST_ID", playlist.id);
                     // broadcast event
                     broadcastManager.sendBroadcast(resultIntent);
                  }

                  if (toSave)
                  {
                     // The save runs after the EXPANDED broadcast, so the status then moves on to
                     // SAVING and then SAVED or ERROR_SAVING.
                     savePlaylist(playlist, filename);
                  }
               } else
               {
                  updateStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            } else
            {
               updateStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if ((getActionPrefix() + "action.SAVE")
            .equals(action))
         {
            // SAVING is stored before the inputs are checked. savePlaylist then replaces it with
            // the outcome.
            updateStatus(PlaylistStatus.SAVING);
            playlist = getCurrentPlaylist();
            String filename = intent.getStringExtra(EXTRA_PREFIX
               + "FILENAME");
            savePlaylist(playlist, filename);
         } else if ((getActionPrefix() + "action.CANCEL")
            .equals(action))
         {
            // cancelling is handled in onStartCommand()
         }
      }
   }


   /**
    * Handles the CANCEL action right away, before the intent is queued for
    * the worker thread.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Runs on the main thread before the intent is queued, so a cancel reaches a load or
      // expansion that the worker thread is still running.
      if (intent != null
            && (getActionPrefix() + "action.CANCEL").equals(intent
                  .getAction()))
      {
         cancelled = true;
         if (playlistFile != null)
         {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         // stopSelf leads to onDestroy, which also cancels a running expander.
         stopSelf();
      }
      // The CANCEL intent is still passed on and queued, and onHandleIntent then ignores it.
      return super.onStartCommand(intent, flags, startId);
   }

}
