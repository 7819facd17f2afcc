package com.FenteNor;

import android.widget.Toast;

/**
 * Reports a failure to get track info. It leaves the track fields untouched and does not show
 * dialog 2.
 */
final class TrackInfoFailureRunnable implements Runnable {

	/**
	 * Outer AudioPlayerActivity instance that owns this callback.
	 */
	final AudioPlayerActivity owner;
	
	/**
	 * Creates a given callback.
	 * @param owner Owning activity, which must not be null.
	 */
	TrackInfoFailureRunnable(AudioPlayerActivity owner) {
		this.owner = owner;
	}

	/**
	 * Responds to failure to retrieve metadata.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		// Toast needs a thread with a Looper, such as the UI thread.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}

}
