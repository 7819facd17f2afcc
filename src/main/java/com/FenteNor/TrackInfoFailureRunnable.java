package com.FenteNor;

import android.widget.Toast;

final class TrackInfoFailureRunnable
		implements Runnable {

	final Audioplayer_1620100766_7fd4333f99 owner;

	TrackInfoFailureRunnable(Audioplayer_1620100766_7fd4333f99 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}

}
