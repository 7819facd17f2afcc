/*
 * Load listener tied to one activity and audio item: a finished load goes with both to the
 * activity's handleMediaResult, and status codes -3 or -1 store the message as the activity's
 * errorMessage.
 */
package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$16 implements MediaLoader.LoadListener {
    final AudioItem item;
    final AudioplayerActivity outer;

    Audioplayer_1620107015_dc4dd15328$16(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(final MediaResult loadResult) {
        AudioplayerActivity.handleMediaResult(this.outer, this.item, loadResult);
    }

    @Override
    public final void onStatus(final String errorMessage, final int code) {
        if (code == -3 || code == -1) {
            this.outer.errorMessage = errorMessage;
        }
    }
}
