package com.FenteNor;

/**
 * Forwards a finished load of the captured item to the activity.
 */
final class Audioplayer_1620107540_d1f8e2060d$16 implements MediaLoader.LoadListener {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1620107540_d1f8e2060d$16(AudioplayerActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(MediaResult trackUri) {
        AudioplayerActivity.handleMediaResult(this.this$0, this.val$item, trackUri);
    }

    @Override
    public final void onStatus(String url, int percentComplete) {
        // Status codes -3 and -1 both record the URL in errorMessage; other codes are
        // ignored.
        if (percentComplete == -3 || percentComplete == -1) {
            this.this$0.errorMessage = url;
        }
    }
}
