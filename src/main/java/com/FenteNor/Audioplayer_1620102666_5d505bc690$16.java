package com.FenteNor;

/**
 * Passes the load result for one item to the outer player. Only codes -3 and -1 record the
 * message.
 */
final class Audioplayer_1620102666_5d505bc690$16 implements MediaLoader.LoadListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1620102666_5d505bc690$16(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onLoaded(MediaResult result) {
		AudioplayerActivity.handleMediaResult(outer, item, result);
	}

	@Override
	public void onStatus(String message, int code) {
		if ((code == -3) || (code == -1))
			outer.errorMessage = message;
	}
}
