package com.FenteNor;

/**
 * Callback to display online information about a track.
 */
final class TrackInfoCallback implements TrackInfoListener {
    /** The outer class. */
	final Audioplayer_1620102887_b3a4e93561 outer;
    /** The track item. */
	final AudioItem item;

    
    /**
     * Default constructor.
     * @param outer
     * @param item
     */
    TrackInfoCallback(final Audioplayer_1620102887_b3a4e93561 outer, final AudioItem item) {
    	this.outer = outer;
        this.item = item;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.FenteNor.TrackInfoListener#onTrackInfo(com.FenteNor.TrackInfo)
     */
    @Override
    public final void onTrackInfo(final TrackInfo result) {
        // Dismiss the current dialog
        this.outer.removeDialog(3);
        
        // Runs before the fields below are assigned, so every value set afterwards survives it.
        Audioplayer_1620102887_b3a4e93561.resetTrackInfo(this.outer);
        
        // Fill in the information to display
        this.outer.infoTitle = this.item.title;
        // A null result gives empty strings rather than nulls. infoComment is always cleared.
        if (result != null) {
        	this.outer.infoAlbum = result.album;
        	this.outer.infoArtist  = result.artist;
        	this.outer.infoGenre = result.genre;
        } else {
        	this.outer.infoAlbum = ""; //$NON-NLS-1$
        	this.outer.infoArtist  = ""; //$NON-NLS-1$
        	this.outer.infoGenre = ""; //$NON-NLS-1$
        }
        this.outer.infoComment = ""; //$NON-NLS-1$
        this.outer.infoDescription = this.item.description;
        Audioplayer_1620102887_b3a4e93561.refreshTrackView(this.outer);
        // Set only after every info field is assigned and the view refreshed.
        this.outer.infoReady = true;

        // Here the dialog content is prepared after the fields are filled; TrackInfoRunnable does
        // it before.
        Audioplayer_1620102887_b3a4e93561.showTrackDialog(this.outer);
    	this.outer.showDialog(2);
    }
}
