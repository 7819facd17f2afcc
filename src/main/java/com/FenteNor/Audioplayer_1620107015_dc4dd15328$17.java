/*
 * Handles track info for one audio item. It removes dialog 3, then resets and refills the
 * activity's track fields: the title and path come from the item, and the artist, album and genre
 * come from the info, or are blank when the info is null. It then updates the display, refreshes
 * the controls and shows dialog 2.
 */
package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$17 implements TrackInfoListener {
    final AudioItem item;
    final AudioplayerActivity outer;

    Audioplayer_1620107015_dc4dd15328$17(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.outer);
        this.outer.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        // The comment is always cleared, even when track info is present.
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.outer);
        // The ready flag is set after the display update and before refreshControls runs.
        this.outer.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.outer);
        this.outer.showDialog(2);
    }
}
