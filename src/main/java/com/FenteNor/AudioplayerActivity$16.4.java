package com.FenteNor;

final class AudioplayerActivity$16 implements DownloadListener.LoadListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity audioplayerActivity,
                           AudioItem audioitem) {
        activity = audioplayerActivity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaResult mediaresult) {
        // Passes the captured item along with the result.
        AudioplayerActivity.access$3300(activity, item, mediaresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only messages with code -3 or -1 are kept. All other codes are ignored.
        if (i == -3 || i == -1) {
            activity.statusMessage = s;
        }
    }
}
