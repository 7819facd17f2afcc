package com.FenteNor;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

	final /* synthetic */ AudioplayerActivity outer;

	AudioplayerActivity$19(
			AudioplayerActivity this$0) {
		outer = this$0;
	}

	@Override
	public final void run() {
		// Dismisses dialog 3 and shows a message instead of the track info dialog.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
