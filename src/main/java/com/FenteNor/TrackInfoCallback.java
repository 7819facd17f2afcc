package com.FenteNor;

/**
 * A TrackInfoListener passed to the track info loader instance to asynchronously get metadata on a
 * track.
 */
final class TrackInfoCallback implements TrackInfoListener {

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
    TrackInfoCallback(AudioplayerActivity audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Display the metadata details of the track.
     * @param info The TrackInfo object containing details of the track.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is the progress dialog, dialog 2 shows the track info.
        audioplayer.removeDialog(3);
        // Runs before the fields below are assigned, so every value set afterwards survives it.
        AudioplayerActivity.resetTrackInfo(audioplayer);
        audioplayer.trackTitle = item.title;
        // A null info clears artist, album and year, so nothing from an earlier track is shown.
        if (info != null)
        {
            audioplayer.trackArtist = info.artist;
            audioplayer.trackAlbum = info.album;
            audioplayer.trackYear = info.year;
            audioplayer.trackGenre = info.genre;
        }
        else
        {
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackYear = "";
            audioplayer.trackGenre = "";
        }
        // The comment is always cleared, because TrackInfo supplies none here.
        audioplayer.trackComment = "";
        audioplayer.trackPath = item.path;
        audioplayer.trackDescription = item.description;
        audioplayer.trackUrl = item.url;
        // Fields are assigned before the info is updated and dialog 2 is shown, so both use the
        // new values.
        AudioplayerActivity.updateTrackInfo(audioplayer);
        audioplayer.trackInfoShown = true;
        AudioplayerActivity.refreshControls(audioplayer);
        audioplayer.showDialog (2);
    }

}
