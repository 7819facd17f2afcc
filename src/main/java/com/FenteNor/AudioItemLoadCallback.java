package com.FenteNor;

/**
 * Passes load results for one AudioItem to its owner.
 */
final class AudioItemLoadCallback
		implements TrackLoader.LoadCallback {

	final Audioplayer_1620100766_7fd4333f99 owner;
	final AudioItem audioItem;

	AudioItemLoadCallback(Audioplayer_1620100766_7fd4333f99 owner, AudioItem item) {
		this.owner = owner;
		this.audioItem = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		owner.handleLoadResult(this.audioItem, result);
	}

	@Override
	public final void onStatus(String statusMsg, int errStatus) {
		// Only the -1 and -3 codes record the message. Every other code is ignored.
		if (errStatus == -3 || errStatus == -1) {
			owner.lastErrorMessage = statusMsg;
		}
	}
}
