/*
 * Shows track details for one audio item once its track info arrives. It closes dialog 3, resets
 * the activity's track fields, fills them from the item and the result, refreshes display and
 * controls, and opens dialog 2.
 */
package com.FenteNor;

final class Audioplayer_Main$17 implements TrackInfoListener {

    final AudioItem audioItem;

    Audioplayer_Main$17(AudioplayerActivity activity, AudioItem item) {
        outer=activity;
        audioItem = item;
    }

    final AudioplayerActivity outer;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(outer);
        outer.trackTitle = audioItem.title;
        // A null result still opens the dialog, with artist, album and year left empty.
        if(trackInfo!=null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackComment = "";
        outer.trackPath = audioItem.path;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.trackInfoShown = true;
        AudioplayerActivity.refreshControls(outer);
        outer.showDialog(2);
    }
}
