/*
 * Removes dialog 3 from the activity, then shows a long toast with the unable-to-get-track-info
 * string resource.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620102666_5d505bc690$19 implements Runnable {
	final AudioplayerActivity outer;
	Audioplayer_1620102666_5d505bc690$19(AudioplayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
