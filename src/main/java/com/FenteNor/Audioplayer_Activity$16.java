package com.FenteNor;

/**
 * Passes the load result on to the activity and keeps the message reported with certain codes.
 */
final class Audioplayer_Activity$16 implements MediaLoader.LoadListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_Activity$16(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	
	@Override
	public final void onLoaded(MediaResult result) {
		AudioplayerActivity.handleMediaResult(outer, item, result);
	}
	
	@Override
	public final void onStatus(String message, int code) {
		// Only codes -3 and -1 keep the message. Other codes leave errorMessage unchanged.
		if (code == -3 || code == -1) {					
			outer.errorMessage = message;
		}
	}
}
