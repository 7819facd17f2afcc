package com.FenteNor;

/**
 * Fallback that shows dialog 2 with only the item's title and path. Unlike the callback path,
 * access$5500 runs before the info fields are assigned.
 */
final class Audioplayer_1620102480_c77684a47c$18 implements Runnable {
    final Audioplayer_1620102480_c77684a47c outer_com_FenteNor_Audioplayer_1620102480;
    final AudioItem val$item;

    Audioplayer_1620102480_c77684a47c$18(Audioplayer_1620102480_c77684a47c audioplayer_1620102480_c77684a47c, AudioItem audioItem) {
        this.outer_com_FenteNor_Audioplayer_1620102480 = audioplayer_1620102480_c77684a47c;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.outer_com_FenteNor_Audioplayer_1620102480.removeDialog(3);
        Audioplayer_1620102480_c77684a47c.access$5300(this.outer_com_FenteNor_Audioplayer_1620102480);
        Audioplayer_1620102480_c77684a47c.access$5500(this.outer_com_FenteNor_Audioplayer_1620102480);
        this.outer_com_FenteNor_Audioplayer_1620102480.infoTitle = this.val$item.title;
        // Blanked so no values from an earlier track remain shown.
        this.outer_com_FenteNor_Audioplayer_1620102480.infoArtist = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.infoAlbum = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.infoGenre = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.infoComment = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.infoPath = this.val$item.path;
        Audioplayer_1620102480_c77684a47c.access$5100(this.outer_com_FenteNor_Audioplayer_1620102480);
        this.outer_com_FenteNor_Audioplayer_1620102480.trackInfoShown = true;
        this.outer_com_FenteNor_Audioplayer_1620102480.showDialog(2);
    }
}
