package com.FenteNor;

/**
 * Same result as a track-info callback with null info, except refreshControls runs before the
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
        owner.removeDialog(3); AudioplayerActivity.resetTrackInfo(owner);
        AudioplayerActivity.refreshControls(owner); owner.trackTitle = this.item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = ""; owner.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(owner); owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
