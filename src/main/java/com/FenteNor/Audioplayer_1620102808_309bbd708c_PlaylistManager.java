package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Each status change
 * is also written to shared preferences, so other components can read it through readStatus
 * without binding to the service.
 */
public class Audioplayer_1620102808_309bbd708c_PlaylistManager extends IntentService
{
	/** Action prefix */
	private static final String ACTION_PREFIX = "com.FenteNor.Audioplayer_1620102808_309bbd708c.PlaylistManager"; //$NON-NLS-1$
	/** Intent to load a playlist from storage */
	private static final String ACTION_LOAD   = ACTION_PREFIX + ".action.LOAD"  ; //$NON-NLS-1$
	/** Intent to expand the current playlist */
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND"; //$NON-NLS-1$
	/** Intent to save the current playlist to the storage */
	private static final String ACTION_SAVE   = ACTION_PREFIX + ".action.SAVE"  ; //$NON-NLS-1$
	/** Intent to cancel all pending operations */
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL"; //$NON-NLS-1$
    /** Prefix of the intent extras. */
    private static final String EXTRA_PREFIX = "com.FenteNor.PlaylistManager.extra"; //$NON-NLS-1$
    /** Intent extra to store a file name to load/save. */
    private static final String FILENAME = EXTRA_PREFIX + ".FILENAME"; //$NON-NLS-1$
    /** Intent extra to store a Resource ID of a String[] array of all the files of the playlist to expand. */
    private static final String FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID"; //$NON-NLS-1$
    /** Intent extra to store a Resource ID of a String[] array of all the titles of the playlist to expand. */
    private static final String TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID"; //$NON-NLS-1$
    /** Intent extra to store a Resource ID of a String[] array of all the descriptions of the playlist to expand. */
    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    /** Intent extra to store a Resource ID of a String[] array of all the track types of the playlist to expand. */
    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID"; //$NON-NLS-1$
    /** Intent extra to store whether to save after expanding a playlist. */
    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
    /** Intent extra to store the maximum age of the requested playlist, in milliseconds. */
    static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS"; //$NON-NLS-1$
    /** Intent extra to store the playlist status. */
    static final String STATUS = EXTRA_PREFIX + ".STATUS"; //$NON-NLS-1$
    /** Intent extra to store the playlist ID. */
    static final String PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID"; //$NON-NLS-1$
    /** Intent to broadcast when a playlist has been loaded */
    private static final String BROADCAST_PLAYLIST_LOADED   = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
    /** Intent to broadcast when a playlist has been successfully saved */
    private static final String BROADCAST_PLAYLIST_SAVED   = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
    /** Intent to broadcast when a playlist has been expanded */
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
    /** Intent to broadcast when a playlist could not be loaded. */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
    /** Intent to broadcast on a general error. */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR"; //$NON-NLS-1$

    /** Preferences name */
    static final String PREFERENCES_NAME = ACTION_PREFIX; 
    
