package com.FenteNor;

/**
 * Runnable object to display the information about a track without online details.
 */
final class TrackInfoRunnable implements Runnable {
    /** The outer class. */
	final Audioplayer_1620102887_b3a4e93561 outer;
    /** The track item. */
    final AudioItem item;

    
    /**
     * Default constructor.
     * @param outer
     * @param item
     */
    TrackInfoRunnable(final Audioplayer_1620102887_b3a4e93561 outer, final AudioItem item) {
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
        
        // showTrackDialog runs before the fields are filled, unlike in TrackInfoCallback.
        Audioplayer_1620102887_b3a4e93561.resetTrackInfo(this.outer);
        Audioplayer_1620102887_b3a4e93561.showTrackDialog(this.outer);
        
        // Fill in the information to display
        this.outer.infoTitle = this.item.title;
        // With no online details, these fields are always blank.
        this.outer.infoAlbum = ""; //$NON-NLS-1$
        this.outer.infoArtist = ""; //$NON-NLS-1$
        this.outer.infoGenre = ""; //$NON-NLS-1$
        this.outer.infoComment = ""; //$NON-NLS-1$
        this.outer.infoDescription = this.item.description;
        Audioplayer_1620102887_b3a4e93561.refreshTrackView(this.outer);
        // Set only after every field is assigned and the view refreshed.
        this.outer.infoReady = true;

        this.outer.showDialog(2);
    }
}
