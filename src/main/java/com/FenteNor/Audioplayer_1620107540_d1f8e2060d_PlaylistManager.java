/*
 * Runs playlist load, expand and save requests on an IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. The playlist last loaded or expanded is
 * kept in a static field that expand and save use as their input, so a load or setCurrentPlaylist
 * must come first. Every status change goes through setStatus, which also writes it to private
 * SharedPreferences so other components can poll it with readStatus and the is helpers. Cancel
 * intents are acted on in onStartCommand on the main thread, so they reach a running loader or
 * expander while onHandleIntent is busy; onHandleIntent checks the cancel flags after each job
 * finishes.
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

public class Audioplayer_1620107540_d1f8e2060d_PlaylistManager extends IntentService {
	public static final String PACKAGE_NAME = "com.FenteNor";

	/**
	 * Used both as the SharedPreferences file name for the status and as the base of
	 * getActionPrefix.
	 */
	public static final String PLAYLIST_MANAGER = "com.FenteNor.Audioplayer_1620107540_d1f8e2060d.PlaylistManager";

	public static final String ACTION_CANCEL = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.action.CANCEL";

	public static final String ACTION_LOAD = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.action.LOAD";
	
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.action.SAVE";
    
	public static final String BROADCAST_ERROR = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.broadcast.ERROR";

	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Audioplayer_1620107540_d1f8e2060d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Extra keys use a shorter prefix than the action and broadcast names, so senders and
	 * receivers must use these constants rather than build the keys from getActionPrefix.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

	public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives any one service instance; written only by a successful load or
	 * expand.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Max age 0 makes loadPlaylist accept a saved playlist of any age, so this intent never yields
	 * STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1620107540_d1f8e2060d_PlaylistManager.class);
		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_FILENAME, filename);
		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return i;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static String getActionPrefix() {
		return PLAYLIST_MANAGER + ".";
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Status comes from preferences, so these report the last persisted state, which outlives the
	 * service and can be left over from an earlier request.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN when the key is absent; valueOf throws IllegalArgumentException if the
	 * stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.KEY_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}
	
	/**
	 * Set only by a cancel intent and never reset, so any later load or expand this instance
	 * handles reports as cancelled.
	 */
	private volatile boolean cancelled;
	
    private LocalBroadcastManager broadcastManager;
    
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread to cancel.
	 */
	private volatile Playlist.PlaylistExpander expander;
    
	/**
	 * In-memory copy of the status; broadcastError and the not-loaded broadcast read it, so it
	 * must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Holds the loader for the current load or save, since savePlaylist replaces it with its
	 * saver.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	public Audioplayer_1620107540_d1f8e2060d_PlaylistManager() {
		super("Audioplayer_1620107540_d1f8e2060d_PlaylistManager");
	}
	
	/**
	 * Receivers tell error kinds apart by the EXTRA_STATUS name taken from the current status, so
	 * callers set the status first. Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent i = new Intent();
		i.setAction(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
        	i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }    
        this.broadcastManager.sendBroadcast(i);
	}

	private void broadcastPlaylistSaved(String filename) {

		Intent i = new Intent();
		i.setAction(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_FILENAME, filename);    
        this.broadcastManager.sendBroadcast(i);
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
	    this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// While the status is SAVING the loader is left to finish its write; otherwise a loader
		// that is still loading or saving is marked cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null) {
				if (this.loader.isLoading() || this.loader.isSaving()) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if (this.expander != null) {
			// An expander is cancelled whether it has only started or is running.
			if (this.expander.isRunning() || this.expander.isStarted()) {
				this.expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
            	
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
								
				Playlist p = null;

				// The one-day default applies only when the extra is absent.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				// A missing or empty filename fails before any loader is created, so the error
				// broadcast carries no playlist id.
				if (filename == null || "".equals(filename)) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else {
					p = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked after loading returns, so a late cancel discards
					// even a good result and currentPlaylist keeps its old value. A cancelled
					// expander left over from an earlier expand in this instance also counts.
					if (this.cancelled || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else if (p != null) {
						if (p != null) {
							
							Intent i = new Intent();
				    		i.setAction(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
				    		i.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Set before sending, so a receiver that calls getCurrentPlaylist sees
				    		// the new playlist.
				    		currentPlaylist = p;    
				    		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_FILENAME, filename);
				    		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_PLAYLIST_ID, p.id);
				            this.broadcastManager.sendBroadcast(i);
						}
					}
					else {
						
						// Covers NOT_FOUND, STALE and ERROR_LOADING, with EXTRA_STATUS telling
						// them apart. A loader that only failed has set ERROR_LOADING.
						Intent i = new Intent();
			    		i.setAction(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
			    		i.addCategory(Intent.CATEGORY_DEFAULT);
			    		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_STATUS, this.status.name());
			    		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_FILENAME, filename);    
			            this.broadcastManager.sendBroadcast(i);
					}
					
				}
			}
			else if (ACTION_EXPAND.equals(action)) {	
            	
				setStatus(PlaylistStatus.EXPANDING);
            	
				// Expansion starts from whatever playlist is current when this intent is handled,
				// which may be the result of an earlier expand.
				Playlist basePlaylist = Audioplayer_1620107540_d1f8e2060d_PlaylistManager.currentPlaylist;
				String basePlaylistId = null;
				if (basePlaylist != null) {
					basePlaylistId = basePlaylist.id;
				}
				else {
					// Nothing to expand without a current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					return;
				}
            	
            	// Each of the four resource ids defaults to 0, which names no resource, so every
            	// extra must be supplied; getStringArray throws Resources.NotFoundException
            	// otherwise.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	
            	// An empty filename disables saving. A null filename passes this test, so saving
            	// can be on and savePlaylist then ends in ERROR_SAVING and an error broadcast.
            	boolean saveAfterExpanding = false;
            	if (!"".equals(filename)) {
            		saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	}

                Playlist expandedPlaylist = null;

            	if (this.cancelled) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		
        			broadcastError(null, basePlaylistId);
        			return;
            	}
            	else if (basePlaylist != null) {
            		
            		Resources r = this.getResources();
            		if (r != null) {
            	        // The expander takes the base playlist's id and name, and its author,
            	        // artwork, description and category are copied over before expanding.
            	        this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
            	        if (this.expander != null) {
            	        	
            		        // The four arrays go to expand in this order: files, titles,
            		        // descriptions, track types.
            		        String[] files = r.getStringArray(filesResId);
            		        String[] titles = r.getStringArray(titlesResId);
            		        String[] descriptions = r.getStringArray(descriptionsResId);
            		        String[] trackTypes = r.getStringArray(trackTypesResId);
            		        
	        	            this.expander.author = basePlaylist.author;
	        	            this.expander.artwork = basePlaylist.artwork;
	        	            this.expander.description = basePlaylist.description;
	        	            this.expander.category = basePlaylist.category;
            		        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
            	        }
            		}
            	}
            			
            	// A cancel is checked before the result, so a playlist built before the cancel
            	// arrived is dropped.
            	if ((this.expander != null) && (this.expander.isCancelled())) {
            		
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		
            		broadcastError(null, basePlaylistId);
            	}
            	else if (expandedPlaylist != null) {
            		
            		setStatus(PlaylistStatus.EXPANDED);
            		
    				// Receives the expanded playlist, not the base one.
    				AudioService.onPlaylistExpanded(expandedPlaylist);
    				
    				if (expandedPlaylist != null) {
    					
    					Intent i = new Intent();
    		    		i.setAction(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
    		    		i.addCategory(Intent.CATEGORY_DEFAULT);
    		    		// The expanded playlist replaces the base one, so a later save or expand
    		    		// works on it.
    		    		currentPlaylist = expandedPlaylist;    
    		    		i.putExtra(Audioplayer_1620107540_d1f8e2060d_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    		            this.broadcastManager.sendBroadcast(i);
    				}
    		        
            		// Saving afterwards moves the status on to SAVING and then SAVED or
            		// ERROR_SAVING and sends a second broadcast after the expanded one.
            		if (saveAfterExpanding) {
    		            savePlaylist(expandedPlaylist, filename);
            		}
            	}
            	else {
            		
            		// Reached when getResources returned null, since expandedPlaylist is then
            		// still null.
            		setStatus(PlaylistStatus.ERROR_EXPANDING); 
            		
                	broadcastError(null, basePlaylistId);
            	}
			}
			else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
            	
            	// Saves whatever is current; with no current playlist savePlaylist reports
            	// ERROR_SAVING.
            	Playlist p = Audioplayer_1620107540_d1f8e2060d_PlaylistManager.currentPlaylist;
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);

	            savePlaylist(p, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Note: cancellation is handled in {@link #onStartCommand}
			}
		}
	}

	/**
	 * Returns a playlist only when the load ends neither cancelled nor failed and the saved copy
	 * is fresh enough; every other path returns null and leaves the reason in status. Example:
	 * maxAge 86400000 with a creation time 90000000 ms ago gives loadAge above maxAge, so STALE. A
	 * negative age also counts as stale unless maxAge is 0 or less. A cancelled load sets no
	 * status here and leaves LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist p = null;
		
        // Stored in the field before loading starts so a cancel arriving mid-load can reach it.
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
	        try {
	        	// The time is taken before load, so the time spent loading does not add to the
	        	// playlist's age.
	        	long now = System.currentTimeMillis();
	        	loader.load(this, filename);
	        	if (!loader.isCancelled() && !loader.hasFailed()) {	        	
		        	long loadAge = now - loader.creationTime;
		        	if (maxAge <= 0 || ((loadAge >= 0) && (loadAge <= maxAge))) {
						p = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears of the playlist here, before onHandleIntent checks
						// for cancellation, so it is told even when the load is then reported as
						// cancelled.
						AudioService.onPlaylistLoaded(p);
		        	}
		        	else {
						setStatus(PlaylistStatus.STALE);
		        	}
	        	}
	        	else if (loader.hasFailed()) {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        	}
	        }
	        catch (FileNotFoundException e) {
	        	setStatus(PlaylistStatus.NOT_FOUND); 
	        }
	        catch (IOException e) {
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        
        return p;
	}
	
	/**
	 * Runs on the main thread for every intent before it is queued, so a cancel takes effect at
	 * once even while onHandleIntent is busy. The cancel intent still goes to super and is later
	 * queued, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// The stop is requested at once rather than after the queued intents are handled.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
		
	}

	/**
	 * commit writes synchronously, so the new status is stored before the broadcast that follows
	 * it is sent.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The new saver replaces this.loader, so a cancel or onDestroy during the save acts on it. On
	 * success it sends PLAYLIST_SAVED and returns. A null playlist, a null or empty filename, or
	 * an IOException all fall through to ERROR_SAVING and an error broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		Playlist.PlaylistLoader saver = null;

		if (playlist != null && filename != null && !"".equals(filename)) {

            this.setStatus(PlaylistStatus.SAVING);

            this.loader = new Playlist.PlaylistLoader(playlist);
            saver = this.loader;

            if (saver != null) {
            	
	            try {
					saver.save(this, filename);
		            this.setStatus(PlaylistStatus.SAVED);

		            this.broadcastPlaylistSaved(filename);
		            
		            return;
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);

        this.broadcastError(filename, null);
	}
	
	/**
	 * Keeps the in-memory and persisted status in step, so readStatus in other components sees
	 * each change.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		persistStatus(KEY_STATUS, status);
	}
}
