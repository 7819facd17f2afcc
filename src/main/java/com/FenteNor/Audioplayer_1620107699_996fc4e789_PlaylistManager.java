package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves playlists on a worker
 * thread and reports the results through local broadcasts.
 */
public class Audioplayer_1620107699_996fc4e789_PlaylistManager extends IntentService 
{
	// the jobs for this intent service
	private static final String ACTION_LOAD = getPrefix() + "action.LOAD"; 
	private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.FenteNor.PlaylistManager.extra.FILENAME"; 
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.FenteNor.PlaylistManager.extra.FILES_RES_ID"; 
	private static final String EXTRA_TITLES_RES_ID = "com.FenteNor.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.FenteNor.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.FenteNor.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.FenteNor.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED"; 
	private static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";
	private static final String EXTRA_STATUS = "com.FenteNor.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.FenteNor.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Name of the SharedPreferences file holding the persisted status; readStatus and saveStatus
	 * must use the same name.
	 */
	private static final String CONFIG = "com.FenteNor.Audioplayer_1620107699_996fc4e789.PlaylistManager";
	// status
	static final String KEY_STATUS = "STATUS";
	
	/**
	 * Set in onCreate, which runs before any intent is handled; all results go out as local
	 * broadcasts within this app.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	// the current playlist, shared between the handled intents
	private static Playlist currentPlaylist = null;
	
	// status of the last operation
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// playlist loader
	private volatile Playlist.PlaylistLoader loader = null;
	
	// playlist expander
	private volatile Playlist.PlaylistExpander expander = null;
	
	// has this service been cancelled
	private volatile boolean cancelled = false;
	
	/**
	 * Creates the service with a named worker thread.
	 */
	public Audioplayer_1620107699_996fc4e789_PlaylistManager() 
	{
		super("Audioplayer_1620107699_996fc4e789_PlaylistManager");
	}


	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the saved playlist loads
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String fileName) 
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620107699_996fc4e789_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	// handle loading the playlist
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
	{
		// will return the loaded playlist or null if error
		Playlist playlist = null;
		
		// create a new playlist loader
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// load the playlist but check the timestamp
				long currentTimeMillis =  System.currentTimeMillis();
				// The time is taken before loading, so the age measured below does not include how
				// long the load itself took.
				loader.load(this, fileName);
				
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				
				// do not continue if the load was cancelled or failed
				if (loader.isCancelled() || loader.hasFailed())
					return playlist;
				
				// Example: with the 24-hour default of 86,400,000 ms and a timestamp 25 hours old,
				// age is 90,000,000 and the playlist is STALE; a negative age from a future
				// timestamp is also STALE.
				long age = currentTimeMillis - loader.creationTime;

				// load only if not too old / stale
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					// try to get the Java playlist object
					playlist = loader.toPlaylist(this);
					
					// loaded ok
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears about the playlist before the caller broadcasts
					// BROADCAST_PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must stay ahead of IOException, which is its superclass, or a missing
				// file would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Null on cancel, failure, staleness or error; the persisted status tells these apart.
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so other components can query it through any
	 * context. valueOf needs the stored name to still be a PlaylistStatus constant, so renaming a
	 * constant breaks previously stored values.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		if (settings != null)
		{
			if (settings.contains(KEY_STATUS))
			{
				status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/**
	 * Used in static field initialisers to build action and broadcast names; senders and receivers
	 * must match the resulting strings exactly.
	 */
	public static String getPrefix()
	{
		return "com.FenteNor.Audioplayer_1620107699_996fc4e789.PlaylistManager.";
	}
	
	/**
	 * Replaces the playlist that later EXPAND and SAVE intents act on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips saving and reports ERROR_SAVING with the
	 * filename; a successful save returns before that error path.
	 */
	private void savePlaylist(Playlist playlist, String saveFilename)
	{
		if (playlist != null && saveFilename != null && !"".equals(saveFilename))
		{
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field, so a cancel now reaches the save; onDestroy leaves
			// it running while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, saveFilename);
					
					// broadcast the fact that the playlist was saved 
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFilename);
					
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// broadcast the fact that the playlist was not saved 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(saveFilename, null);
	}
	
	/**
	 * Every status change is persisted so the static isLoading, isSaving and isExpanding checks
	 * see it.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		// save it persistently
		saveStatus(KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String saveFilename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, saveFilename);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		// save it persistently
		SharedPreferences settings = this.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before any following
				// broadcast is sent.
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS comes from the status field, so callers call setStatus before this; null
	 * filename or id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// broadcast an error
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcaster.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	// is there currently a playlist being expanded
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	// is there currently a playlist being loaded or expanded
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as both loading and saving, since an expand can end with a save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	// is there currently a playlist being saved or expanded
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// make sure any pending work of the loader or expander is cancelled
		if (status != PlaylistStatus.SAVING)
		{
			// A pending or running save is not cancelled here, so a destroy during SAVING does not
			// cut a write short.
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
			
		if (expander != null && (expander.isStarted() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * 
	 * All communication back to the UI from the IntentService
	 * should be done with broadcasts.
	 * 
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);

				// 24 hours = 86,400,000 milliseconds
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long)24 * 3600 * 1000);

				// A missing or empty filename is not loaded and ends in ERROR_LOADING.
				if (fileName != null && !"".equals(fileName))
				{
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					
					// return immediately if the load operation was cancelled
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						// Checked before the result, so a cancel wins even when a playlist came
						// back.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else
					{
						if (playlist != null)
						{
							//if loading OK
							if  (playlist != null)
							{
								// broadcast the playlist was OK
								Intent resultIntent = new Intent();
								if (resultIntent != null)
								{
									resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
									resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
									
									// The shared playlist is replaced only on a successful load.
									currentPlaylist = playlist;
									resultIntent.putExtra(EXTRA_FILENAME, fileName);
									
									resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
									broadcaster.sendBroadcast(resultIntent);
								}
								
								return;
							}
						}
						else
						{
							// broadcast the playlist was not OK to load
							Intent resultIntent = new Intent();
							if (resultIntent != null)
							{
								resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Receivers use this to tell STALE, NOT_FOUND and ERROR_LOADING
								// apart.
								resultIntent.putExtra(EXTRA_STATUS, status.name());
								
								// include the name of the file we were trying to load
								resultIntent.putExtra(EXTRA_FILENAME, fileName);
								
								broadcaster.sendBroadcast(resultIntent);
							}
							
							return;
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Taken once into a local so the whole expansion works on one playlist even if
				// currentPlaylist is replaced meanwhile.
				final Playlist source = currentPlaylist;
				if (source != null)
				{
					final String sourcePlaylistID = source.id;
					
					// All four resource ids must be supplied; 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					final int filesID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean saveAfter = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist destination = null;
					// A cancel received before expansion starts skips the expansion.
					if (cancelled)
					{
						// report that the expand operation was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else
					{
						if (source != null)
						{
							// expand the playlist
							Resources res = getResources();
							if (res != null)
							{
								expander = new Playlist.PlaylistExpander(source.id, source.title);
								if (expander != null)
								{
									// get the string arrays for the files and all the other stuff from the resources
									String[] files = res.getStringArray(filesID);
									String[] titles = res.getStringArray(titlesID);
									String[] descs = res.getStringArray(descsID);
									String[] types = res.getStringArray(typesID);
									
									// copy over other state from the source playlist
									expander.description = source.description;
									expander.author = source.author;
									expander.category = source.category;
									expander.created = source.created;
									
									destination = expander.expand(files, titles, descs, types).toPlaylist();
								}
							}
						}
					}
					
					// return immediately if the expand operation was cancelled
					if (expander != null && expander.isCancelled())
					{
						// Checked before the result, so a cancel during expansion is reported even
						// if expand returned a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistID);
						return;
					}
					
					//if expanding OK
					if  (destination != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(destination);
						if  (destination != null)
						{
							// broadcast the playlist was OK
							Intent resultIntent = new Intent();
							if (resultIntent != null)
							{
								resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// From here on, SAVE intents write the expanded playlist.
								currentPlaylist = destination;
								
								resultIntent.putExtra(EXTRA_PLAYLIST_ID, destination.id);
								broadcaster.sendBroadcast(resultIntent);
							}
						}
						
						// The save runs only after the expanded broadcast, so receivers see
						// EXPANDED before SAVED or the save error.
						if (saveAfter)
							savePlaylist(destination, saveFilename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistID);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Set here as well because savePlaylist sets SAVING only for valid arguments.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, saveFilename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/*
	 * Called for every Intent sent to this service, even while it is already
	 * running, so a cancel request is handled here right away instead of
	 * waiting in the worker queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// The flag is never reset on this instance; LOAD and EXPAND handling check it and
				// report a cancel.
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}

		// The cancel intent is still queued for the worker, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
