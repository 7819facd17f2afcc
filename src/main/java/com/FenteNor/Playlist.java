package com.FenteNor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, name, tracks and the data the playlist services carry over when expanding.
 */
public class Playlist {

    public String id;
    public String name;
    public List<AudioItem> tracks = new ArrayList<>();

    public String title;
    public String artist;
    public String description;
    public String artwork;
    public String author, category, genre, copyright, language, homepage, info, url, owner, tags;
    public String settings, events, options, playlistType, requestedType, playMode, sortOrder, folderOrder, trackOrder;
    public String folder, cacheFile, sourceDir, sourcePath, sourceType, sourceUrl, sourceFlags, nextPlaylistId;
    public long created, lastModified;

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads and writes a playlist file in the app's files: the creation time, the id and the name,
     * then the title, path, description, url and type of each track, one line each.
     */
    public static class PlaylistLoader {

        public enum LoaderState { IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to stop a load. */
        public volatile LoaderState state = LoaderState.IDLE;
        /** When the loaded file was written, in milliseconds since the epoch. */
        public long creationTime;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * A missing file throws FileNotFoundException; a file that is no playlist file leaves the
         * loader FAILED.
         */
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.LOADING;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(filename)))) {
                creationTime = Long.parseLong(in.readLine());
                playlist = new Playlist(in.readLine(), in.readLine());
                String title;
                while (state == LoaderState.LOADING && (title = in.readLine()) != null) {
                    playlist.tracks.add(new AudioItem(title, in.readLine(), in.readLine(), in.readLine(), in.readLine()));
                }
            } catch (NumberFormatException nfe) {
                state = LoaderState.FAILED;
            }
            if (state == LoaderState.LOADING) {
                state = LoaderState.DONE;
            }
        }

        public void save(Context context, String filename) throws IOException {
            state = LoaderState.SAVING;
            try (PrintWriter out = new PrintWriter(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                out.println(System.currentTimeMillis());
                out.println(playlist.id);
                out.println(playlist.name);
                for (AudioItem track : playlist.tracks) {
                    out.println(track.title);
                    out.println(track.path);
                    out.println(track.description);
                    out.println(track.url);
                    out.println(track.type);
                }
                if (out.checkError()) {
                    state = LoaderState.FAILED;
                    throw new IOException("Could not write " + filename);
                }
            }
            state = LoaderState.DONE;
        }

        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Builds a playlist's tracks from the prepared arrays. The expander is itself the expanded
     * playlist, with the data the service copied onto it.
     */
    public static class PlaylistExpander extends Playlist {

        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;

        public PlaylistExpander(String id, String name) {
            super(id, name);
        }

        /**
         * Each track gets its path from files and its type from trackTypes, and an empty url, which
         * the player resolves against its server's base address.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            running = true;
            tracks = new ArrayList<>();
            for (int i = 0; i < files.length && !cancelled; i++) {
                tracks.add(new AudioItem(titles[i], files[i], descriptions[i], "", trackTypes[i]));
            }
            running = false;
            return this;
        }

        public Playlist toPlaylist() {
            return this;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isRunning() {
            return running;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
