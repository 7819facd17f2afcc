/*
 * Applies a track-info lookup result for one audio item: it closes dialog 3, resets the activity's
 * track fields, fills them from the item and the result, then refreshes the controls and shows
 * dialog 2.
 */
package com.FenteNor;

final class Audioplayer_1620102480_c77684a47c$17 implements TrackInfoListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1620102480_c77684a47c$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.outer);
        this.outer.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.outer);
        this.outer.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.outer);
        this.outer.showDialog(2);
    }
}
