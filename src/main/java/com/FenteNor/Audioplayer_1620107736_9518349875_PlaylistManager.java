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
 * Handles load, expand and save requests one at a time on the IntentService worker thread. Each
 * status change is also written to shared preferences, so other components can read it through
 * getStatus without holding this instance. Cancel requests arrive through onStartCommand on the
 * main thread, which is why the shared fields are volatile.
 */
public class Audioplayer_1620107736_9518349875_PlaylistManager extends IntentService {

	/** Scope for actions recognized by the PlaylistManager. */
	private static final String actionPrefix = "com.demo_label_player.Audioplayer_1620107736_9518349875.PlaylistManager.";

	/** Loads a playlist. */
	static final String actionLoadPlaylist = actionPrefix+"action.LOAD";
	/** Expands a playlist. */
	static final String actionExpandPlaylist = actionPrefix+"action.EXPAND";
	/** Saves a playlist. */
	static final String actionSavePlaylist = actionPrefix+"action.SAVE";
	/** Cancels the current operation. */
	static final String actionCancel = actionPrefix+"action.CANCEL";

	/** Scope for broadcast messages broadcast by the PlaylistManager. */
	private static final String broadcastPrefix = actionPrefix+"broadcast.";

	/** The Playlist was successfully loaded. */
	static final String broadcastPlaylistLoaded = broadcastPrefix+"PLAYLIST_LOADED";
	/** The Playlist could not be loaded (e.g. it may not exist). */
	static final String broadcastPlaylistNotLoaded = broadcastPrefix+"PLAYLIST_NOT_LOADED";
	/** The Playlist was successfully expanded. */
	static final String broadcastPlaylistExpanded = broadcastPrefix+"PLAYLIST_EXPANDED";
	/** The Playlist was saved. */
	static final String broadcastPlaylistSaved = broadcastPrefix+"PLAYLIST_SAVED";
	/** Unable to execute an action, or some other error occurred. */
	static final String broadcastError = broadcastPrefix+"ERROR";

	/** Scope for the extras read and written by the PlaylistManager. */
	private static final String extraPrefix = "com.demo_label_player.PlaylistManager.extra.";

	/** Filename of a Playlist file. */
	static final String extraFileName = extraPrefix+"FILENAME";
	/** The ID of a Playlist. */
	static final String extraPlaylistId = extraPrefix+"PLAYLIST_ID";
	/** The ID of an array of (audio) resources built into the APK. */
	static final String extraResourceIdArray = extraPrefix+"FILES_RES_ID";
	/** The ID of an array of (audio) resource titles that can be built into the APK. */
	static final String extraTrackTitlesResId = extraPrefix+"TITLES_RES_ID";
	/** The ID of an array of (audio) resource descriptions that can be built into the APK. */
	static final String extraTrackDescriptionsResId = extraPrefix+"DESCRIPTIONS_RES_ID";
	/** The ID of an array of (audio) resource track types that can be built into the APK. */
	static final String extraTrackTypesResId = extraPrefix+"TRACK_TYPES_RES_ID";
	/** Save a playlist after expanding it. */
	static final String extraSaveAfterExpanding = extraPrefix+"SAVE_AFTER_EXPANDING";
	/** The PlaylistManager's status, as a string. */
	static final String extraStatusMessage = extraPrefix+"STATUS";

	/** Default time interval to keep a playlist around before reloading it (in milliseconds). */
	static final long DEFAULT_MAX_AGE_MILLISECS = 1000*60*60*24;	// 24 HOURS
	/** Maximum age of a playlist; reload the playlist file when it's older than this many milliseconds. */
	static final String extraMaxAgeMillisecs = extraPrefix+"MAX_AGE_MILLISECS";

	/** Local broadcast manager used to send this service's broadcasts. */
	private LocalBroadcastManager broadcastManager;
	/** Helper for loading a playlist. */
	private volatile Playlist.PlaylistLoader loader;
	/** Helper for expanding a playlist. */
	private volatile Playlist.PlaylistExpander expander;
	/** Current status. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** Indicates whether or not the user has cancelled the current operation. */
	private volatile boolean cancelled;

	/** The most recently-loaded Playlist; */
	private static Playlist currentPlaylist;

	/**
	 * Preferences file that holds the status; saveStatus and getStatus must both use this name.
	 */
	private static final String statusPreferencesId = "com.demo_label_player.Audioplayer_1620107736_9518349875.PlaylistManager";

	private static final String preferenceStatus = "STATUS";

	public Audioplayer_1620107736_9518349875_PlaylistManager() {
		super("Audioplayer_1620107736_9518349875_PlaylistManager");
	}

