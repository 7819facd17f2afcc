package com.FenteNor;

/**
 * Load listener bound to one activity and audio item; it hands results to the activity.
 */
final class AudioItemLoadCallback implements MediaLoader.LoadListener {
    AudioItemLoadCallback(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final AudioplayerActivity activity;
    final AudioItem audioItem;

    @Override
    public final void onPlaylistLoaded(MediaResult mediaResult) {
        AudioplayerActivity.access$3300(activity, audioItem, mediaResult);
    }

    @Override
    public final void onLoadError(String message, int errorCode) {
        // Only codes -3 and -1 store the message; all other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            activity.lastErrorMessage = message;
        }
    }

}
