package com.FenteNor;

/**
 * Callback that applies a loaded result to a track, or keeps the error message.
 */
final class TrackDownloadListener implements MediaLoader.LoadListener {
    /** The outer class. */
	final AudioplayerActivity outer;
    /** The track item. */
	final AudioItem item;

    
    /**
     * Default constructor.
     * @param outer
     * @param item
     */
    TrackDownloadListener(final AudioplayerActivity outer, final AudioItem item) {
    	this.outer = outer;
        this.item = item;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.FenteNor.MediaLoader.LoadListener#onLoaded(com.FenteNor.MediaResult)
     */
    @Override
    public final void onLoaded(final MediaResult result) {
    	// Applies the result to the item captured at construction, not to whichever track is
    	// current when the load finishes.
    	AudioplayerActivity.handleMediaResult(this.outer, this.item, result);
    }

    
    /*
     * (non-Javadoc)
     * @see com.FenteNor.MediaLoader.LoadListener#onStatus(java.lang.String, int)
     */
    @Override
    public final void onStatus(final String error, final int errno) {
        // Only the error codes -3 and -1 keep their message
        if ((errno == -3) || (errno == -1)) {
            // For any other code, outer.errorMessage keeps its earlier value.
            this.outer.errorMessage = error;
        }
    }
}
