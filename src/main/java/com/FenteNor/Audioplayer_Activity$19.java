package com.FenteNor;

import android.widget.Toast;

/**
 * Notifies the user that the track info could not be retrieved.
 */
final class Audioplayer_Activity$19 implements Runnable {
	final AudioplayerActivity outer;
	
	Audioplayer_Activity$19(AudioplayerActivity activity) {
		outer = activity;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before the toast, as in the success paths.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();		
	}
}
