package com.FenteNor;

/**
 * Shows the info dialog for a track with no tag data. Only title and path are filled in, and
 * artist, album, year and comment are left blank.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1620106631_09e5c0511e player;

    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1620106631_09e5c0511e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1620106631_09e5c0511e.dismissProgress(player);
        Audioplayer_1620106631_09e5c0511e.prepareInfoDialog(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoPath = item.path;
        player.applyTrackInfo();
        player.infoReady = true;
        player.showDialog(2);
    }
}
