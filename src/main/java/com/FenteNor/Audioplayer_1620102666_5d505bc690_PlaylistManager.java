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
 * Loads, expands and saves the shared playlist. Intents run one at a time on the worker thread,
 * while onStartCommand runs on the main thread and can cancel the running job. Status is kept in
 * shared preferences so the static queries work without a service instance.
 */
public class Audioplayer_1620102666_5d505bc690_PlaylistManager extends IntentService {
	//Process-wide reference to currently loaded playlist.
	static private Playlist currentPlaylist = null;
	
	// IntentService can perform loading, saving, and expanding, only one of which
	// can be occurring at any time. We keep track of current status.
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Objects performing actual work.
	volatile private Playlist.PlaylistLoader fileHandler;
	/**
	 * These fields are volatile because the worker thread writes them and the main thread reads
	 * them in onStartCommand and onDestroy.
	 */
	volatile private Playlist.PlaylistExpander expander;
	
	// Whether current save or load operation has been cancelled by user.
	volatile private boolean cancelled;
	
	// Interested clients can register to be notified of playlist loading 
	// and saving or expansion errors, saves, and loads.
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
     * Returns an intent that can be used to asynchronously load the specified playlist
     * from a file.
     *
     * @param context  The caller's Context
     * @param fileName Filename of the playlist to be loaded.
     * @return An Intent that can be used to call {@code Context.startService}.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0 skips the staleness check. Without this extra, onHandleIntent falls back
        // to one day.
        Intent intent = new Intent("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1620102666_5d505bc690_PlaylistManager.class);

        // Service needs to know the filename of the file to load.
        intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", fileName);

        // Maximum allowable age for the playlist; 0 disables the age check.
        intent.putExtra("com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Loads specified file to playlist.
     * @param filename Name of file containing playlist data.
     * @param maxPlaylistAge If playlist was written more than this many milliseconds
     * ago, it is reported as stale and not returned. If maxPlaylistAge is 0,
     * the age is not checked.
     * @return The loaded playlist, or null if there was a problem.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
    	Playlist playlist = null;
    	fileHandler = new Playlist.PlaylistLoader();
    	if (fileHandler == null) {
    		return null;
    	}	
		try {
			// The time is taken before open, so the age is measured from when loading began.
			long currentTime = System.currentTimeMillis();
			fileHandler.load(this,filename);			
			if (fileHandler.isCancelled() || fileHandler.hasFailed()) {
				// Loading was cancelled or did not succeed.
				if (fileHandler.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			long age = currentTime - fileHandler.creationTime;
			// With the check enabled, a timestamp in the future (negative age) also counts as
			// stale. Example: max age 86,400,000 and a file written 25 hours ago gives an age of
			// 90,000,000, which is STALE.
			if (maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge)) {
				// Playlist is too old.
				setStatus(PlaylistStatus.STALE);
				return null;
			}			
			playlist = fileHandler.toPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} 
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			return null;
		} 
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			return null;
		}
        return playlist;
    }

