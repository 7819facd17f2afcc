package com.FenteNor;

final class Audioplayer_Activity$16 implements LoadListener.LoadCallback {
    final Audioplayer_Activity this$0;
    final AudioItem val$track;

    Audioplayer_Activity$16(Audioplayer_Activity audio_plr, AudioItem a_track) {
        this$0 = audio_plr;
        val$track = a_track;
    }

    @Override
    public final void onLoaded(MediaResult result) {
        Audioplayer_Activity.applyMediaResult(this$0, val$track, result);
    }

    @Override
    public final void onError(String path, int errorCode) {
        // Only codes -3 and -1 record the path in errorMessage. Other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this$0.errorMessage = path;
        }
    }
}
