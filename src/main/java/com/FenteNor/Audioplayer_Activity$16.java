package com.FenteNor;

/**
 * Passes the load result on to the activity and keeps the question reported with certain result codes.
 */
final class Audioplayer_Activity$16 implements MediaLoader.LoadListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_Activity$16(AudioplayerActivity this$0, AudioItem audioItem) {
		outer = this$0;
		item = audioItem;
	}
	
	@Override
	public final void onLoaded(MediaResult result) {
		AudioplayerActivity.handleMediaResult(outer, item, result);
	}
	
	@Override
	public final void onStatus(String question, int resultCode) {
		// Only result codes -3 and -1 keep the question. Other codes leave errorMessage unchanged.
		if (resultCode == -3 || resultCode == -1) {					
			outer.errorMessage = question;
		}
	}
}