    /**
     * Reads the persisted status, so it reflects the last state any instance wrote. A stored name
     * that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences generalPrefs = context.getSharedPreferences(
				"com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager", MODE_PRIVATE);	
		if (generalPrefs != null) {
			// Try to load status from file for persistence between instances
			// of PlaylistManager.
			if (generalPrefs.contains("STATUS")) {
				String statusName = generalPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	/**
	 * Action and broadcast names start with this prefix; the extra keys use a shorter prefix and
	 * do not.
	 */
	static public String getActionPrefix() {
		return "com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.";
	}
	/**
	 * Sets the process-wide current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
    	// Static, so the value is shared by every instance in the process and is not persisted.
    	currentPlaylist = playlist;   
    }
	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING without writing. A null
	 * filename is left out of the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}		
		// SAVING is set before the write so onDestroy does not cancel it.
		setStatus(PlaylistStatus.SAVING);
		fileHandler = new Playlist.PlaylistLoader(playlist);
		if (fileHandler == null) {
			return;
		}	
		try {
			fileHandler.save(this, playlistFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(playlistFilename);
		} 
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}
	/**
	 * broadcastError reads this field, so status must be set before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref("STATUS", status);
	}
	private void broadcastPlaylistSaved(String playlistFilename) {
		//
		// Notify clients that playlist was saved and which file was saved.
		//
		Intent intent = new Intent(); 	
	    intent.setAction("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", playlistFilename);
	    broadcastManager.sendBroadcast(intent);
	}

	private void saveStatusPref(String key, PlaylistStatus value) {
		// Save status preference for persistence.
		SharedPreferences generalPrefs = getSharedPreferences(
				"com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager", MODE_PRIVATE);	
		if (generalPrefs == null) {
			return;
		}
		SharedPreferences.Editor editor = generalPrefs.edit();	
		if (editor == null) {
			return;
		}
		editor.putString(key, value.name());
		editor.commit();
	}
	/**
	 * STATUS comes from the current status field; a null filename or id is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error notification
		Intent intent = new Intent(); 	
	    intent.setAction("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.FenteNor.PlaylistManager.extra.STATUS", status.name());
	    if (filename != null) {
	    	intent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
	    }
	    if (playlistId != null) {
	    	intent.putExtra("com.FenteNor.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    }
	    broadcastManager.sendBroadcast(intent);
	}
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
	/**
	 * These checks use the persisted status, not an instance field, so they work from any
	 * component.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	@Override public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, so it must be set before onHandleIntent runs.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy() {
		// Stop unfinished file work unless a save is in progress.
		if (status != PlaylistStatus.SAVING && fileHandler != null && 
				(fileHandler.isLoading() || fileHandler.isSaving())) { 
			fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	//
    // Reaction to intents.
    //
	@Override protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.FenteNor.PlaylistManager.extra.FILENAME");
			// The default is 1000*60*60*24 = 86,400,000 ms, which fits in an int. It only applies
			// when the intent has no max-age extra.
			long maxAge = intent.getLongExtra("com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000*60*60*24); // Default: one day
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);

			// Cancellation is checked after the load because CANCEL arrives on the main thread
			// while the load is running. A cancelled load reports CANCELLED_LOADING instead of
			// NOT_LOADED.
			if (cancelled ||
					(fileHandler != null && fileHandler.isCancelled()) ||
					(expander != null && expander.isCancelled()) 
					) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist == null) {
		    	Intent responseIntent = new Intent(); 	
		        responseIntent.setAction("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        // The status may be STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
		        responseIntent.putExtra("com.FenteNor.PlaylistManager.extra.STATUS", status.name());
		        responseIntent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
		        broadcastManager.sendBroadcast(responseIntent);
			} else {
				if (playlist != null) {
					// Notify clients that playlist was loaded and which file was loaded.
			    	Intent responseIntent = new Intent(); 	
			        responseIntent.setAction("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.broadcast.PLAYLIST_LOADED");
			        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        // The playlist is stored before the broadcast so receivers calling
			        // getCurrentPlaylist get it.
			        setCurrentPlaylist(playlist);
			        responseIntent.putExtra("com.FenteNor.PlaylistManager.extra.FILENAME", filename);
			        responseIntent.putExtra("com.FenteNor.PlaylistManager.extra.PLAYLIST_ID", playlist.id);			        
			        broadcastManager.sendBroadcast(responseIntent);
				}							
		    }
		}

		else if ("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Whether playlist should be saved after expanding.
			boolean saveAfterExpanding = false;
			String playlistFilename = null;

			//
			// Retrieve current playlist.
			//
	    	Playlist playlist = currentPlaylist;
	    	if (playlist == null) {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);				
				broadcastError(null, null);				
	    		return;
	    	}
    		String playlistId = playlist.id;

    		// The resource ids default to 0, and getStringArray throws Resources.NotFoundException
    		// for an id that does not exist, so callers must supply all four.
    		int filesResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.FenteNor.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	
			playlistFilename = intent.getStringExtra("com.FenteNor.PlaylistManager.extra.FILENAME");
			// An empty filename turns saving off. A null filename does not, and savePlaylist then
			// reports ERROR_SAVING.
			saveAfterExpanding = "".equals(playlistFilename)
				? false : intent.getBooleanExtra("com.FenteNor.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			
			//
			// Retrieve expanded playlist.
			//
			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else if (playlist != null) {
				Resources resources = getResources();
				if (resources == null) {
					expandedPlaylist = null;
				}
				else {
					// The expander is kept in a field so onStartCommand and onDestroy can cancel
					// it.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander == null) {
						expandedPlaylist = null;
					} else {
						// Retrieve resource labels.
						String [] jukeboxLabels = resources.getStringArray(filesResId);				
						String [] jukeboxTitles = resources.getStringArray(titlesResId);
						String [] jukeboxDescriptions = resources.getStringArray(descriptionsResId);
						String [] jukeboxTypes = resources.getStringArray(trackTypesResId);
						
						expander.tracks = playlist.tracks;
						expander.settings = playlist.settings;
						expander.events = playlist.events;
						expander.tags = playlist.tags;
						expandedPlaylist = expander.expand(jukeboxLabels, jukeboxTitles, 
								jukeboxDescriptions, jukeboxTypes).toPlaylist();								
					}
				}
			}			
			// Checked after expand because a cancel can arrive while it is running.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			//
			// Notify interested clients.
			//
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
	        	// Currently loaded playlist will be expanded playlist.
	        	if (expandedPlaylist != null) {
	        		// Notify clients that playlist was expanded.
	        		Intent responseIntent = new Intent(); 	
                    responseIntent.setAction("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.broadcast.PLAYLIST_EXPANDED");	
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);	
                    // The expanded playlist replaces the current one before clients are told.
                    setCurrentPlaylist(expandedPlaylist);
			        responseIntent.putExtra("com.FenteNor.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
			        broadcastManager.sendBroadcast(responseIntent);
	        	}	        			
		        // The status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
		        if (saveAfterExpanding) {
		        	savePlaylist(expandedPlaylist, playlistFilename);
		        }		
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		}
		
		else if ("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Used the cached playlist for this instance.
			Playlist playlist = currentPlaylist;
			
			String playlistFilename = intent.getStringExtra("com.FenteNor.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, playlistFilename);
			return;
		}
		
		else if ("com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.action.CANCEL".equals(action)) {
			// Do nothing.
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while
	 * onHandleIntent is busy. The CANCEL intent is still passed to super and later reaches the
	 * no-op branch.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel loading.
		if (intent == null || !"com.FenteNor.Audioplayer_1620102666_5d505bc690.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			return super.onStartCommand(intent, flags, startId);
		} 
		cancelled = true;
		if (fileHandler != null) {
			// Cancel interruptible loading or saving operation.
			fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			// Cancel interruptible expansion operation.
			expander.cancel();
		} 
		
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
    public Audioplayer_1620102666_5d505bc690_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1620102666_5d505bc690_PlaylistManager");
    }
}
