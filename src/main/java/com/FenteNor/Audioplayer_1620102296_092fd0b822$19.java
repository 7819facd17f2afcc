/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string resource.
 */
package com.FenteNor;

import android.widget.Toast;

final class Audioplayer_1620102296_092fd0b822$19 implements Runnable {
	final AudioplayerActivity outer;

	Audioplayer_1620102296_092fd0b822$19(AudioplayerActivity activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
