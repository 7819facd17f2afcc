package com.FenteNor;

/**
 * A LoadListener passed to the audio downloader instance to asynchronously deliver track files to
 * the application.
 */
final class TrackLoadCallback implements MediaLoader.LoadListener {

    /**
     * The related Audioplayer activity.
     */
    final AudioplayerActivity audioplayer;

    /**
     * The AudioItem object passed to the audio downloader to download a track file.
     */
    final AudioItem item;

    /**
     * Constructor.
     * @param audioplayer The related Audioplayer activity.
     * @param item The AudioItem object passed to the audio downloader to download the track file.
     */
    TrackLoadCallback(AudioplayerActivity audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Deliver track file to the audio player method for further processing.
     * @param result The MediaResult object containing details of the track.
     */
    @Override
    public final void onLoaded(MediaResult result) {
        // The item goes along so the activity knows which track the result belongs to.
        AudioplayerActivity.handleMediaResult(audioplayer, item, result);
    }

    /**
     * Store the status message in the audio player when the status code is -3 or -1.
     * @param message The status message.
     * @param code The status code.
     */
    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 update errorMessage, and other codes are ignored. The field keeps
        // the last such message.
        if (code == -3 ||
                code == -1)
            audioplayer.errorMessage = message;
    }

}
