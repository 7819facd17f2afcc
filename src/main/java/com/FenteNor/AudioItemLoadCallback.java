/*
 * Receives the outcome of loading one audio item, passing a result to the activity's handler and
 * keeping some status messages as its error message.
 */
package com.FenteNor;

final class AudioItemLoadCallback
		implements MediaLoader.LoadListener {

	final AudioplayerActivity owner;
	final AudioItem audioItem;

	AudioItemLoadCallback(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.audioItem = item;
	}

	@Override
	public final void onLoaded(MediaResult result) {
		AudioplayerActivity.handleMediaResult(owner, this.audioItem, result);
	}

	@Override
	public final void onStatus(String statusMsg, int errStatus) {
		// Only status codes -3 and -1 store the message; any other code is ignored.
		if (errStatus == -3 || errStatus == -1) {
			owner.errorMessage = statusMsg;
		}
	}
}
