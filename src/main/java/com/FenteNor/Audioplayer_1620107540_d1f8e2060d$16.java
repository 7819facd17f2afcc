/*
 * A media load callback tied to one activity and item: it passes each result to the activity's
 * handler together with that item.
 */
package com.FenteNor;

final class Audioplayer_1620107540_d1f8e2060d$16 implements MediaLoader.LoadListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1620107540_d1f8e2060d$16(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaResult result) {
        // The item this listener was created with is passed along, so the result is matched to the
        // right track.
        AudioplayerActivity.handleMediaResult(this.activity, this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Status codes -3 and -1 both record the message in errorMessage; other codes are
        // ignored.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