	/**
	 * Creates a new intent to load a playlist
	 * @param context
	 * @param filename
	 * @return A new intent to load a playlist
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
        // The service class is named explicitly, so only this service receives the action.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620102808_309bbd708c_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // A zero age means no limit in loadPlaylist. Without this extra, onHandleIntent falls back
        // to one day.
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
	}
	
	
    /** The playlist currently loaded */
    private static Playlist currentPlaylist;
    /** The current status */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** The playlist store */
    private volatile Playlist.PlaylistLoader playlistStore;
    /** The playlist expander */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /** Whether the operations have been cancelled. */
    private volatile boolean cancelled;
    /** The local broadcast manager. */
    private android.support.v4.content.LocalBroadcastManager broadcaster; 

    
	/**
	 * Default constructor.
	 */
	public Audioplayer_1620102808_309bbd708c_PlaylistManager() {
		super("Audioplayer_1620102808_309bbd708c_PlaylistManager"); //$NON-NLS-1$
	}
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts go through this manager, so they stay inside the app process.
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    
    @Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here on the main thread. onHandleIntent runs queued intents serially,
        // so there a cancel would only be seen after the running load or expand had finished.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                this.cancelled = true;
                if (this.playlistStore != null) {
                	this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                this.stopSelf();
            }
        }
        // This still queues every intent, cancel included, for onHandleIntent; cancel is a no-op
        // there.
        return super.onStartCommand(intent, flags, startId);
    }
    
    
    @Override
    public void onDestroy() {
        // A store used for writing is left alone while SAVING, so destroying the service does not
        // cut a save short.
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null) && (this.playlistStore.isLoading() || this.playlistStore.isSaving())) {
            this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.playlistExpander != null) && (this.playlistExpander.isStarted() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
               	this.setStatus(PlaylistStatus.LOADING);
                
            	final String filename = intent.getStringExtra(FILENAME);
                // Defaults to one day (86,400,000 ms) when the extra is absent; createLoadIntent
                // always sets 0.
                final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                
                // A null or empty name is rejected before any store is created, with ERROR_LOADING
                // in the error broadcast.
                if ((filename == null) || "".equals(filename)) { //$NON-NLS-1$
                	this.setStatus(PlaylistStatus.ERROR_LOADING);
                	this.broadcastError(filename, null);
                	return;
                }

                final Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation wins even when a playlist was read: it is not published and the
                // status becomes CANCELLED_LOADING.
                if (this.cancelled || 
                    ((this.playlistStore != null) && this.playlistStore.isCancelled()) || 
                    ((this.playlistExpander != null) && this.playlistExpander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                
                if (playlist != null) {
            		if (playlist != null) {
            			final Intent broadcastIntent = new Intent();
            			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			// Stored before the broadcast, so receivers calling getCurrentPlaylist see
            			// the new playlist.
            			Audioplayer_1620102808_309bbd708c_PlaylistManager.currentPlaylist = playlist;
            			broadcastIntent.putExtra(FILENAME, filename);
            			broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
            			this.broadcaster.sendBroadcast(broadcastIntent);
            		}
                } else {
            		final Intent broadcastIntent = new Intent();
            		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            		// Carries the reason set by loadPlaylist, such as NOT_FOUND, STALE or
            		// ERROR_LOADING.
            		broadcastIntent.putExtra(STATUS, this.status.name());
            		broadcastIntent.putExtra(FILENAME, filename);
            		this.broadcaster.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
               	this.setStatus(PlaylistStatus.EXPANDING);
                
                // Local copy of the static field, so a concurrent setCurrentPlaylist cannot change
                // the playlist in the middle of expanding.
                final Playlist currentPlaylist = Audioplayer_1620102808_309bbd708c_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null,  null);
                	return;
                }
                // Kept for the error broadcasts below, which report which playlist failed to
                // expand.
                final String metadataPlaylistMetadataId = currentPlaylist.id;
            	
                // A missing extra yields 0. Resources.getStringArray throws NotFoundException for
                // 0.
                final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);                
                final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);                
                final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);                
                final String filename = intent.getStringExtra(FILENAME);                
                // A null filename still passes this check. savePlaylist then rejects it and
                // reports ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false)); //$NON-NLS-1$

                Playlist playlist = null;
                if (this.cancelled) {
                	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	this.broadcastError(null, currentPlaylist.id);
                	return;
                } else {
                    if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                        	// Kept in a field so onStartCommand and onDestroy can cancel it while
                        	// it runs.
                        	this.playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        	if (this.playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                        		final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander expander = this.playlistExpander;
                                // Copied so the expanded playlist keeps the album, artist, artwork
                                // and next-playlist link of the one it replaces.
                                expander.title = currentPlaylist.title;
                                expander.artist = currentPlaylist.artist;
                                expander.artwork = currentPlaylist.artwork;
                                expander.nextPlaylistId = currentPlaylist.nextPlaylistId;
                        		playlist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                        	}
                        }
                    }
                }

                // Checked before publishing, so a cancelled expansion never replaces
                // currentPlaylist or triggers a save.
                if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
                	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	this.broadcastError(null,  metadataPlaylistMetadataId);
                	return;
                }
                
                if (playlist != null) {
                	
                	this.setStatus(PlaylistStatus.EXPANDED);
                    
                    AudioService.onPlaylistExpanded(playlist);
                	
            		if (playlist != null) {
            			final Intent broadcastIntent = new Intent();
            			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			// Replaced before the broadcast, as in the load path.
            			Audioplayer_1620102808_309bbd708c_PlaylistManager.currentPlaylist = playlist;
            			broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
            			this.broadcaster.sendBroadcast(broadcastIntent);
            		}
                	
                	// Runs after the EXPANDED broadcast. savePlaylist then moves the stored status
                	// on to SAVED or ERROR_SAVING.
                	if (saveAfterExpanding) {
                		this.savePlaylist(playlist, filename);
                	}
                } else {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null,  metadataPlaylistMetadataId);                	
                }
                
            } else if (ACTION_SAVE.equals(action)) {
               	this.setStatus(PlaylistStatus.SAVING);
               	
                final String filename = intent.getStringExtra(FILENAME);

                // Saves whatever playlist is current at this moment. If there is none,
                // savePlaylist reports ERROR_SAVING.
                this.savePlaylist(Audioplayer_1620102808_309bbd708c_PlaylistManager.currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(FILENAME, filename);
        this.broadcaster.sendBroadcast(broadcastIntent);
    }
    
    
    /**
     * Status is always included. Filename and playlist ID are added only when non-null, so
     * receivers must handle either being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(STATUS, this.status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(broadcastIntent);
    }
    
    
    /**
	 * Gets the action prefix.
	 * @return The action prefix, ending with a dot
	 */
	public static String getActionPrefix() {
		// The trailing dot lets callers match broadcast and action names by prefix.
		return ACTION_PREFIX + "."; //$NON-NLS-1$
	}
	
	
    /**
     * Reads the status of the playlist.
     * @param context
     * @return The stored status of the playlist, or {@link PlaylistStatus#UNKNOWN} if none is stored.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file and "STATUS" key that saveStatus writes.
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) { //$NON-NLS-1$
            // valueOf throws IllegalArgumentException if the stored name no longer matches an enum
            // constant.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())); //$NON-NLS-1$
        }
        return status;
    }
    
    
    /**
     * Returns whether a playlist is currently expanding in the background.
     * @param context
     * @return Whether a playlist is currently expanding in the background
     */
    static boolean isExpanding(final ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    

    /**
     * Returns whether a playlist is currently being loaded or expanded in the background.
     * @param context
     * @return Whether a playlist is currently being loaded or expanded in the background
     */
    static boolean isLoading(final ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
    	// EXPANDING counts here and in isSaving alike.
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    
    /**
     * Returns whether a playlist is currently being saved or expanded in the background.
     * @param context
     * @return Whether a playlist is currently being saved or expanded in the background
     */
    static boolean isSaving(final ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    /**
     * Loads a playlist.
     * @return The new playlist
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    	Playlist playlist = null;
    	// A fresh loader for each request, published in the field so a cancel can reach it.
    	this.playlistStore = new Playlist.PlaylistLoader();
        if (this.playlistStore != null) {
            try {
                // Taken before opening, so the age is measured from the start of the request.
                // Example: with a limit of 86,400,000 ms, a file modified 90,000,000 ms earlier is
                // STALE.
                final long currentTimeMillis = System.currentTimeMillis();
            	this.playlistStore.load(this, filename);
                // On failure or cancellation this returns null. A failure sets ERROR_LOADING, and a
                // cancellation leaves the status at LOADING for the caller.
                final boolean failed = this.playlistStore.isCancelled() || this.playlistStore.hasFailed(); 
                if (!failed) {
                    final long age = currentTimeMillis - this.playlistStore.creationTime;
                	// A negative age, a modification time in the future, counts as STALE unless
                	// there is no limit.
                	if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) { // No age limit, or an age within the limit 
                        playlist = this.playlistStore.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                	    AudioService.onPlaylistLoaded(playlist);
                	} else {
                        this.setStatus(PlaylistStatus.STALE);
                	}
                } else if (this.playlistStore.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException x) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException x) {
                x.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }   	
        return playlist;
    }
    
    
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) { //$NON-NLS-1$
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        // Set before the store is replaced, so onDestroy sees SAVING and does not cancel the
        // write.
        this.setStatus(PlaylistStatus.SAVING);
        this.playlistStore = new Playlist.PlaylistLoader(playlist);
        if (this.playlistStore == null) {
            return;
        }
        
        try {
            this.playlistStore.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        } catch (final IOException x) {
            x.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }
    
    
    /**
     * Every status change updates both the field and the persisted copy, so readStatus agrees with
     * the broadcasts.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status); //$NON-NLS-1$
    }
    
    
    /**
     * Saves the status of the playlist.
     * @param key
     * @param status
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
            	preferencesEditor.putString(key, status.name());
            	// commit writes synchronously on the worker thread, so the status is stored before
            	// the next step broadcasts.
            	preferencesEditor.commit();
            }
        }
    }

    
    /**
     * Static and shared by every instance of the service and by its callers.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1620102808_309bbd708c_PlaylistManager.currentPlaylist = playlist;
    }

	/**
	 * Gets the currently loaded playlist
	 * @return The currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1620102808_309bbd708c_PlaylistManager.currentPlaylist;
	}

}
