/*
 * Shows track details for one audio item using only its title and path. It closes dialog 3, resets
 * and refreshes the activity, blanks the other fields, marks the info shown and opens dialog 2.
 */
package com.FenteNor;

final class Audioplayer_Main$18 implements Runnable {

    final AudioItem audioItem;

    Audioplayer_Main$18(AudioplayerActivity activity, AudioItem audioItem) {
        outer=activity;
        this.audioItem = audioItem;
    }

    final AudioplayerActivity outer;

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        AudioplayerActivity.refreshControls(outer);
        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackPath = audioItem.path;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
