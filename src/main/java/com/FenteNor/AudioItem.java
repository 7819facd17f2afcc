package com.FenteNor;

/**
 * A track of a playlist.
 */
public class AudioItem {

    /** The title shown for the track. */
    public String title;
    /** The track's file, relative to the audio server's base address. */
    public String path;
    public String description;
    /** Where the track's file is fetched from; when empty, the server's base address and the path. */
    public String url;
    /** The track type from the playlist's track types. */
    public String type;

    public AudioItem(String title, String path, String description, String url, String type) {
        this.title = title;
        this.path = path;
        this.description = description;
        this.url = url;
        this.type = type;
    }

}
