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
 * This class provides background loading, expansion, and saving of playlists using an IntentService
 */
public class Audioplayer_1620102039_7d4802b720_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name below is built from these two prefixes, so changing them
	 * changes every name that senders and receivers must match.
	 */
	private static final String APP_PACKAGE = "com.example.player.";
	private static final String INTENT_PACKAGE = APP_PACKAGE + "Audioplayer_1620102039_7d4802b720.";

	private static final String LOAD_ACTION = INTENT_PACKAGE + "PlaylistManager.action.LOAD";
	private static final String CANCEL_ACTION = INTENT_PACKAGE + "PlaylistManager.action.CANCEL";
	private static final String EXPAND_ACTION = INTENT_PACKAGE + "PlaylistManager.action.EXPAND";
	private static final String SAVE_ACTION = INTENT_PACKAGE + "PlaylistManager.action.SAVE";

	/**
	 * Used as a key for broadcasts sent when the playlist has been loaded
	 */
	private static final String PLAYLIST_LOADED_BROADCAST = INTENT_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Used as a key for broadcasts sent when the playlist load fails
	 */
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = INTENT_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Used as a key for broadcasts sent when the playlist has been expanded
	 */
	private static final String PLAYLIST_EXPANDED_BROADCAST = INTENT_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Used as a key for broadcasts sent when the playlist has been saved
	 */
	private static final String PLAYLIST_SAVED_BROADCAST = INTENT_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Used as a key for broadcasts sent when an error occurs
	 */
	private static final String ERROR_BROADCAST = INTENT_PACKAGE + "PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys use APP_PACKAGE, not INTENT_PACKAGE. Senders must use these exact keys.
	 */
	private static final String EXTRA_PREFIX = APP_PACKAGE + "PlaylistManager.extra";

	/**
	 * The name of the playlist file - for loading or to specify save destination
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";

	/**
	 * The ID of the playlist in the broadcast
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

	/**
	 * The status of the PlaylistManager sent along with broadcasts
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";

	/**
	 * Maximum age in milliseconds in order for a cached playlist to be considered fresh
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

	/**
	 * Playlist files array resource ID
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";

	/**
	 * Playlist titles array resource ID
	 */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";

	/**
	 * Playlist descriptions array resource ID
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";

	/**
	 * Playlist track types array resource ID
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

	/**
	 * True if the playlist should be saved after expanding
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

	/**
	 * The status is also kept in this preferences file, so the static is...() checks can read it
	 * without a service instance.
	 */
	private static final String PREF_PACKAGE = INTENT_PACKAGE + "PlaylistManager";

	/**
	 * Keys for preferences
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This is used only when the intent has no
	 * EXTRA_MAX_AGE_MILLISECS. createLoadIntent always sets 0, so its loads never use this
	 * default.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 day in milliseconds

	/**
	 * This is static so it outlives a single intent or service instance. EXPAND and SAVE work on
	 * whatever the last LOAD or EXPAND stored here.
	 */
	private static Playlist currentPlaylist = null;

	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * Create a PlaylistManager intent to load
	 * @param context the context
	 * @param filename the name of the playlist file
	 * @return the intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1620102039_7d4802b720_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the playlist is cancelled, failed, stale, missing or unreadable. A cancel
	 * leaves the status unchanged, and a failure that doesn't throw sets ERROR_LOADING. Example:
	 * created 1,000 ms before now with a max of 86,400,000 gives FRESH. A creation time after now
	 * gives STALE, unless maxAgeMilliSecs <= 0.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		PlaylistStatus errorStatus;
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Get the current moment in milliseconds and use to check the age of the playlist later
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long elapsedSinceCreated = now - loader.creationTime;
					if ((maxAgeMilliSecs <= 0) || ((elapsedSinceCreated >= 0) && (elapsedSinceCreated <= maxAgeMilliSecs))) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified before onHandleIntent sends the loaded
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// The playlist was too old
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return playlist;
	}
	
	/**
	 * valueOf throws IllegalArgumentException for a stored name that is not a current
	 * PlaylistStatus constant. Renaming a constant breaks reading saved values.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * @param context
	 * @return true if there is an asynchronous expand task in progress
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}
		return expanding;
	}
	
	/**
	 * @param context
	 * @return true if there is an asynchronous load or expand task in progess
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loadingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			loadingOrExpanding = true;
		}
		return loadingOrExpanding;
	}
	
	/**
	 * @param context
	 * @return true if there is an asynchronous save or expand task in progess
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean savingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			savingOrExpanding = true;
		}
		return savingOrExpanding;
	}
	
	/**
	 * A null playlist or a null or empty name skips saving and reports ERROR_SAVING. The loader
	 * field is replaced, so a cancel arriving now targets this save.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * The field and the preference are always written together, so the broadcasts and the static
	 * checks agree.
	 */
	private void setStatus(PlaylistStatus val) {
		status = val;
		putStatus(PREF_STATUS, val);
	}
	
	private void broadcastSaved(String fileName) {
		Intent i = new Intent();
		i.setAction(PLAYLIST_SAVED_BROADCAST);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(i);
	}
	
	private void putStatus(String key, PlaylistStatus val) {
		SharedPreferences prefs = getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, val.name());
				// commit() writes synchronously, so readStatus sees the value as soon as setStatus
				// returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String fileName, String playlistId) {
		Intent i = new Intent();
		i.setAction(ERROR_BROADCAST);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends the current status, so callers must call setStatus before broadcastError.
		i.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			i.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(i);
	}

	/**
	 * The name is used for the worker thread.
	 */
	public Audioplayer_1620102039_7d4802b720_PlaylistManager() {
		super("Audioplayer_1620102039_7d4802b720_PlaylistManager");
	}
	
	/**
	 * @return the full package name of the PlaylistManager
	 */
	public static String getNamePrefix() {
		// This must equal INTENT_PACKAGE + "PlaylistManager.", the prefix of the action and
		// broadcast names.
		return "com.example.player.Audioplayer_1620102039_7d4802b720.PlaylistManager.";
	}
	
	/**
	 * @return the current Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Interrupt load or save if in progress
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Interrupt expansion if in progress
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
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// If no file name has been specified, return an error status
				if ((fileName == null) || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
				// If cancelled, broadcast an error instead of the result
				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(PLAYLIST_LOADED_BROADCAST);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is set before sending, so receivers can read it
						// through getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						i.putExtra(EXTRA_FILENAME, fileName);
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(i);
					}
				} else {
					Intent i = new Intent();
					i.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// This is STALE, NOT_FOUND or ERROR_LOADING.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, fileName);
					broadcaster.sendBroadcast(i);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandingPlaylist = getCurrentPlaylist();
				if (expandingPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String expandingPlaylistId = expandingPlaylist.id;
				// All four array extras are required. 0 is not a valid resource ID, and
				// getStringArray throws Resources.NotFoundException for it.
				int filesResource = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResource = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResource = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResource = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String expanderFileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this check, and savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(expanderFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, expandingPlaylist.id);
					return;
				} else if (expandingPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(expandingPlaylist.id, expandingPlaylist.name);
						if (expander != null) {
							String[] contentUris = resources.getStringArray(filesResource);
							String[] titles = resources.getStringArray(titlesResource);
							String[] descriptions = resources.getStringArray(descriptionsResource);
							String[] trackTypes = resources.getStringArray(trackTypesResource);
							expander.author = expandingPlaylist.author;
							expander.artwork = expandingPlaylist.artwork;
							expander.description = expandingPlaylist.description;
							expander.category = expandingPlaylist.category;
							expandedPlaylist = expander.expand(contentUris, titles, descriptions, trackTypes).toPlaylist();
						}
					}
				}
				
				// If interrupted, broadcast error and exit
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, expandingPlaylistId);
					return;
				}
				
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist, which becomes current just below.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent i = new Intent();
						i.setAction(PLAYLIST_EXPANDED_BROADCAST);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(i);
					}
					// The save runs after the expanded broadcast, moving the status on to SAVING
					// and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, expanderFileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, expandingPlaylistId);
				}
			} else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (CANCEL_ACTION.equals(action)) {
				// Do nothing: onStartCommand will handle cancelling loader and expander immediately
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Interrupt load or expand immediately
		if (intent != null) {
			final String action = intent.getAction();
			// This is handled on the main thread because the worker thread may be busy with the
			// very task being cancelled.
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				// Cancel load or save if in progress
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// Cancel expansion if in progress
				if (expander != null) {
					expander.cancel();
				}
				// Stop the service to end it if it is in the load or expand service queues
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
