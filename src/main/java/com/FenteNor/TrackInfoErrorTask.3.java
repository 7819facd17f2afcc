package com.FenteNor;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast when track info is unavailable.
 */
final class TrackInfoErrorTask implements Runnable {

	final Audioplayer_Main_Activity owner;
	
	TrackInfoErrorTask(Audioplayer_Main_Activity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Dialog 3 is the progress dialog.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
