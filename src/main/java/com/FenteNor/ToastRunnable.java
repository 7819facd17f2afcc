package com.FenteNor;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	ToastRunnable(Audioplayer_1620107615_a10630c3c5 activity) {
		
		outer = activity;
	}

	@Override
	public final void run() {

		outer.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	private final Audioplayer_1620107615_a10630c3c5 outer;
}
