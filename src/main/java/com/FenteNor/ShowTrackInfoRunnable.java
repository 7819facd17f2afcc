/*
 * Runnable that loads one AudioItem's title and path into an AudioplayerActivity's track-info
 * fields, refreshes its controls and shows dialog 2 after removing dialog 3.
 */
package com.FenteNor;

final class ShowTrackInfoRunnable implements Runnable {

    final AudioplayerActivity player;

    final AudioItem item;

    ShowTrackInfoRunnable(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(player);
        AudioplayerActivity.refreshControls(player);
        player.trackTitle = item.title;
        // Only the title and path come from the item; the other fields are blanked so values from
        // an earlier track do not remain.
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackPath = item.path;
        AudioplayerActivity.updateTrackInfo(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
