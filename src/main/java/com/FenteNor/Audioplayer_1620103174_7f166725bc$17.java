/*
 * Receives track info for one audio item, copies it with the item's title and path into the
 * activity's track fields, then updates and refreshes the activity and shows dialog 2 after
 * removing dialog 3.
 */
package com.FenteNor;

final class Audioplayer_1620103174_7f166725bc$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1620103174_7f166725bc$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        // A null trackInfo still leads to the dialog, with artist, album and year set to empty
        // strings; the comment is always cleared.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackYear = trackInfo.year;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.path;
        AudioplayerActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.activity);
        this.activity.showDialog(2);
    }
}
