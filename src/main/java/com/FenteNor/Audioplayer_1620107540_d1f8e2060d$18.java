/*
 * A fallback that shows track details from the item alone: it closes dialog 3 and opens dialog 2
 * with every field except title and description left blank.
 */
package com.FenteNor;

final class Audioplayer_1620107540_d1f8e2060d$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1620107540_d1f8e2060d$18(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        // Unlike the track-info listener, controls are refreshed before the fields are set and
        // before trackInfoShown becomes true.
        AudioplayerActivity.refreshControls(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackAlbum = "";
        this.activity.trackArtist = "";
        this.activity.trackYear = "";
        this.activity.trackGenre = "";
        this.activity.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
