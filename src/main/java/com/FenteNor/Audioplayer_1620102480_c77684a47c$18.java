package com.FenteNor;

/**
 * Fallback that shows dialog 2 with only the item's title and path. Unlike the callback path,
 * refreshControls runs before the info fields are assigned.
 */
final class Audioplayer_1620102480_c77684a47c$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1620102480_c77684a47c$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.outer);
        AudioplayerActivity.refreshControls(this.outer);
        this.outer.trackTitle = this.item.title;
        // Blanked so no values from an earlier track remain shown.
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
