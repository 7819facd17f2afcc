/*
 * Passes a finished media load for one audio item to the activity's handler. From status updates
 * it keeps only the message of codes -3 and -1, storing it as the activity's error message; every
 * other code is ignored.
 */
package com.FenteNor;

final class AudioItemLoadListener implements MediaLoader.LoadListener {

	private final AudioItem item;

	AudioItemLoadListener(AudioplayerActivity activity, AudioItem audioitem) {
		
		outer = activity;
		
		item = audioitem;
	}

	@Override
	public final void onLoaded(MediaResult mediaresult) {

		AudioplayerActivity.handleMediaResult(outer, item, mediaresult);
	}

	@Override
	public final void onStatus(String message, int code) {

		if (code == -3 || code == -1) {

			outer.errorMessage = message;
		}
	}

	private final AudioplayerActivity outer;
}
