/*
 * Removes dialog 3 and shows a long toast saying track information could not be obtained.
 */
package com.FenteNor;

import android.widget.Toast;

final class TrackInfoFailureRunnable
		implements Runnable {

	final AudioplayerActivity owner;

	TrackInfoFailureRunnable(AudioplayerActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
