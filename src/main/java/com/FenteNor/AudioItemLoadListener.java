package com.FenteNor;

final class AudioItemLoadListener implements LoadListener.LoadCallback {

	private final AudioItem item;

	AudioItemLoadListener(Audioplayer_1620107615_a10630c3c5 activity, AudioItem audioitem) {
		
		outer = activity;
		
		item = audioitem;
	}

	@Override
	public final void onResult(MediaResult mediaresult) {

		// Passes on the item captured when this listener was created.
		outer.handleMediaResult(item, mediaresult);
	}

	@Override
	public final void onStatus(String s, int i) {

		// Only codes -3 and -1 store the message; other codes are ignored.
		if (i == -3 || i == -1) {

			outer.errorMessage = s;
		}
	}

	private final Audioplayer_1620107615_a10630c3c5 outer;
}
