package com.FenteNor;

/**
 * A TrackInfoListener passed to the track info loader instance to asynchronously get metadata on a
 * track.
 */
final class TrackInfoCallback implements TrackInfoListener {

    /**
     * The related Audioplayer activity.
     */
    final Audioplayer_Activity audioplayer;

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
    TrackInfoCallback(Audioplayer_Activity audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Display the metadata details of the track.
     * @param info The TrackInfo object containing details of the track.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioplayer.removeDialog(3);
        audioplayer.stopProgress();
        audioplayer.trackTitle = item.title;
        // A null info clears artist, album and year, so nothing from an earlier track is shown.
        if (info != null)
        {
            audioplayer.trackArtist = info.artist;
            audioplayer.trackAlbum = info.album;
            audioplayer.trackYear = info.year;
        }
        else
        {
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackYear = "";
        }
        // The comment is always cleared, because TrackInfo supplies none here.
        audioplayer.trackComment = "";
        audioplayer.trackPath = item.path;
        // Fields are assigned before the info is updated and dialog 2 is shown, so both use the
        // new values.
        audioplayer.updateTrackInfo();
        audioplayer.trackInfoShown = true;
        audioplayer.refreshControls();
        audioplayer.showDialog (2);
    }

}
