/*
 * Forwards media-load callbacks for one audio item to the player activity: the finished result
 * goes, with that item, to the activity's static handleMediaResult, and onStatus may store the
 * message as the activity's error message.
 */
package com.FenteNor;

final class Audioplayer_Main$16 implements MediaLoader.LoadListener {

    final AudioItem audioItem;

    Audioplayer_Main$16(AudioplayerActivity activity, AudioItem audioItem) {
        outer=activity;
        this.audioItem = audioItem;
    }

    final AudioplayerActivity outer;

    @Override
    public final void onLoaded(MediaResult loadResult) {
        AudioplayerActivity.handleMediaResult(outer, audioItem, loadResult);
    }

    @Override
    public final void onStatus(String msg, int extra) {
        // Only error codes -3 and -1 keep the message
        if((extra==-3) ||(extra==-1)) {
            outer.errorMessage = msg;
        }
    }
}
