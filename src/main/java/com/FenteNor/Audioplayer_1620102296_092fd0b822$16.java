/*
 * Load listener for one activity and audio item: passes a loaded result with that item to
 * handleMediaResult, and keeps a status message only for error types -3 and -1.
 */
package com.FenteNor;

final class Audioplayer_1620102296_092fd0b822$16 implements MediaLoader.LoadListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1620102296_092fd0b822$16(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(MediaResult result) {
		AudioplayerActivity.handleMediaResult(outer, item, result);
	}

	@Override
	public final void onStatus(String errorMessage, int errorType) {
		if (errorType == -3 || errorType == -1) {
			outer.errorMessage = errorMessage;
		}
	}
}
