package com.FenteNor;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	ToastRunnable(AudioplayerActivity activity) {
		
		outer = activity;
	}

	@Override
	public final void run() {

		outer.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	private final AudioplayerActivity outer;
}
