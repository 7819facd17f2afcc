package com.FenteNor;

final class TrackInfoCallback implements TrackInfoListener {

    final Audioplayer_1620106631_09e5c0511e player;

    final AudioItem item;

    TrackInfoCallback(Audioplayer_1620106631_09e5c0511e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * A null info leaves artist, album and year as empty strings rather than null. All fields are
     * set before applyTrackInfo runs and before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        Audioplayer_1620106631_09e5c0511e.dismissProgress(player);
        player.infoTitle = item.title;
        if (info != null) {
            player.infoArtist = info.artist;
            player.infoAlbum = info.album;
            player.infoYear = info.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoPath = item.path;
        player.applyTrackInfo();
        player.infoReady = true;
        Audioplayer_1620106631_09e5c0511e.prepareInfoDialog(player);
        player.showDialog(2);
    }
}
