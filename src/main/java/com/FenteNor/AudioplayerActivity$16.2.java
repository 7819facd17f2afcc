package com.FenteNor;

/**
 * Load callback for one audio item. On error, only codes -3 and -1 store the message; all other
 * codes are ignored.
 */
final class AudioplayerActivity$16 implements DownloadListener.LoadListener{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onLoaded(MediaResult media) {
        AudioplayerActivity.handleMediaResult(this$0, val$item, media);
    }

    @Override
    public final void onError(String error, int code) {
        if (code == -3 || code == -1) {
            this$0.errorMessage = error;
        }
    }

    AudioplayerActivity$16 (AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
