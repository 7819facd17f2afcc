/*
 * Fills in the activity's track details once info arrives: closes dialog 3, clears and refills the
 * track fields, then refreshes the controls and opens dialog 2.
 */
package com.FenteNor;

final class Audioplayer_1620107540_d1f8e2060d$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1620107540_d1f8e2060d$17(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        // Title and description always come from the item, not from the fetched info.
        this.activity.trackTitle = this.item.title;
        // When no info arrives, album, artist and year are blank strings; genre is blank in both
        // cases.
        if (trackInfo != null) {
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackYear = trackInfo.year;
        } else {
            this.activity.trackAlbum = "";
            this.activity.trackArtist = "";
            this.activity.trackYear = "";
        }
        this.activity.trackGenre = "";
        this.activity.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.activity);
        // The flag is set before refreshControls and showDialog(2) run.
        this.activity.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.activity);
        this.activity.showDialog(2);
    }
}
