package com.FenteNor;

import android.widget.Toast;

/**
 * Runnable object to indicate that the online information about a track could not be retrieved.
 */
final class TrackInfoErrorRunnable implements Runnable {
    /** The outer class. */
	final Audioplayer_1620102887_b3a4e93561 outer;

    
    /**
     * Default constructor.
     * @param outer
     */
    TrackInfoErrorRunnable(final Audioplayer_1620102887_b3a4e93561 outer) {
    	this.outer = outer;
    }
    
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Closes the dialog before the toast and leaves the outer track info fields untouched.
        this.outer.removeDialog(3);
        final Toast toast = Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
