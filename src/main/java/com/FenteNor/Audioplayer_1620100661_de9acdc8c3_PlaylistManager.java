/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Each outcome goes out as a local broadcast, and a status value is kept in shared preferences so
 * other components can read it through getStatus and the is* helpers. Loading reads a file through
 * PlaylistLoader and can reject it as stale. Expanding builds a new playlist from the static
 * current playlist plus four string-array resources and may save it. Cancel intents are handled in
 * onStartCommand on the main thread; they flag the running tasks, and the worker checks those
 * flags after the work.
 */
package com.FenteNor;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.FenteNor.Playlist.PlaylistExpander;
import com.FenteNor.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1620100661_de9acdc8c3_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile, like
	 * the task and cancel fields below.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile PlaylistLoader fileTask;

	private volatile PlaylistExpander expandTask;

	/**
	 * Set by a cancel intent and never reset, so every later request to this service instance
	 * reports a cancellation.
	 */
	private volatile boolean cancelled;

	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Static, so it is shared process-wide: expand and save both start from it, and it is replaced
	 * after each successful load or expand.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Also names the shared preferences file, with the trailing dot removed.
	 */
	private static final String ACTION_PREFIX = "com.FenteNor.Audioplayer_1620100661_de9acdc8c3.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.FenteNor.PlaylistManager.extra.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status is stored. The stored text always comes from status.name(),
	 * so valueOf can map it back.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus activityStatus = getStatus(context);
		// Expanding also counts as loading here.
		return (activityStatus == PlaylistStatus.LOADING || activityStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus activityStatus = getStatus(context);
		return (activityStatus == PlaylistStatus.SAVING || activityStatus == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1620100661_de9acdc8c3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);

		// A maximum age of 0 turns the staleness check off, because loadPlaylist only compares
		// ages when the maximum is positive.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	public Audioplayer_1620100661_de9acdc8c3_PlaylistManager() {
		// The name is given to the worker thread that IntentService creates.
		super("Audioplayer_1620100661_de9acdc8c3_PlaylistManager");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast below goes through it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Returns the playlist, or null when it is stale, missing, failed or cancelled. It sets the
	 * status for each case except cancellation, which onHandleIntent reports.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		PlaylistStatus errorStatus;
		Playlist playlist = null;
		fileTask = new PlaylistLoader();
		if (fileTask != null) {
			try {
				// Taken before loading, so the file's age is measured from when the request
				// started; the same variable is later reused as a 0/1 freshness flag.
				long consideredFresh = System.currentTimeMillis();
				fileTask.load(this, fileName);
				if (!fileTask.isCancelled() && !fileTask.hasFailed()) {
					// Example: with a one-day maximum (86,400,000 ms), a file created 90,000,000
					// ms earlier is stale. A negative age, meaning a creation time after the
					// start, also counts as stale.
					long fileAge = consideredFresh - fileTask.creationTime;
					// 0 when a positive maximum age is set and the file is older than it
					consideredFresh = (maxAgeMillis > 0) ? ((fileAge < 0) || (fileAge > maxAgeMillis)) ? 0
							: 1
							: 1;
					if (consideredFresh == 0) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}

					playlist = fileTask.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else if (fileTask.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
				setStatus(errorStatus);
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(errorStatus);
			}

		}
		return playlist;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here because this runs on the main thread even while the worker is
		// busy with an earlier intent. The intent is still handed to super, so it also reaches
		// onHandleIntent, where it does nothing.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (fileTask != null) {
				fileTask.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expandTask != null) {
				expandTask.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING, so a save in progress is not marked
		// cancelled.
		boolean loading = (status != PlaylistStatus.SAVING && fileTask != null && (fileTask
				.isLoading() || fileTask.isSaving()));
		if (loading) {
			fileTask.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expandTask != null && (expandTask.isStarted() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			Playlist playlist;
			String action = workIntent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is set before the work, so getStatus reports LOADING while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = workIntent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent; createLoadIntent always sets 0.
				final long maxAgeMillis = workIntent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// even if a playlist came back.
					if (cancelled
							|| (fileTask != null && fileTask
							.isCancelled())
							|| (expandTask != null && expandTask
							.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist == null) {
						Intent msgIntent = new Intent();
						msgIntent
								.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
						msgIntent.putExtra(EXTRA_STATUS, status.name());
						msgIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcaster.sendBroadcast(msgIntent);
					} else {
						if (playlist != null) {
							Intent msgIntent = new Intent();
							msgIntent
									.setAction(BROADCAST_PLAYLIST_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							msgIntent
									.putExtra(EXTRA_FILENAME, fileName);
							msgIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcaster.sendBroadcast(msgIntent);
						}
					}
					return;
				}
				// Reached only when the file name is missing or empty.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a current playlist from an earlier load or from
				// setCurrentPlaylist. Without one it broadcasts ERROR_EXPANDING with neither name
				// nor id.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String playlistId = basePlaylist.id;
					int fileNamesResID = workIntent.getIntExtra(
							EXTRA_FILES_RES_ID,
							0);
					int trackTitlesResID = workIntent
							.getIntExtra(
									EXTRA_TITLES_RES_ID,
									0);
					int trackDescsResID = workIntent
							.getIntExtra(
									EXTRA_DESCRIPTIONS_RES_ID,
									0);
					int trackTypesResID = workIntent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID,
							0);
					String fileName = workIntent
							.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this check. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !""
							.equals(fileName)
							&& workIntent
							.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING,
									false);
					// The cancel flag is checked only once here, before the expander is built;
					// later cancels are seen through expandTask.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						playlist = null;
						return;
					} else if (basePlaylist != null) {
						Resources rsrc = getResources();
						if (rsrc != null) {
							expandTask = new PlaylistExpander(basePlaylist.id, basePlaylist.name);
							if (expandTask != null) {
								String[] fileNames = rsrc
										.getStringArray(fileNamesResID);
								String[] trackTitles = rsrc
										.getStringArray(trackTitlesResID);
								String[] trackDescs = rsrc
										.getStringArray(trackDescsResID);
								String[] trackTypes = rsrc.getStringArray(trackTypesResID);

								// The expander constructor takes only id and name, so the
								// remaining metadata is copied over from the base playlist.
								expandTask.description = basePlaylist.description;
								expandTask.author = basePlaylist.author;
								expandTask.artwork = basePlaylist.artwork;
								expandTask.category = basePlaylist.category;

								playlist = expandTask.expand(fileNames, trackTitles,
										trackDescs, trackTypes).toPlaylist();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// A cancelled expander ends in CANCELLED_EXPANDING, even when expand produced
					// a playlist.
					if (expandTask == null	|| !expandTask.isCancelled()) {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								Intent msgIntent = new Intent();
								msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist becomes the current one, so a later SAVE
								// writes it.
								currentPlaylist = playlist;
								msgIntent.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcaster.sendBroadcast(msgIntent);
							}
							// Saving runs on the same worker thread after the expanded broadcast.
							// The status moves to SAVING, then to SAVED or ERROR_SAVING, with a
							// second broadcast.
							if (saveAfterExpanding) {
								savePlaylist(playlist, fileName);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						return;
					}
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; a null playlist or file name leads to
				// ERROR_SAVING.
				savePlaylist(currentPlaylist,
						workIntent.getStringExtra(
								EXTRA_FILENAME));
				return;
			}
			if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * The field feeds the broadcast status extras. The stored copy serves getStatus, and commit
	 * writes it before returning.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * SAVED is broadcast only when save finishes without an IOException; every other path falls
	 * through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// fileTask is replaced by a loader that wraps the playlist, so cancel and onDestroy
			// act on the save.
			fileTask = new PlaylistLoader(playlist);
			if (fileTask != null) {
				try {
					fileTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(msgIntent);
	}

	/**
	 * Carries the current status name so receivers can tell which failure or cancellation
	 * happened; file name and id are added only when they are not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			msgIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(msgIntent);
	}
}
