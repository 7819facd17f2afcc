package com.FenteNor;

/**
 * Fallback that shows dialog 2 with only the item's title and path. Unlike the callback path,
 * refreshControls runs before the info fields are assigned.
 */
final class Audioplayer_1620102480_c77684a47c$18 implements Runnable {
    final AudioplayerActivity outer_com_FenteNor_Audioplayer_1620102480;
    final AudioItem val$item;

    Audioplayer_1620102480_c77684a47c$18(AudioplayerActivity audioplayer_1620102480_c77684a47c, AudioItem audioItem) {
        this.outer_com_FenteNor_Audioplayer_1620102480 = audioplayer_1620102480_c77684a47c;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.outer_com_FenteNor_Audioplayer_1620102480.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.outer_com_FenteNor_Audioplayer_1620102480);
        AudioplayerActivity.refreshControls(this.outer_com_FenteNor_Audioplayer_1620102480);
        this.outer_com_FenteNor_Audioplayer_1620102480.trackTitle = this.val$item.title;
        // Blanked so no values from an earlier track remain shown.
        this.outer_com_FenteNor_Audioplayer_1620102480.trackArtist = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.trackAlbum = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.trackGenre = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.trackComment = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.trackPath = this.val$item.path;
        AudioplayerActivity.updateTrackInfo(this.outer_com_FenteNor_Audioplayer_1620102480);
        this.outer_com_FenteNor_Audioplayer_1620102480.trackInfoShown = true;
        this.outer_com_FenteNor_Audioplayer_1620102480.showDialog(2);
    }
}
