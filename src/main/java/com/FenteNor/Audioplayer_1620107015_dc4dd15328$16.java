package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$16 implements MediaLoader.LoadListener {
    final AudioItem val$item;
    final AudioplayerActivity outer;

    Audioplayer_1620107015_dc4dd15328$16(final AudioplayerActivity outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(final MediaResult loadResult) {
        AudioplayerActivity.handleMediaResult(this.outer, this.val$item, loadResult);
    }

    @Override
    public final void onStatus(final String errorMessage, final int n) {
        // Only codes -3 and -1 keep the message; any other error code is dropped.
        if (n == -3 || n == -1) {
            this.outer.errorMessage = errorMessage;
        }
    }
}
