/*
 * Shows the current playlist's tracks in a two-column list, plays a chosen track and shows its
 * metadata. onCreate registers for the playlist broadcasts and then asks for the saved playlist to
 * be loaded. If it is not loaded, the receiver expands the prepared playlist from resources and
 * asks for it to be saved. A loaded or expanded playlist is copied into tracks. Playing and info
 * requests first go through MediaLoader. Playing then starts AudioService with the file. Info
 * reads the file's metadata on infoExecutor and posts the result back to the main thread.
 */
package com.FenteNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player screen: the tracks of the current playlist, their playback and their info.
 */
public class AudioplayerActivity extends Activity {

    /** The file that the playlist is saved to and loaded from. */
    static final String PLAYLIST_FILE = "playlist";

    /**
     * Empty strings, not null, so updateTrackInfo formats blanks before any info is read;
     * resetTrackInfo sets the same values again.
     */
    String trackTitle = "";
    String trackArtist = "";
    String trackAlbum = "";
    String trackGenre = "";
    String trackYear = "";
    String trackComment = "";
    String trackPath = "";
    String trackDescription = "";
    String trackUrl = "";
    String trackCover = "";
    /** Set once the info fields hold a track's info. */
    boolean trackInfoShown;
    /** The message of the last failed load. */
    String errorMessage;
    /** The track that AudioService was last handed. */
    AudioItem playingItem;

