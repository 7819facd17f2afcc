package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$18 implements Runnable {
    final AudioItem item;
    final AudioplayerActivity outer;

    Audioplayer_1620107015_dc4dd15328$18(final AudioplayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same steps as the track-info path but with empty fields. Here refreshControls runs before
        // the fields and the ready flag are set.
        this.outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.outer);
        AudioplayerActivity.refreshControls(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }
}
