package com.FenteNor;

/**
 * Shows the info dialog with only the title and path, and leaves the other fields blank.
 */
final class Audioplayer_1620103174_7f166725bc$18 implements Runnable {
    final AudioplayerActivity playList;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$18(AudioplayerActivity playList, AudioItem audioItem) {
        this.playList = playList;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first so that only dialog 2 remains shown.
        this.playList.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.playList);
        AudioplayerActivity.refreshControls(this.playList);
        this.playList.trackTitle = this.audioItem.title;
        this.playList.trackArtist = "";
        this.playList.trackAlbum = "";
        this.playList.trackYear = "";
        this.playList.trackComment = "";
        this.playList.trackPath = this.audioItem.path;
        AudioplayerActivity.updateTrackInfo(this.playList);
        this.playList.trackInfoShown = true;
        this.playList.showDialog(2);
    }
}