    /**
     * The adapter's data. Each loaded or expanded broadcast replaces it with a copy of the current
     * playlist's tracks.
     */
    final List<AudioItem> tracks = new ArrayList<>();
    MediaLoader mediaLoader;
    /**
     * One thread, so metadata reads run one at a time in request order; onDestroy's shutdownNow
     * drops queued reads and interrupts the running one.
     */
    private final ExecutorService infoExecutor = Executors.newSingleThreadExecutor();
    private TrackAdapter adapter;
    private TextView statusView;
    TextView infoView;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matched by suffix, so it works whatever the prefix. The filter admits only three
            // actions, so the else branch handles PLAYLIST_LOADED and PLAYLIST_EXPANDED.
            if (action.endsWith("broadcast.PLAYLIST_NOT_LOADED")) {
                // No saved playlist, or a stale one: the prepared playlist is expanded and saved.
                PlaylistManager.setCurrentPlaylist(new Playlist("prepared", getString(R.string.app_name)));
                String extra = PlaylistManager.EXTRA_PREFIX;
                // With SAVE_AFTER_EXPANDING the result is stored under PLAYLIST_FILE for later
                // loads. Its PLAYLIST_EXPANDED broadcast reaches the else branch below.
                startService(new Intent(PlaylistManager.getActionPrefix() + "action.EXPAND", null,
                        AudioplayerActivity.this, PlaylistManager.class)
                        .putExtra(extra + "FILES_RES_ID", R.array.playlist_files)
                        .putExtra(extra + "TITLES_RES_ID", R.array.playlist_titles)
                        .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                        .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                        .putExtra(extra + "FILENAME", PLAYLIST_FILE)
                        .putExtra(extra + "SAVE_AFTER_EXPANDING", true));
            } else {
                Playlist playlist = PlaylistManager.getCurrentPlaylist();
                // Cleared even when no playlist is set, so a null playlist leaves an empty list
                // rather than stale tracks.
                tracks.clear();
                if (playlist != null) {
                    tracks.addAll(playlist.tracks);
                }
                // The whole list may have changed, so no narrower change notice fits.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        statusView = findViewById(R.id.status);
        RecyclerView list = findViewById(R.id.tracks);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        adapter = new TrackAdapter();
        list.setAdapter(adapter);
        mediaLoader = new MediaLoader(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load starts, so the load's result broadcast cannot arrive before
        // the receiver is in place.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration; an unregistered receiver would keep this activity
        // reachable after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        mediaLoader.release();
        infoExecutor.shutdownNow();
        super.onDestroy();
    }

    /** Loads the track's file and plays it. */
    void playTrack(AudioItem item) {
        // Cleared per request, so a message from an earlier failed load is not taken for this one.
        errorMessage = null;
        mediaLoader.load(item, new AudioplayerActivity$16(this, item));
    }

    /**
     * Looks up the track's info: dialog 3 while the file's metadata is read off the main thread,
     * then $17 with what it holds, $18 for a track with no file to read, or $19 when it fails.
     */
    void requestTrackInfo(final AudioItem item) {
        // Dialog 3 is the indeterminate progress dialog built in onCreateDialog.
        showDialog(3);
        // Only tracks of type "file" have a local file to read. Any other type goes to $18, and
        // the return skips MediaLoader.
        if (!"file".equals(item.type)) {
            runOnUiThread(new AudioplayerActivity$18(this, item));
            return;
        }
        mediaLoader.load(item, new MediaLoader.LoadListener() {
            @Override
            public void onLoaded(final MediaResult result) {
                // MediaMetadataRetriever blocks while it reads the file, so the read runs on
                // infoExecutor and only the result is posted to the UI thread.
                infoExecutor.execute(() -> {
                    try {
                        TrackInfo info = readTrackInfo(result.file);
                        runOnUiThread(() -> new AudioplayerActivity$17(AudioplayerActivity.this, item)
                                .onTrackInfo(info));
                    } catch (IOException | RuntimeException e) {
                        runOnUiThread(new AudioplayerActivity$19(AudioplayerActivity.this));
                    }
                });
            }

            @Override
            public void onStatus(String message, int code) {
                // Codes -3 and -1 end the request through $19; any other status code leaves the
                // progress dialog up and waits.
                if (code == -3 || code == -1) {
                    new AudioplayerActivity$19(AudioplayerActivity.this).run();
                }
            }
        });
    }

    /** The file's metadata, or null when it holds none. */
    static TrackInfo readTrackInfo(File file) throws IOException {
        // False for a missing path and for a directory, so both fail before the retriever is made.
        if (!file.isFile()) {
            throw new IOException("No file " + file);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // Null only when all five keys are missing; a file with just a title gives info whose
            // other four fields are null.
            if (info.title == null && info.artist == null && info.album == null
                    && info.genre == null && info.year == null) {
                return null;
            }
            return info;
        } finally {
            // Released in finally, so the retriever's resources are freed even when setDataSource
            // throws.
            retriever.release();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity creates a managed dialog once and reuses it, so infoView is kept for
        // updateTrackInfo to refill on later requests.
        if (id == 2) {
            infoView = (TextView) getLayoutInflater().inflate(R.layout.track_info, null);
            updateTrackInfo(this);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setView(infoView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        } else if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            return dialog;
        }
        // Any other ID falls through to the base class.
        return super.onCreateDialog(id);
    }

    /** Hands a loaded track to the player. */
    static void handleMediaResult(AudioplayerActivity activity, AudioItem item, MediaResult result) {
        // Set before refreshControls so that the status line names this track.
        activity.playingItem = item;
        // AudioService plays the path of this file URI.
        activity.startService(new Intent(AudioService.ACTION_PLAY, Uri.fromFile(result.file),
                activity, AudioService.class));
        refreshControls(activity);
    }

    /** Fills the info views from the track fields. */
    static void updateTrackInfo(AudioplayerActivity activity) {
        // infoView stays null until dialog 2 is first created; calls made before then leave the
        // fields to be shown when it is.
        if (activity.infoView != null) {
            activity.infoView.setText(activity.getString(R.string.track_info_text,
                    activity.trackTitle, activity.trackArtist, activity.trackAlbum,
                    activity.trackGenre, activity.trackYear, activity.trackComment,
                    activity.trackPath, activity.trackDescription, activity.trackUrl,
                    activity.trackCover));
        }
    }

    /** The first step after the progress dialog is removed: the previous track's info is cleared. */
    static void resetTrackInfo(AudioplayerActivity activity) {
        activity.trackTitle = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackPath = "";
        activity.trackDescription = "";
        activity.trackUrl = "";
        activity.trackCover = "";
        activity.trackInfoShown = false;
    }

    /** Refreshes the controls: the status line names the playing track. */
    static void refreshControls(AudioplayerActivity activity) {
        // Empty until a track has been handed to AudioService.
        activity.statusView.setText(activity.playingItem == null ? ""
                : activity.getString(R.string.playing, activity.playingItem.title));
    }

    /** The tracks, each with its title, a play button and an info button. */
    final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {

        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.track_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            holder.title.setText(item.title);
            // Set on every bind because holders are recycled; each lambda captures the item at
            // this position.
            holder.play.setOnClickListener(v -> playTrack(item));
            holder.info.setOnClickListener(v -> requestTrackInfo(item));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    static final class TrackHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final View play;
        final View info;

        TrackHolder(View view) {
            super(view);
            title = view.findViewById(R.id.track_title);
            play = view.findViewById(R.id.play);
            info = view.findViewById(R.id.info);
        }
    }

}
