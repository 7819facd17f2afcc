package com.FenteNor;

/**
 * Gets a track's file through the audio cache.
 */
public class MediaLoader {

    /**
     * Answers a load on the main thread.
     */
    public interface LoadListener {

        void onLoaded(MediaResult result);

        /**
         * @param code -1 when the download failed, -3 when the cache could not be used.
         */
        void onStatus(String message, int code);

    }

}
