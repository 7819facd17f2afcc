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
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
