package com.FenteNor;

/**
 * Gives the same final state as TrackInfoHandler with null info, but the controls are refreshed
 * before the fields are set.
 */
final class TrackInfoFallback implements Runnable {

    final AudioplayerActivity owner;
    final AudioItem item;

    TrackInfoFallback(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
        AudioplayerActivity.refreshControls(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;
        AudioplayerActivity.updateTrackInfo(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
