package com.FenteNor;

/**
 * Bound to one AudioItem. Results are passed to the activity together with that item.
 */
final class Audioplayer_Main$16 implements AudioItemLoader.LoadCallback {

    final AudioItem audioItem;

    /**
     * The activity is held until the callback is released.
     */
    Audioplayer_Main$16(Audioplayer_Main activity, AudioItem audioItem) {
        outer=activity;
        this.audioItem = audioItem;
    }

    final Audioplayer_Main outer;

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_Main.access$3300(outer, audioItem, loadResult);
    }

    @Override
    public final void onFailure(String msg, int extra) {
        // Only error codes -3 and -1 keep the message
        if((extra==-3) ||(extra==-1)) {
            outer.errorMessage = msg;
        }
    }
}
