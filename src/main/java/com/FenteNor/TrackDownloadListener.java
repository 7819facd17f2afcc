package com.FenteNor;

/**
 * Callback that applies a loaded result to a track, or keeps the error message.
 */
final class TrackDownloadListener implements Downloader.LoadCallback {
    /** The outer class. */
	final Audioplayer_1620102887_b3a4e93561 outer;
    /** The track item. */
	final AudioItem item;

    
    /**
     * Default constructor.
     * @param outer
     * @param item
     */
    TrackDownloadListener(final Audioplayer_1620102887_b3a4e93561 outer, final AudioItem item) {
    	this.outer = outer;
        this.item = item;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.FenteNor.Downloader.LoadCallback#onLoaded(com.FenteNor.LoadResult)
     */
    @Override
    public final void onLoaded(final LoadResult result) {
    	// Applies the result to the item captured at construction, not to whichever track is
    	// current when the load finishes.
    	Audioplayer_1620102887_b3a4e93561.applyDownload(this.outer, this.item, result);
    }

    
    /*
     * (non-Javadoc)
     * @see com.FenteNor.Downloader.LoadCallback#onError(java.lang.String, int)
     */
    @Override
    public final void onError(final String error, final int errno) {
        // Only the error codes -3 and -1 keep their message
        if ((errno == -3) || (errno == -1)) {
            // For any other code, outer.errorMessage keeps its earlier value.
            this.outer.errorMessage = error;
        }
    }
}
