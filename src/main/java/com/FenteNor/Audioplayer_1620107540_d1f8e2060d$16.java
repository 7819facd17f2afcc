package com.FenteNor;

/**
 * Forwards a finished load of the captured item to the activity.
 */
final class Audioplayer_1620107540_d1f8e2060d$16 implements DownloadListener.LoadListener {
    final Audioplayer_1620107540_d1f8e2060d this$0;
    final AudioItem val$item;

    Audioplayer_1620107540_d1f8e2060d$16(Audioplayer_1620107540_d1f8e2060d activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(MediaResult trackUri) {
        Audioplayer_1620107540_d1f8e2060d.access$3300(this.this$0, this.val$item, trackUri);
    }

    @Override
    public final void onProgress(String url, int percentComplete) {
        // Progress values -3 and -1 both record the URL as the last failed one; other values are
        // ignored.
        if (percentComplete == -3 || percentComplete == -1) {
            this.this$0.lastFailedUrl = url;
        }
    }
}
