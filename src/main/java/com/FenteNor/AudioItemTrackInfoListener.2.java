package com.FenteNor;

/**
 * Fills the activity's info fields for one item from the loaded track info, then replaces dialog 3
 * with dialog 2.
 */
final class AudioItemTrackInfoListener implements TrackInfoListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioItemTrackInfoListener(AudioplayerActivity outer, AudioItem audioItem) {
        this.owner = outer; this.item = audioItem;
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3); owner.clearPendingTrackInfo();
        owner.infoTitle = this.item.title;
        // A null trackInfo yields empty strings, so the views never receive null for artist, album
        // or genre.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = ""; owner.infoAlbum = ""; owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoPath = this.item.path;
        owner.updateTrackInfoViews();
        // Set only after the views are updated, before the dialog is reset and shown.
        owner.infoLoaded = true;
        owner.resetInfoDialog();
        owner.showDialog(2);
    }
}
