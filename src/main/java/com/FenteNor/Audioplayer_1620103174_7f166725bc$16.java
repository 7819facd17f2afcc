package com.FenteNor;

/**
 * Passes a load result on to the activity, and keeps some status strings as its message.
 */
final class Audioplayer_1620103174_7f166725bc$16 implements MediaLoader.LoadListener {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(MediaResult mediaResult) {
        AudioplayerActivity.handleMediaResult(this.activity, this.audioItem, mediaResult);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 update errorMessage; all other codes are ignored.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