	/**
	 * Helper method to create an {@link Intent} that will cause the PlaylistManager to load a playlist.
	 * 
	 * @param context
	 * @param playlistFilename The filename of the playlist to load.
	 * 
	 * @return Intent that causes the PlaylistManager to load a playlist, whatever its age.
	 */
	static Intent buildLoadIntent(Context context, String playlistFilename) {
		Intent result = new Intent(actionLoadPlaylist, null, context, Audioplayer_1620107736_9518349875_PlaylistManager.class);
		result.putExtra(extraFileName, playlistFilename);
		// A max age of 0 turns off the age check, so this intent loads the file however old it is.
		// Without the extra, the 24-hour default applies.
		result.putExtra(extraMaxAgeMillisecs, 0L);
		return result;
	}

	/**
	 * {@link #onHandleIntent(Intent) onHandleIntent} invokes this method to perform the actual work of loading a playlist.
	 * It records its status while it's working.
	 *
	 * @param filename The filename of the playlist to load.
	 * @param maxAgeMillisecs Time interval to cache playlists; zero or less means no limit.
	 * 
	 * @return {@link Playlist} instance (hopefully) loaded from a playlist file.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Captured before opening, so time spent in open isn't counted in the file's age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed open returns null. A failure sets ERROR_LOADING; a cancel
				// leaves the status for the caller.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long timestamp = loader.creationTime;
					final long diffMillisecs = now-timestamp;
					// A max age of zero or less skips this check. Example: a max age of 86,400,000
					// (24 hours) and a file stamped 25 hours ago gives diff 90,000,000, which is
					// stale. A timestamp in the future gives a negative diff and also counts as
					// stale.
					if (maxAgeMillisecs > 0 && (diffMillisecs < 0 || diffMillisecs > maxAgeMillisecs)) {
						// result stays null, so the caller broadcasts PLAYLIST_NOT_LOADED with
						// status STALE.
						updateStatus(PlaylistStatus.STALE);
					} else {
						result = loader.toPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				} else if (loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				// A missing file gets its own status, separate from other read errors.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String outputFileName) {
		// Needs a non-null playlist and a non-empty file name. Otherwise execution falls through
		// to ERROR_SAVING.
		if (playlist != null && (outputFileName == null || "".equals(outputFileName)) == false) {
			updateStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, outputFileName);
				updateStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(outputFileName);
				// Returning here skips the error report below.
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Reached on bad arguments, a null loader or an IOException.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(outputFileName, null);
	}

	/**
	 * Updates the current status, and saves it in the preferences.
	 * 
	 * @param status {@link PlaylistStatus}
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so getStatus sees the new value as soon as this returns.
		saveStatus(preferenceStatus, status);
	}

	private void saveStatus(String key, PlaylistStatus newValue) {
		SharedPreferences preferences = getSharedPreferences(statusPreferencesId, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, newValue.name());
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN when no status has ever been stored.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(statusPreferencesId, MODE_PRIVATE);
		if (preferences != null) {
			String statusName = preferenceStatus;
			if (preferences.contains(statusName)) {
				// Enum.valueOf throws IllegalArgumentException if the stored name doesn't match a
				// current PlaylistStatus constant.
				result = PlaylistStatus.valueOf(preferences.getString(statusName, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Broadcast a message telling the UI that the specified Playlist was saved.
	 * 
	 * @param fileName The playlist's filename.
	 */
	private void sendSavedBroadcast(String fileName) {
		Intent intent = new Intent();
		intent.setAction(broadcastPlaylistSaved);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extraFileName, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcast a message telling the UI that an error occurred, along with the current status.
	 * 
	 * @param filename The playlist's filename, or null.
	 * @param playlistId The playlist's ID, or null.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(broadcastError);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the last value passed to updateStatus, so callers set the status before
		// broadcasting.
		intent.putExtra(extraStatusMessage, status.name());
		if (filename != null) {
			intent.putExtra(extraFileName, filename);
		}
		if (playlistId != null) {
			intent.putExtra(extraPlaylistId, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These checks read the persisted status, not the instance field, so they work without a
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// An operation that is saving isn't marked cancelled, so a save in progress runs to the
		// end.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isLoading() || loader.isSaving()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isStarted() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * @param intent  Current {@link Intent}.  Properties used here are:
	 *	
	 *<dl>
	 *	<dt>{@link #extraResourceIdArray}</dt>
	 *	<dd>Int ID of an array of file resource IDs.</dd>
	 *	<dt>{@link #extraTrackTitlesResId}</dt>
	 *	<dd>Int ID of an array of file resource titles.</dd>
	 *	<dt>{@link #extraTrackDescriptionsResId}</dt>
	 *	<dd>Int ID of an array of file resource descriptions.</dd>
	 *	<dt>{@link #extraTrackTypesResId}</dt>
	 *	<dd>Int ID of an array of file resource track types.</dd>
	 *	<dt>{@link #extraFileName}</dt>
	 *	<dd>The name of the file to load from or save to.</dd>
	 *	<dt>{@link #extraMaxAgeMillisecs}</dt>
	 *	<dd>The maximum age of a loaded playlist.</dd>
	 *	<dt>{@link #extraSaveAfterExpanding}</dt>
	 *	<dd>Whether to save the playlist after expanding it.</dd>
	 *</dl>
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist = null;
			if (actionLoadPlaylist.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(extraFileName);
				// Falls back to the 24-hour default only when the extra is absent.
				long maxAgeMillisecs = intent.getLongExtra(extraMaxAgeMillisecs, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && "".equals(filename) == false) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The cancel flag can be set from onStartCommand while the load is running, so
					// all three sources are checked after it returns.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						// Successfully loaded the playlist, so keep it and broadcast that it's ready.
						if (playlist != null) {
							Intent outIntent = new Intent();
							outIntent.setAction(broadcastPlaylistLoaded);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting, so receivers calling getCurrentPlaylist
							// get the new playlist.
							setCurrentPlaylist(playlist);
							outIntent.putExtra(extraFileName, filename);
							outIntent.putExtra(extraPlaylistId, playlist.id);
							broadcastManager.sendBroadcast(outIntent);
						}
					} else {
						// Unable to load the playlist, so broadcast that fact.
						Intent outIntent = new Intent();
						outIntent.setAction(broadcastPlaylistNotLoaded);
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						outIntent.putExtra(extraStatusMessage, status.name());
						outIntent.putExtra(extraFileName, filename);
						broadcastManager.sendBroadcast(outIntent);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (actionExpandPlaylist.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					// All four IDs must be supplied. 0 is never a valid resource ID, and
					// getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(extraResourceIdArray, 0);
					final int trackTitlesResId = intent.getIntExtra(extraTrackTitlesResId, 0);
					final int trackDescriptionsResId = intent.getIntExtra(extraTrackDescriptionsResId, 0);
					final int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);

					final String outputFileName = intent.getStringExtra(extraFileName);
					// A null file name passes this test. savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(outputFileName) == false && intent.getBooleanExtra(extraSaveAfterExpanding, false);

					// Handles a cancel that arrived before expansion started.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast (null, currentPlaylist.id);
						playlist = null;
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expanded playlist keeps the current playlist's id and title. Its
							// other metadata is copied below.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expander != null) {
								String[] pathArray = resources.getStringArray(filesResId);	// Track files.
								String[] titles = resources.getStringArray(trackTitlesResId);	// Track titles.
								String[] descriptions = resources.getStringArray(trackDescriptionsResId);	// Track descriptions.
								String[] trackTypeNames = resources.getStringArray(trackTypesResId);	// Track types.
								expander.description = currentPlaylist.description;
								expander.artwork = currentPlaylist.artwork;
								expander.author = currentPlaylist.author;
								expander.language = currentPlaylist.language;
								playlist = expander.expand(pathArray, titles, descriptions, trackTypeNames).toPlaylist();
							}
						}
					}
					// A cancel during expansion takes priority, even when a playlist was built.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, which also replaces the current one just
						// below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent outIntent = new Intent();
							outIntent.setAction(broadcastPlaylistExpanded);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							outIntent.putExtra(extraPlaylistId, playlist.id);
							broadcastManager.sendBroadcast(outIntent);
						}
						// Saving runs after the EXPANDED broadcast, so the status moves from
						// EXPANDED to SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, outputFileName);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					// There is no current playlist to expand; one must be loaded first.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			} else if (actionSavePlaylist.equals(action)) {
				// SAVING is set here and again inside savePlaylist.
				updateStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = getCurrentPlaylist();
				String outputFileName = intent.getStringExtra(extraFileName);
				savePlaylist(currentPlaylist, outputFileName);
			} else if (actionCancel.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Cancels loading, expanding and saving.
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued. This lets a cancel reach an
		// operation that is already running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (actionCancel.equals(action)) {
				// Never cleared, so it affects every later intent this instance handles.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Queues the intent as well; a cancel intent reaches onHandleIntent and does nothing
		// there.
		return super.onStartCommand(intent, flags, startId);
	}

	public static String getActionPrefix() {
		return actionPrefix;
	}

}
