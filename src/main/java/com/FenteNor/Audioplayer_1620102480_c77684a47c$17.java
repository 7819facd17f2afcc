package com.FenteNor;

/**
 * Track-info callback bound to one AudioItem. It replaces dialog 3 with dialog 2 after filling in
 * the info fields.
 */
final class Audioplayer_1620102480_c77684a47c$17 implements TrackInfoListener {
    final AudioplayerActivity outer_com_FenteNor_Audioplayer_1620102480;
    final AudioItem val$item;

    Audioplayer_1620102480_c77684a47c$17(AudioplayerActivity audioplayer_1620102480_c77684a47c, AudioItem audioItem) {
        this.outer_com_FenteNor_Audioplayer_1620102480 = audioplayer_1620102480_c77684a47c;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer_com_FenteNor_Audioplayer_1620102480.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.outer_com_FenteNor_Audioplayer_1620102480);
        this.outer_com_FenteNor_Audioplayer_1620102480.trackTitle = this.val$item.title;
        // With a null trackInfo, artist, album and genre are blanked so no values from an earlier
        // track remain shown.
        if (trackInfo != null) {
            this.outer_com_FenteNor_Audioplayer_1620102480.trackArtist = trackInfo.artist;
            this.outer_com_FenteNor_Audioplayer_1620102480.trackAlbum = trackInfo.album;
            this.outer_com_FenteNor_Audioplayer_1620102480.trackGenre = trackInfo.genre;
        } else {
            this.outer_com_FenteNor_Audioplayer_1620102480.trackArtist = "";
            this.outer_com_FenteNor_Audioplayer_1620102480.trackAlbum = "";
            this.outer_com_FenteNor_Audioplayer_1620102480.trackGenre = "";
        }
        // The comment is always blank on this path.
        this.outer_com_FenteNor_Audioplayer_1620102480.trackComment = "";
        this.outer_com_FenteNor_Audioplayer_1620102480.trackPath = this.val$item.path;
        AudioplayerActivity.updateTrackInfo(this.outer_com_FenteNor_Audioplayer_1620102480);
        // Set before showDialog(2), in the same order as the fallback path.
        this.outer_com_FenteNor_Audioplayer_1620102480.trackInfoShown = true;
        AudioplayerActivity.refreshControls(this.outer_com_FenteNor_Audioplayer_1620102480);
        this.outer_com_FenteNor_Audioplayer_1620102480.showDialog(2);
    }
}
