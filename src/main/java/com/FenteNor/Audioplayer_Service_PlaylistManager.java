/*
 * Loads, saves and expands playlists one intent at a time on the IntentService worker thread,
 * choosing the work in onHandleIntent by the intent's action. LOAD reads a playlist file through
 * PlaylistLoader and rejects it if it is too old. SAVE writes the static current playlist. EXPAND
 * builds a new playlist from four string-array resources and can then save it. Each step records a
 * PlaylistStatus both in a field and in shared preferences, so other components can query it
 * through the static readStatus helpers, and each outcome is sent as a local broadcast. Cancel
 * intents act early in onStartCommand, which flags the running loader or expander before the
 * intent is queued.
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

/**
 * A "service" that loads (and stores) playlists in the background,
 * carrying out specific actions specified in the intent messages.
 */
public class Audioplayer_Service_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance, which IntentService stops once its queue is
     * empty; it is read and replaced by LOAD, SAVE and EXPAND.
     */
    private static Playlist currentPlaylist;    // static to remain useful for the duration of the app
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError and the NOT_LOADED broadcast send its name, so updateStatus must run before
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load or save so that onStartCommand and onDestroy, on the main thread, can
     * mark the active loader as cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Nothing in this class sets it back to false, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcaster;
	
	public Audioplayer_Service_PlaylistManager() {
		// The string only names the worker thread.
		super("Audioplayer_1620100840_a29e0739c4_PlaylistManager");
	}

    @Override
    public void onCreate() {
        super.onCreate();
		// The broadcaster needs a Context, so it is fetched here, and every broadcast method
		// depends on onCreate having run first.
		localBroadcaster = LocalBroadcastManager.getInstance(this);
    }	

    /**
     * Reads the persisted status, so callers can check it without binding to the service; it
     * returns UNKNOWN when the key is absent, and valueOf throws IllegalArgumentException if the
     * stored text is not an enum name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
			context.getSharedPreferences("com.FenteNor.Audioplayer_1620100840_a29e0739c4.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
			if (preferences.contains(PLAYLIST_PREF_STATUS))
            	status = PlaylistStatus.valueOf(
					preferences.getString(PLAYLIST_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

	/**
	 * Keeps the field and the preference in step; commit writes synchronously on the worker
	 * thread, so readStatus sees the new value once this returns.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PLAYLIST_PREF_STATUS, status);
	}
	
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences =
			getSharedPreferences("com.FenteNor.Audioplayer_1620100840_a29e0739c4.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
	
	/**
	 * A null or empty filename goes straight to ERROR_SAVING and an error broadcast; otherwise
	 * SAVING is followed by SAVED plus PLAYLIST_SAVED, or by ERROR_SAVING when the write throws
	 * IOException.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Stored in the field so onStartCommand can reach the saving loader; onDestroy leaves
			// it alone while status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
            if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent messageIntent = new Intent();
		messageIntent.setAction(ACTION_PLAYLIST_SAVED);
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcaster.sendBroadcast(messageIntent);
	}

	/**
	 * The message carries the current status, so callers set the failure status first; the
	 * filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent messageIntent = new Intent();
		messageIntent.setAction(ACTION_ERROR);
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			messageIntent.putExtra(EXTRA_FILENAME, filename);
		}		
		if (playlistId != null) {
			messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}		
		localBroadcaster.sendBroadcast(messageIntent);
	}
	
	// static constant definitions
	private static final String PLAYLIST_LOADER =
		"PlaylistManager";
	private static final String PLAYLIST_PREF_STATUS =
		"STATUS";
	private static final String INTENT_ACTION_PREFIX =
		"com.FenteNor.Audioplayer_1620100840_a29e0739c4.";

    /**
     * PLAYLIST_LOADER and INTENT_ACTION_PREFIX are compile-time constants and are inlined, so the
     * static initialisers below get the full prefix even though they call this method.
     * ACTION_LOAD, for example, is INTENT_ACTION_PREFIX + "PlaylistManager." + "action.LOAD".
     */
    public static String getActionPrefix() { return INTENT_ACTION_PREFIX + PLAYLIST_LOADER + "."; }
	
	public static final String
		ACTION_LOAD =
			getActionPrefix() + "action.LOAD";
	public static final String
		ACTION_CANCEL =
			getActionPrefix() + "action.CANCEL";
    public static final String
        ACTION_SAVE =
            getActionPrefix() + "action.SAVE";
	public static final String
			ACTION_EXPAND =
					getActionPrefix() + "action.EXPAND";
    public static final String
            ACTION_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String
        ACTION_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String
		ACTION_PLAYLIST_NOT_LOADED =
				getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String
		ACTION_PLAYLIST_EXPANDED =
			getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String
		ACTION_ERROR =
			getActionPrefix() + "broadcast.ERROR";
	/**
	 * Extra keys use this shorter prefix, not the action prefix.
	 */
	private static final String
		EXTRA_PREFIX =
			"com.FenteNor.PlaylistManager.";
    public static final String
        EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";
	public static final String
		EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String
        EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String
		EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String
			EXTRA_DESCRIPTIONS_RES_ID =
					EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String
			EXTRA_FILES_RES_ID =
					EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String
			EXTRA_TITLES_RES_ID =
					EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String
		EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String
			EXTRA_STATUS =
					EXTRA_PREFIX + "extra.STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int, so the product does not overflow
	 * before it is widened to long.
	 */
	public static final long
		LOAD_DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hours
	
	// accessors
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// Each accessor reads the preferences afresh, so it reflects the last recorded status,
		// even from a different service instance.
		PlaylistStatus status = readStatus(contextWrapper);
		return
			status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return
			status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
	
	
	// intent builders
    static Intent createLoadIntent(Context context, String filename) {
	    Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_Service_PlaylistManager.class);		
        intent.putExtra(EXTRA_FILENAME, filename);
        // loadPlaylist tests staleness only when maxAgeMillis > 0, so 0 turns the age check off.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // ensures playlist will not be too old to load
        return intent;
    }

	
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to the 24-hour limit when the sender gave no age.
                long maxAgeMillis =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, LOAD_DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation outranks the result, so even a successfully loaded playlist is
					// dropped and reported as CANCELLED_LOADING.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						if (playlist != null) {
							// notify listeners that the playlist has been loaded
							Intent messageIntent = new Intent();
							messageIntent.setAction(ACTION_PLAYLIST_LOADED);
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist see the new one.
							setCurrentPlaylist(playlist); // set the current saved playlist
							messageIntent.putExtra(EXTRA_FILENAME, filename);
							messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcaster.sendBroadcast(messageIntent);
						}
						
					}
					else {
						Intent messageIntent = new Intent();
						messageIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
						messageIntent.putExtra(EXTRA_STATUS, status.name());
						messageIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcaster.sendBroadcast(messageIntent);
					}
                }
                else {
					// Reached when the filename is null or empty.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
                }
            }
            else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
            }
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when the filename is missing.
				updateStatus(PlaylistStatus.SAVING);				
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;	// initialise to an error value
				// Snapshot of the static field, so the same playlist object is used for the rest
				// of this EXPAND request.
				Playlist playlistToExpand = currentPlaylist;
				String currentPlaylistId = null;
				if (playlistToExpand != null) {
					currentPlaylistId = playlistToExpand.id;
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Missing extras default to 0, and Resources.getStringArray throws
				// NotFoundException for an id that does not exist; nothing here catches that.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename still reads the flag,
				// because "".equals(null) is false, and if the flag is true savePlaylist then ends
				// in ERROR_SAVING.
				boolean savePlaylistAfterExpanding =
						("".equals(filename) ? // saving needs a filename
						false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
					return;
				}
				else if (playlistToExpand != null) {
					Resources res = getResources();
					if (res != null) {
						String[] files = null, titles = null, descriptions = null, trackTypes = null;
						playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
						if (playlistExpander != null) {
							files = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descriptions = res.getStringArray(descriptionsResId);
							trackTypes = res.getStringArray(trackTypesResId);
							// The constructor takes only the id and title, so the remaining
							// metadata is copied from the source playlist.
							playlistExpander.tags = playlistToExpand.tags;
							playlistExpander.description = playlistToExpand.description;
							playlistExpander.requestedType = playlistToExpand.requestedType;
							playlistExpander.sourceUrl = playlistToExpand.sourceUrl;
							expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).toPlaylist();
						}
					}
				}
				
				// A cancel arriving on the main thread during expand() is caught here, before any
				// success is reported.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}
				
				if (expandedPlaylist != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the new playlist before the broadcast is sent.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						// notify listeners that the playlist has been expanded
						Intent messageIntent = new Intent();
						messageIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						messageIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcaster.sendBroadcast(messageIntent);
					}
					// Saving moves the status on to SAVING and then to SAVED or ERROR_SAVING, so
					// EXPANDED does not remain the stored status.
					if (savePlaylistAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
			}
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistLoader != null) {
					// The loader is cancelled by setting its state directly rather than through a
					// method.
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    public void onDestroy() {
		// A save in progress is allowed to finish, while a load in progress is marked cancelled.
		if (status != PlaylistStatus.SAVING &&
				playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
    }
	
    /**
     * Returns null when the load is cancelled, fails, is stale, or the file is missing or
     * unreadable, and the status records which case occurred. A cancel without failure leaves the
     * status at LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before the load, so time spent reading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    // loading cancelled or interrupted
                    if (playlistLoader.hasFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else { // check if the loaded playlist is stale
                    // Example: now = 100,000,000 and creationTime = 10,000,000 give an age of
                    // 90,000,000, which is over the 86,400,000 default, so the result is STALE. A
                    // negative age, meaning a creation time in the future, is also treated as
                    // stale.
                    long loadedPlaylistAgeMillis = (now - playlistLoader.creationTime);
                    if (maxAgeMillis > 0 &&
						(loadedPlaylistAgeMillis < 0 || loadedPlaylistAgeMillis > maxAgeMillis)) {
						updateStatus(PlaylistStatus.STALE);
						return playlist;
					}
                    playlist = playlistLoader.toPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					// Notifies AudioService before returning, so it hears of the playlist before
					// onHandleIntent sends PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
                }
            }
			catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
            }
			catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
}
