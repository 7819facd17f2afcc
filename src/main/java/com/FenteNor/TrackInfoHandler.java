package com.FenteNor;

/**
 * Fills the owner's track fields from the lookup, using blanks when trackInfo is null.
 */
final class TrackInfoHandler implements TrackInfoListener {

    final Audioplayer_1620102188_8d6a192df6 owner;
    final AudioItem item;

    TrackInfoHandler(Audioplayer_1620102188_8d6a192df6 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1620102188_8d6a192df6.resetTrackInfo(owner);
        owner.trackTitle = item.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            // track info wasn't found
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackUrl = item.url;
        Audioplayer_1620102188_8d6a192df6.updateDisplay(owner);
        // trackInfoReady is set after the display update and before playback is cleared and dialog
        // 2 is shown.
        owner.trackInfoReady = true;
        Audioplayer_1620102188_8d6a192df6.clearPlayback(owner);
        owner.showDialog(2);
    }
}
