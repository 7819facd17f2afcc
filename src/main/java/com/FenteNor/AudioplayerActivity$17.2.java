package com.FenteNor;

/**
 * Track info callback for one item. A null info still completes: artist, album and genre become
 * empty, and year is always cleared. Dialog 3 is removed before dialog 2 is shown.
 */
final class AudioplayerActivity$17 implements TrackInfoListener{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this$0);
        this$0.trackTitle = val$item.title;
        if (info != null) {
            this$0.artist = info.artist;
            this$0.album = info.album;
            this$0.genre = info.genre;
        } else {
            this$0.artist = "";
            this$0.album = "";
            this$0.genre = "";
        }
        this$0.year = "";
        this$0.path = val$item.path;
        AudioplayerActivity.updateDisplay(this$0);
        this$0.infoLoaded = true;
        AudioplayerActivity.resetPlayback(this$0);
        this$0.showDialog(2);
    }

    AudioplayerActivity$17 (AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
