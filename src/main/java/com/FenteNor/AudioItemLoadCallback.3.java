package com.FenteNor;

/**
 * Passes a finished load for one item to the activity; status messages are kept only for codes -3
 * and -1.
 */
final class AudioItemLoadCallback implements AudioLoader.LoadCallback {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioItemLoadCallback(AudioplayerActivity outer, AudioItem audioItem) {
        this.owner = outer; this.item = audioItem;
    }
    @Override
    public final void onLoaded(LoadResult result) {
        owner.onAudioLoaded(this.item, result);
    }
    @Override
	public final void onStatus(String message, int status){
		// keep the message for status codes -3 and -1
		if (status == -3 || status == -1) {
			owner.errorMessage = message;
		}
	}
}
