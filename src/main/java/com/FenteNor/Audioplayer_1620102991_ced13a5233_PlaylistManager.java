/*
 * Runs playlist loading, expansion and saving as queued background jobs, started by intents such
 * as the one createLoadIntent builds, and reports each outcome as a local broadcast carrying a
 * status name, filename or playlist id. LOAD reads a file through a PlaylistLoader and rejects it
 * as stale when it is older than the allowed age. EXPAND rebuilds the shared loaded playlist from
 * four string-array resources through a PlaylistExpander and may then save it, while SAVE writes
 * the shared playlist to a file. The current PlaylistStatus is kept both in a field and in shared
 * preferences, so the static query methods can read it from any component with a context. CANCEL
 * is acted on at delivery in onStartCommand, which flags the running loader or expander and stops
 * the service.
 */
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

public class Audioplayer_1620102991_ced13a5233_PlaylistManager extends IntentService
{
	/**
	 * LOAD, EXPAND and SAVE are dispatched in onHandleIntent, while CANCEL is intercepted in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.action.SAVE";
	
	/**
	 * Broadcast actions sent through the local broadcast manager; ERROR and PLAYLIST_NOT_LOADED
	 * carry the status name under EXTRA_STATUS.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.FenteNor.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.FenteNor.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.FenteNor.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.FenteNor.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.FenteNor.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.FenteNor.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.FenteNor.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.FenteNor.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.FenteNor.PlaylistManager.extra.STATUS";
	
	static private final String CLAZZ = "Audioplayer_1620102991_ced13a5233_PlaylistManager";
	static private final String PREFERENCES_NAME = "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager";
	static private final String STATUS = "STATUS";
	/**
	 * One playlist shared by all service instances and callers: LOAD and EXPAND replace it on
	 * success, EXPAND and SAVE read it.
	 */
	static private Playlist loadedPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the service's worker thread, and a cancel must be seen across them.
	 */
	private volatile PlaylistStatus status;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Replaced by each loadPlaylist and savePlaylist call, so a cancel or destroy acts on
	 * whichever load or save is current.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel and never cleared, so any later LOAD or EXPAND handled by the same
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1620102991_ced13a5233_PlaylistManager()
	{
		super(CLAZZ);
		status = PlaylistStatus.UNKNOWN;
	}
	
	public static String getActionPrefix()
	{
		return "com.FenteNor.Audioplayer_1620102991_ced13a5233.PlaylistManager.";
	}
	
	/**
	 * These checks read the persisted status, so they work without a reference to the service and
	 * reflect the last status written, even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return PlaylistStatus.EXPANDING == readStatus(context);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return PlaylistStatus.LOADING == s
		|| PlaylistStatus.EXPANDING == s;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return PlaylistStatus.SAVING == s
		|| PlaylistStatus.EXPANDING == s;
	}
	
	static void setLoadedPlaylist(Playlist p)
	{
		loadedPlaylist = p;
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	/**
	 * A max age of 0 turns the staleness check off, since loadPlaylist only compares ages when the
	 * limit is positive.
	 */
	static Intent createLoadIntent(Context context, String url)
	{
		Intent i = new Intent(
			ACTION_LOAD,
			null,
			context,
			Audioplayer_1620102991_ced13a5233_PlaylistManager.class
		);
		i.putExtra(EXTRA_FILENAME, url);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Obtained here rather than in the constructor because the service's context is attached
		// only by the time onCreate runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra the limit defaults to 24 hours, 86,400,000 ms.
			long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Returns null unless the file was read and was fresh enough; the status it sets tells
			// receivers which case occurred.
			Playlist l = loadPlaylist(filename, maxAgeMillisec);
			
			// Checked after the load returns because a cancel arrives on the main thread while the
			// load runs.
			if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (l == null)
			{
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Tells receivers why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(i);
				return;
			}
			
			if (l != null)
			{
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Published before the broadcast so receivers that call getLoadedPlaylist find the
				// new playlist.
				loadedPlaylist = l;
				i.putExtra(EXTRA_FILENAME, filename);
				i.putExtra(EXTRA_PLAYLIST_ID, l.id);
				broadcastManager.sendBroadcast(i);
			}
			
			return;
		}
		
