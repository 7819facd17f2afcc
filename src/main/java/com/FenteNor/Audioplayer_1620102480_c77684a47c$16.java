package com.FenteNor;

/**
 * Load callback bound to one AudioItem, captured when the listener is created.
 */
final class Audioplayer_1620102480_c77684a47c$16 implements MediaLoader.LoadListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1620102480_c77684a47c$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(MediaResult mediaResult) {
        AudioplayerActivity.handleMediaResult(this.outer, this.item, mediaResult);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 record the message. Any other code is ignored and errorMessage
        // keeps its previous value.
        if (code == -3 || code == -1) {
            this.outer.errorMessage = message;
        }
    }
}
