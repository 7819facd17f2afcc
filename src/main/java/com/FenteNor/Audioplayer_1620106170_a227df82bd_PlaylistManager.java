package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.FenteNor.Playlist.PlaylistExpander;
import com.FenteNor.Playlist.PlaylistLoader;
import com.FenteNor.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService object will be used to execute playlist management tasks in its own thread.
 * 
 * Broadcast Intents will be used to notify user interface components when particular playlist
 * management tasks have been completed so as to allow such components to update their state.
 * 
 */
public class Audioplayer_1620106170_a227df82bd_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_SAVED =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String EXTRA_FILENAME =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.AcmeApps_Aghani_Elissa_Khoury.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 86400000 ms is 24 × 60 × 60 × 1000, i.e. one day. It applies only when a load intent has no
	 * EXTRA_MAX_AGE_MILLISECS extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private static final String LOCAL_PREFS_NAME = 
		"com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives this service instance and is shared by every caller in the
	 * process through getCurrentPlaylist().
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Constructs a service instance.
	 */
	public Audioplayer_1620106170_a227df82bd_PlaylistManager() {
		// Names the worker thread that processes the queued intents one at a time.
		super("Audioplayer_1620106170_a227df82bd_PlaylistManager");
	}
	
	/** 
	 * Creates a load intent that may be used for convenience by launchers of this service.
	 * @param ctx Context reference from which call is being made.
	 * @param filename Name of playlist file to load.
	 * @return Load intent that may be passed to Context.startService(android.content.Intent).
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent result = new Intent(Audioplayer_1620106170_a227df82bd_PlaylistManager.ACTION_LOAD, null, 
				ctx, Audioplayer_1620106170_a227df82bd_PlaylistManager.class);
		result.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 turns the staleness check off, so loads started through this helper never
		// end up STALE.
		result.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	/**
	 * Loads a playlist from a file with a given name. If a positive cache expiry is given and
	 * the file was last modified longer ago than that (or in the future), the playlist is
	 * considered stale and is not built. Records the resulting {@link PlaylistStatus}.
	 * @param filename Name of file containing playlist to load.
	 * @param cacheExpiryMillisecs Maximum age of the playlist file in milliseconds.
	 * Values not above zero disable the check.
	 * @return Loaded playlist, which will be null if the file is stale, not found
	 * or an error occurred.
	 */
	private Playlist loadPlaylist(String filename, long cacheExpiryMillisecs) {
		Playlist result = null;
		// The field is replaced on each load so that a cancel request or onDestroy acts on the
		// loader for the current task.
		loader = new PlaylistLoader(); 
		if (loader != null) {
			PlaylistStatus newStatus = null;
			try {
				// The age is measured from before loading starts. For example, a file modified 2
				// hours ago is 7200000 ms old, which is within the one-day default, so it is
				// built.
				long before = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader reports failed or cancelled, nothing is built and result stays null.
				// A failure sets ERROR_LOADING; after a cancel newStatus stays null, so the status is
				// left as it was.
				if (!loader.hasFailed() && !loader.isCancelled()) {
					// A negative age means the file timestamp is in the future. Any positive
					// expiry then treats the file as stale.
					long millisSinceLastModified = before - loader.creationTime;
					if (cacheExpiryMillisecs > 0 && (millisSinceLastModified < 0
							|| millisSinceLastModified > cacheExpiryMillisecs)) {
						// Playlist file has expired.
						newStatus = PlaylistStatus.STALE;
					} else {
						result = loader.toPlaylist(this);
						// Playlist has been loaded and is "fresh".
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				} else if (loader.hasFailed()) {
					newStatus = PlaylistStatus.ERROR_LOADING;
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; the other order does not compile.
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			if (newStatus != null) {
				setStatus(newStatus);
			}
		}
		return result;
	}
	
	/** 
	 * Reads current playlist processing status.
	 * @param ctx Context reference from which call is being made.
	 * @return Requested playlist processing status.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status is kept in preferences so the static queries below can read it without a
		// service instance.
		SharedPreferences localPrefs = ctx.getSharedPreferences(LOCAL_PREFS_NAME, Context.MODE_PRIVATE);
		if (localPrefs != null && localPrefs.contains(STATUS_KEY)) {
			// valueOf throws IllegalArgumentException if the stored name matches no constant, so
			// renaming a PlaylistStatus constant affects names already stored.
			status = PlaylistStatus.valueOf(
					localPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Returns prefix string used by the custom {@linkplain android.content.Intent intent}
	 * actions of this service.
	 * @see android.content.Intent
	 */
	public static String getActionPrefix() {
		// ACTION_* and BROADCAST_* strings start with this prefix; the EXTRA_* keys use a
		// different one.
		return "com.AcmeApps_Aghani_Elissa_Khoury.Audioplayer_1620106170_a227df82bd.PlaylistManager.";
	}

	/**
	 * Stores a reference to the current playlist.
	 * @param playlist New playlist to use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves given playlist to a file with given name.
	 * Broadcasts intents to inform about the status of the {@link PlaylistStatus} of saving the file.
	 * @param playlist Playlist to be saved.
	 * @param filename Name of file to save playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist or an empty filename is reported as ERROR_SAVING, with an error
		// broadcast that carries no playlist id.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// This replaces the loader, so a cancel request now targets the save. onDestroy leaves a
		// loader alone while the status is SAVING.
		loader = new PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
		}
	}
	
	/**
	 * Records playlist processing status.
	 * @param status Playlist processing status to save.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The field feeds EXTRA_STATUS in broadcasts from this instance, and the preference feeds
		// the static readers. Both must be updated together.
		putStatus(STATUS_KEY, status);
	}
	
	/**
	 * Broadcasts Intents to inform add-in listeners that playlist has been saved.
	 * @param filename Name of file to which playlist was saved.
	 * @see #savePlaylist(Playlist, String)
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1620106170_a227df82bd_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME, filename);
		// LocalBroadcastManager delivers only to receivers registered within this process.
		broadcastManager.sendBroadcast(broadcast);
	}

	/** 
	 * Records playlist processing status by its name in the local preferences.
	 * @param key Preference entry key.
	 * @param status Playlist processing status to save.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences localPrefs = getSharedPreferences(LOCAL_PREFS_NAME, Context.MODE_PRIVATE);
		if (localPrefs != null) {
			SharedPreferences.Editor editor = localPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously. That is acceptable here because callers run on the
				// worker thread, and the status is then readable as soon as setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts Intents to inform add-in listeners that an error occurred.
	 * @param filename Name of file referenced in error, if known.
	 * @param playlistId Identifier of playlist referenced in error, if known.
	 * If provided, the broadcast Intent will have the {@link Audioplayer_1620106170_a227df82bd_PlaylistManager#EXTRA_PLAYLIST_ID} extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1620106170_a227df82bd_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports the status at the time of the call, so setStatus must run before
		// broadcastError.
		broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Returns the current playlist.
	 * @return Current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** 
	 * Returns whether expansion of playlist references is currently in progress.
	 * @param ctx Context reference from which call is being made.
	 * @return Whether playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/** 
	 * Returns whether a playlist is currently being loaded or expanded.
	 * @param ctx Context reference from which call is being made.
	 * @return Whether playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}
	
	/** 
	 * Returns whether a playlist is currently being saved or expanded.
	 * @param ctx Context reference from which call is being made.
	 * @return Whether playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}

	/**
	 * Initializes broadcast manager so as to allow delivery of Intents to components 
	 * within application process.
	 * @see #onDestroy()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels file loading and playlist expansion, if in progress.
	 * @see #onCreate()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled when the service is destroyed; only loading is.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles Intents according to their intended playlist management function.
	 * @param intent Action to undertake according to Intent parameters.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (Audioplayer_1620106170_a227df82bd_PlaylistManager.ACTION_LOAD.equals(action)) {
			// Load a playlist from a file with given name.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME);
			long cacheExpiryMillisecs = intent.getLongExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, // Cache expiry for playlist file.
					Audioplayer_1620106170_a227df82bd_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, cacheExpiryMillisecs);
			// The cancelled flag is set from onStartCommand on the main thread and is only checked
			// after loadPlaylist returns.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())
					) {
				// Loading was cancelled.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist == null) {
				// Signal playlist load failure.
				Intent broadcast = new Intent();
				broadcast.setAction(Audioplayer_1620106170_a227df82bd_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// At this point the status is STALE, NOT_FOUND or ERROR_LOADING.
				broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_STATUS, status.name());
				broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcast);
			} else {
				// Signal that the playlist was loaded.
				Intent broadcast = new Intent();
				broadcast.setAction(Audioplayer_1620106170_a227df82bd_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Keep a reference to the loaded playlist.
				setCurrentPlaylist(playlist);
				broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME, filename);
				broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcast);
			}
		} else if (Audioplayer_1620106170_a227df82bd_PlaylistManager.ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// This local copy shadows the static field for the rest of this branch.
			Playlist currentPlaylist = getCurrentPlaylist();
			// We need a current playlist ...
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = currentPlaylist.id;
			// Resource ID of the list of audio files.
			int filesRefId = intent.getIntExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILES_RES_ID, 0);
	        // Corresponding playlist track titles.
			int titlesRefId = intent.getIntExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
			// Corresponding playlist track descriptions.
			int descriptionsRefId = intent.getIntExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
			// Corresponding playlist track types.
			int typesRefId = intent.getIntExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
			// Name of file to which the expanded playlist will be stored.
			String filename = intent.getStringExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME);
			// An empty filename disables saving. A null filename passes this test, and
			// savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				// Service was cancelled.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				return;
			} else if (currentPlaylist != null) {
				// Expand the playlist.
				Resources resources = getResources();
				if (resources != null) {
					expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
					if (expander != null) {
						String filesRef[] = resources.getStringArray(filesRefId);
						String titlesRef[] = resources.getStringArray(titlesRefId);
						String descriptionsRef[] = resources.getStringArray(descriptionsRefId);
						String typesRef[] = resources.getStringArray(typesRefId);
						// Copy collection attributes to expander.
						expander.sourceDir = currentPlaylist.sourceDir;
						expander.sourceType = currentPlaylist.sourceType;
						expander.sourcePath = currentPlaylist.sourcePath;
						expander.sourceFlags = currentPlaylist.sourceFlags;
						playlist = expander.expand(filesRef, titlesRef, 
								descriptionsRef, typesRef).toPlaylist();
					}
				}
			}
			// Cancellation is checked first, so a cancelled expansion reports CANCELLED_EXPANDING
			// even if build() returned a playlist.
			if (expander != null && expander.isCancelled()) {
				// Playlist expansion was cancelled.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (playlist != null) {
				// Playlist has changed. Notify subscribers.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				// Signal that the playlist was expanded.
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(Audioplayer_1620106170_a227df82bd_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Keep the reference to the expanded playlist.
					setCurrentPlaylist(playlist);
					broadcast.putExtra(Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
				// Save the expanded playlist if requested.
				if (saveAfterExpanding) {
					// Saving runs within the same request, so the status moves EXPANDED, then
					// SAVING, then SAVED or ERROR_SAVING, after the EXPANDED broadcast has gone
					// out.
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (Audioplayer_1620106170_a227df82bd_PlaylistManager.ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = getCurrentPlaylist();
			savePlaylist(playlist, intent.getStringExtra(
					Audioplayer_1620106170_a227df82bd_PlaylistManager.EXTRA_FILENAME));
		} else if (Audioplayer_1620106170_a227df82bd_PlaylistManager.ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}
	
	/**
	 * Intercepts cancel requests so that running tasks are cancelled and the
	 * service is stopped; all other requests are passed on to the queue.
	 * @param intent Playlist management action intent.
	 * @param flags Additional data about this start request. 
	 * @param startId Unique integer representing this specific request to start.
	 * @see #ACTION_CANCEL
	 * @see android.app.Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& Audioplayer_1620106170_a227df82bd_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			// Handling cancel here, on the main thread, lets it reach a task that is already
			// running; queued for onHandleIntent, it would wait until that task finished.
			cancelled = true;
			if (loader != null) {
				loader.state = LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// Cancel intents are also passed on and queued, where onHandleIntent treats them as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}

}
