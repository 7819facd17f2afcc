package com.FenteNor;

/**
 * Same dialog swap as the details callback, but with no track info, so artist, album and genre are
 * always empty.
 */
final class AudioItemRunnable implements Runnable {
    AudioItemRunnable(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final AudioplayerActivity activity;
    final AudioItem audioItem;

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        AudioplayerActivity.access$5500(activity);

        activity.trackTitle = audioItem.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment= "";
        activity.trackFileName = audioItem.fileName;
        AudioplayerActivity.access$5100(activity);
        activity.showingTrackDetails = true;
        activity.showDialog(2);
    }


}
