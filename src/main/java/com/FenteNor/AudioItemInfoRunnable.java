package com.FenteNor;

/**
 * Same result as a track-info callback with null info, except resetInfoDialog runs before the
 * fields are filled.
 */
final class AudioItemInfoRunnable implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioItemInfoRunnable(AudioplayerActivity outer, AudioItem audioItem) {
        this.owner = outer; this.item = audioItem;
    }
    @Override
    public final void run() {
        owner.removeDialog(3); owner.clearPendingTrackInfo();
        owner.resetInfoDialog(); owner.infoTitle = this.item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = ""; owner.infoPath = this.item.path;
        owner.updateTrackInfoViews(); owner.infoLoaded = true;
        owner.showDialog(2);
    }
}
