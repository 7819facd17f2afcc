package com.FenteNor;

final class Audioplayer_1620107015_dc4dd15328$18 implements Runnable {
    final AudioItem val$item;
    final Audioplayer_1620107015_dc4dd15328 outer;

    Audioplayer_1620107015_dc4dd15328$18(final Audioplayer_1620107015_dc4dd15328 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // Same steps as the track-info path but with empty fields. Here prepareDialog runs before
        // the fields and the ready flag are set.
        this.outer.removeDialog(3);
        Audioplayer_1620107015_dc4dd15328.resetTrackState(this.outer);
        Audioplayer_1620107015_dc4dd15328.prepareDialog(this.outer);
        this.outer.itemTitle = this.val$item.title;
        this.outer.artist = "";
        this.outer.album = "";
        this.outer.genre = "";
        this.outer.composer = "";
        this.outer.itemPath = this.val$item.path;
        Audioplayer_1620107015_dc4dd15328.updateDisplay(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
