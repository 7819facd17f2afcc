package com.FenteNor;

/**
 * Receives the result of a track-info lookup on the main thread.
 */
public interface TrackInfoListener {

    /**
     * @param trackInfo the file's metadata, or null when the file holds none.
     */
    void onTrackInfo(TrackInfo trackInfo);

}
