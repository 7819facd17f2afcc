/*
 * Shows the details of one audio item in the player activity once its track info arrives. It
 * closes dialog 3, resets the activity's track fields, fills them from the item and the info, then
 * refreshes the controls and opens dialog 2.
 */
package com.FenteNor;

final class AudioItemDetailsCallback implements TrackInfoListener {
    AudioItemDetailsCallback(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final AudioplayerActivity activity;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(activity);

        activity.trackTitle = audioItem.title;
        // A null trackInfo still opens the dialog with empty artist, album and genre; the title
        // and path always come from the audio item.
        activity.trackArtist = (trackInfo != null ? trackInfo.artist : "");
        activity.trackAlbum = (trackInfo != null ? trackInfo.album : "");
        activity.trackGenre = (trackInfo != null ? trackInfo.genre : "");
        activity.trackComment= "";
        activity.trackPath = audioItem.path;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.trackInfoShown = true;

        // Display track details.
        AudioplayerActivity.refreshControls(activity);
        activity.showDialog(2);
    }

}
