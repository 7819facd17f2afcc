/*
 * Fills the activity's track fields without any track info: title and path come from the audio
 * item, and artist, album, year and comment are set to empty strings before dialog 2 is shown.
 */
package com.FenteNor;

final class Audioplayer_1620103174_7f166725bc$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        // Controls are refreshed straight after the reset, before the title and path are set.
        AudioplayerActivity.refreshControls(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.path;
        AudioplayerActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
