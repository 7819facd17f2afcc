package com.FenteNor;

/**
 * Runnable object to display the information about a track without online details.
 */
final class TrackInfoRunnable implements Runnable {
    /** The outer class. */
	final AudioplayerActivity outer;
    /** The track item. */
    final AudioItem item;

    
    /**
     * Default constructor.
     * @param outer
     * @param item
     */
    TrackInfoRunnable(final AudioplayerActivity outer, final AudioItem item) {
    	this.outer = outer;
        this.item = item;
    }
    
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Dismiss the current dialog
        this.outer.removeDialog(3);
        
        // refreshControls runs before the fields are filled, unlike in TrackInfoCallback.
        AudioplayerActivity.resetTrackInfo(this.outer);
        AudioplayerActivity.refreshControls(this.outer);
        
        // Fill in the information to display
        this.outer.trackTitle = this.item.title;
        // With no online details, these fields are always blank.
        this.outer.trackAlbum = ""; //$NON-NLS-1$
        this.outer.trackArtist = ""; //$NON-NLS-1$
        this.outer.trackGenre = ""; //$NON-NLS-1$
        this.outer.trackComment = ""; //$NON-NLS-1$
        this.outer.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.outer);
        // Set only after every field is assigned and the view refreshed.
        this.outer.trackInfoShown = true;

        this.outer.showDialog(2);
    }
}
