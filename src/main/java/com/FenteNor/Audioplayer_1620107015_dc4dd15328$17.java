package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$17 implements TrackInfoListener {
    final AudioItem val$item;
    final Audioplayer_1620107015_dc4dd15328 outer;

    Audioplayer_1620107015_dc4dd15328$17(final Audioplayer_1620107015_dc4dd15328 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. Missing track info clears artist, album
        // and genre rather than leaving the previous values.
        this.outer.removeDialog(3);
        Audioplayer_1620107015_dc4dd15328.resetTrackState(this.outer);
        this.outer.itemTitle = this.val$item.title;
        if (trackInfo != null) {
            this.outer.artist = trackInfo.artist;
            this.outer.album = trackInfo.album;
            this.outer.genre = trackInfo.genre;
        }
        else {
            this.outer.artist = "";
            this.outer.album = "";
            this.outer.genre = "";
        }
        // The composer is always cleared, even when track info is present.
        this.outer.composer = "";
        this.outer.itemPath = this.val$item.path;
        Audioplayer_1620107015_dc4dd15328.updateDisplay(this.outer);
        // The ready flag is set after the display update and before prepareDialog runs.
        this.outer.trackInfoReady = true;
        Audioplayer_1620107015_dc4dd15328.prepareDialog(this.outer);
        this.outer.showDialog(2);
    }
}
