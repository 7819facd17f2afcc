package com.FenteNor;

/**
 * Gives the same final state as TrackInfoHandler with null info, but playback is cleared before
 * the fields are set.
 */
final class TrackInfoFallback implements Runnable {

    final Audioplayer_1620102188_8d6a192df6 owner;
    final AudioItem item;

    TrackInfoFallback(Audioplayer_1620102188_8d6a192df6 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1620102188_8d6a192df6.resetTrackInfo(owner);
        Audioplayer_1620102188_8d6a192df6.clearPlayback(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;
        Audioplayer_1620102188_8d6a192df6.updateDisplay(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
