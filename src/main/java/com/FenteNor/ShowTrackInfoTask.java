package com.FenteNor;

/**
 * A runnable to display the track info UI without the downloaded track metadata.
 */
final class ShowTrackInfoTask implements Runnable {

    /**
     * The related Audioplayer activity.
     */
    final AudioplayerActivity audioplayer;

    /**
     * The AudioItem object passed to the track info loader to download the track metadata.
     */
    final AudioItem item;

    /**
     * Constructor.
     * @param audioplayer The related Audioplayer activity.
     * @param item The AudioItem object passed to the track info loader to download the track
     *             metadata.
     */
    ShowTrackInfoTask(AudioplayerActivity audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Run the task to display track info UI.
     */
    @Override
    public final void run() {
        // Same display as TrackInfoCallback with no metadata. The track title and path come from
        // the item alone.
        // Dialog 3 is the progress dialog, dialog 2 shows the track info.
        audioplayer.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(audioplayer);
        // Controls are refreshed here before trackInfoShown is set, which is the opposite order to
        // TrackInfoCallback.
        AudioplayerActivity.refreshControls(audioplayer);
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackYear = "";
        audioplayer.trackComment = "";
        audioplayer.trackPath = item.path;
        // Artist, album, year and comment are cleared before this, so no earlier track's values
        // appear.
        AudioplayerActivity.updateTrackInfo(audioplayer);
        audioplayer.trackInfoShown = true;
        audioplayer.showDialog(2);
    }

}
