package com.FenteNor;

/**
 * Same result as a track-info callback with null info, except access$5500 runs before the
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
        owner.removeDialog(3); AudioplayerActivity.access$5300(owner);
        AudioplayerActivity.access$5500(owner); owner.trackTitle = this.item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = ""; owner.trackPath = this.item.path;
        AudioplayerActivity.access$5100(owner); owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
