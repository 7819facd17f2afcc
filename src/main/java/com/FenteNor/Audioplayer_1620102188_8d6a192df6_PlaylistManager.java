/*
 * Runs playlist work in the background, one intent at a time: loading a playlist file, expanding
 * the current playlist with tracks from string-array resources, and saving it to a file. Progress
 * is kept as a PlaylistStatus in a volatile field and also written to private shared preferences,
 * so the static helpers can report it to other components without a service instance. Results go
 * out as local broadcasts: loaded, not loaded, expanded, saved, or an error carrying the current
 * status name. The loaded or expanded playlist is held in a static field that expand uses as its
 * base and save writes out, so expand and save need a prior load or setCurrentPlaylist. A cancel
 * intent is acted on in onStartCommand, so it can reach a loader or expander that is still
 * running.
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

import com.FenteNor.Playlist.PlaylistExpander;
import com.FenteNor.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1620102188_8d6a192df6_PlaylistManager extends IntentService {

	/**
	 * Used both as the shared-preferences file name for the status and as the prefix of every
	 * action and broadcast string.
	 */
	private static final String PRFX = "com.FenteNor.Audioplayer_1620102188_8d6a192df6.PlaylistManager";
	private static final String ACTION_LOAD = PRFX + ".action.LOAD";
	private static final String ACTION_SAVE = PRFX + ".action.SAVE";
	private static final String ACTION_EXPAND = PRFX + ".action.EXPAND";
	private static final String ACTION_CANCEL = PRFX + ".action.CANCEL";

	/**
	 * These are sent only through LocalBroadcastManager, so only receivers registered in this
	 * process get them.
	 */
	private static final String BROADCAST_LOADED = PRFX + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = PRFX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_SAVED = PRFX + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_EXPANDED = PRFX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = PRFX + ".broadcast.ERROR";

	static final String EXTRA_FILENAME = "com.FenteNor.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.FenteNor.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * createLoadIntent puts 0 here, which turns off the staleness check; an intent without this
	 * extra gets one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.FenteNor.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILES_RES_ID = "com.FenteNor.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.FenteNor.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.FenteNor.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.FenteNor.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.FenteNor.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so the playlist stays available to callers after the IntentService instance has
	 * stopped.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1620102188_8d6a192df6_PlaylistManager() {
		super("Audioplayer_1620102188_8d6a192df6_PlaylistManager");
	}

	/**
	 * Because the max age is 0, a load started this way is never reported as STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1620102188_8d6a192df6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the persisted value rather than the field, so it works when no service instance
	 * exists; setStatus only ever stores enum constant names, which valueOf can parse back.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PRFX, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Adds a trailing dot, so the result directly prefixes names such as "action.LOAD".
	 */
	public static String getPrefix() {
		return PRFX + ".";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist list) {
		currentPlaylist = list;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// abort unfinished work unless a save is in progress
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isLoading() || loader.isSaving())) {
			// Forcing the loader state makes loader.isCancelled true, which onHandleIntent reports
			// as CANCELLED_LOADING.
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the file is read, so isLoadingOrExpanding reports true for the whole
				// read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked before the null test because a cancelled load also returns null and
					// would otherwise be reported as not loaded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced only on success, so a failed or stale load keeps the
							// previous playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							String playlistId = playlist.id;
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
							broadcaster.sendBroadcast(loadedIntent);
						}
					} else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, for example STALE or NOT_FOUND, so
						// receivers can tell why nothing was loaded.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notLoadedIntent);
					}
				} else {
					// A missing or empty filename fails without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on whatever the last load, expand or setCurrentPlaylist left;
				// with nothing there it fails with ERROR_EXPANDING and no ids in the broadcast.
				Playlist basePlaylist = currentPlaylist;
				String basePlaylistId = null;
				if (basePlaylist != null) {
					basePlaylistId = basePlaylist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// All four array resource ids must be supplied; a missing extra is read as 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test but is rejected by savePlaylist with
				// ERROR_SAVING; an empty one turns the save off entirely.
				boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, (basePlaylist != null ? basePlaylist.id : null));
					return;
				} else if (basePlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						String[] fileNames = null;
						String[] titles = null;
						String[] descriptions = null;
						String[] trackTypes = null;
						// The base playlist's id, title and metadata are copied so the expanded
						// playlist keeps them, and the four arrays supply the tracks.
						expander = new PlaylistExpander(basePlaylist.id, basePlaylist.title);
						if (expander != null) {
							fileNames = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = basePlaylist.description;
							expander.artwork = basePlaylist.artwork;
							expander.author = basePlaylist.author;
							expander.category = basePlaylist.category;
							expandedPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).toPlaylist();
						}
					}
				}
				// A cancel from onStartCommand or onDestroy during expand() ends here as
				// CANCELLED_EXPANDING with the base playlist id.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, before currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(expandedIntent);
					}
					// The save runs on the same worker thread after the expanded broadcast, so the
					// status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds; a null playlist becomes ERROR_SAVING
				// inside savePlaylist.
				Playlist list = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(list, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Never cleared, so any later load or expand in this instance is reported as
				// cancelled.
				cancelled = true;
				if (loader != null) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void putStatus(String key, PlaylistStatus playlistStatus) {
		// commit writes synchronously, so a getStatus call made right after sees the new value.
		SharedPreferences prefs = getSharedPreferences(PRFX, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Updating the field and the preference together keeps the broadcast status and the persisted
	 * status equal.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		putStatus("STATUS", playlistStatus);
	}

	/**
	 * Returns a playlist only when the read was neither cancelled nor failed and is not stale;
	 * otherwise null with the status set. Example: max age one day is 86,400,000 ms; a file
	 * created two days earlier gives age 172,800,000, so STALE and null.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		loader = new PlaylistLoader();
		// Shadows the field and defaults to ERROR_LOADING, which is what the IOException branch
		// stores.
		PlaylistStatus status = PlaylistStatus.ERROR_LOADING;
		if (loader != null) {
			try {
				// Taken before the read, so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled read sets no status here, a failed one sets ERROR_LOADING; both
				// return null.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.creationTime;
					// A negative age, meaning a creation time after now, also counts as stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						status = PlaylistStatus.STALE;
						setStatus(status);
						return loadedPlaylist;
					} else {
						loadedPlaylist = loader.toPlaylist(this);
						status = PlaylistStatus.FRESH;
					}
					setStatus(status);
					// AudioService gets the playlist before onHandleIntent sends the loaded
					// broadcast.
					AudioService.onPlaylistLoaded(loadedPlaylist);
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
				setStatus(status);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(status);
			}
		}
		return loadedPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader lets onDestroy see the saving loader, and with status SAVING it
			// leaves it running.
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// Returning here skips the error path below, which is reached only after an
					// IOException.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(savedIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status name from the field, which is always the status set just before the
		// call.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		// Like the other helpers, this reads the persisted status, not a live instance.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
