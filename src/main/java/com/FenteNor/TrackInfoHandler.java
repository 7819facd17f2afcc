/*
 * Fills the owning activity's track fields when track info arrives, then shows dialog 2. It
 * removes dialog 3 and resets the fields. It then takes the title and URL from the item, and
 * copies artist, album and genre from the info or blanks them when the info is null.
 */
package com.FenteNor;

final class TrackInfoHandler implements TrackInfoListener {

    final AudioplayerActivity owner;
    final AudioItem item;

    TrackInfoHandler(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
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
        // The comment is blank in both branches, whether or not info was found.
        owner.trackComment = "";
        owner.trackUrl = item.url;
        AudioplayerActivity.updateTrackInfo(owner);
        // trackInfoShown is set after the display update and before the controls are refreshed and
        // dialog 2 is shown.
        owner.trackInfoShown = true;
        AudioplayerActivity.refreshControls(owner);
        owner.showDialog(2);
    }
}