		if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works from the playlist of an earlier LOAD or setLoadedPlaylist; without
			// one it fails at once with ERROR_EXPANDING.
			Playlist p = loadedPlaylist;
			if (p == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// Missing ids default to 0, which getStringArray cannot resolve, so callers must
			// supply all four arrays.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs both the flag and a non-empty filename; a null filename passes this
			// test and savePlaylist then ends with ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename)
				&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist l = null;
			
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, p.id);
				return;
			}
			else if (p != null)
			{
				final Resources r = getResources();
				if (r != null)
				{
					// Stored in the field before expanding so a cancel arriving meanwhile can call
					// expander.cancel().
					expander = new Playlist.PlaylistExpander(p.id, p.name);
					if (expander != null)
					{
						final String[] files = r.getStringArray(filesResId);
						final String[] titles = r.getStringArray(titlesResId);
						final String[] descriptions = r.getStringArray(descriptionResId);
						final String[] trackTypes = r.getStringArray(trackTypeResId);
						// Metadata the array resources don't provide is copied from the loaded
						// playlist.
						expander.description = p.description;
						expander.artwork = p.artwork;
						expander.author = p.author;
						expander.homepage = p.homepage;
						l = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
					}
				}
			}
			
			// A cancelled expansion is reported as CANCELLED_EXPANDING rather than as an error,
			// even if it produced a playlist.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, p.id);
				return;
			}
			
			if (l == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, p.id);
				return;
			}
			else
			{
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(l);
			}
			
			if (l != null)
			{
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_EXPANDED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The expanded playlist replaces the shared one, so a later SAVE writes the
				// expanded form.
				loadedPlaylist = l;
				i.putExtra(EXTRA_PLAYLIST_ID, l.id);
				broadcastManager.sendBroadcast(i);
			}
			
			// Runs on the same worker thread after the EXPANDED broadcast, moving the status on to
			// SAVING and then SAVED or ERROR_SAVING.
			if (saveAfterExpanding)
				savePlaylist(l, filename);
			
			return;
		}
		
		if (ACTION_SAVE.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is shared at that moment; with none, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			return;
		}
		
		if (ACTION_CANCEL.equals(action))
		{
			//handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Handled here because onHandleIntent receives intents one at a time after the running
		// job, whereas onStartCommand sees the cancel as soon as it is delivered.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			if (store != null)
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
			
			stopSelf();
		}
		
		// The cancel intent is still passed on, so it is queued and reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		// a running load is stopped, a running save is left to finish
		if (status != PlaylistStatus.SAVING
			&& store != null
			&& (store.isLoading() || store.isSaving())
		)
		{
			store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// An expansion that is started or running is cancelled on destroy, unlike a save.
		if (expander != null && (expander.isStarted() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisec)
	{
		Playlist p = null;
		
		store = new Playlist.PlaylistLoader();
		
		if (store == null)
			return p;
		
		try
		{
			// Taken before the load so the load's own duration doesn't count toward the age.
			final long now = System.currentTimeMillis();
			store.load(this, filename);
			if (!(store.isCancelled() || store.hasFailed()))
			{
				// With the default 86,400,000 ms limit, a file created two days earlier gives
				// delta 172,800,000 and is STALE; a creation time in the future gives a negative
				// delta and is also STALE.
				final long delta = now - store.creationTime;
				if (maxAgeMillisec > 0
					&& (delta < 0 || delta > maxAgeMillisec)
				)
				{
				setStatus(PlaylistStatus.STALE);
				return p;
				}
				p = store.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(p);
			}
			else if (store.hasFailed())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch (FileNotFoundException fnfe)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return p;
	}
	
	private void savePlaylist(Playlist l, String filename)
	{
		// Bad input is rejected before SAVING is set, so the status goes straight to ERROR_SAVING.
		if (l == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Kept in store so that onDestroy, seeing status SAVING, leaves this save running.
		store = new Playlist.PlaylistLoader(l);
		
		if (store == null)
			return;
		
		try
		{
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Each change goes to the field, used for broadcasts and onDestroy, and to shared preferences,
	 * used by readStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Without a stored value the result is UNKNOWN; a stored name that matches no
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		if (prefs != null && prefs.contains(STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, value.name());
				// commit writes synchronously, so the status is persisted before the job's next
				// step.
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell error kinds apart by this status name, so callers set the status just
		// before calling.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
}
