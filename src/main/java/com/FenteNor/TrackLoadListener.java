package com.FenteNor;

/**
 * Forwards load results to the player. Only messages with ID -3 or -1 are kept as its error
 * message.
 */
final class TrackLoadListener implements MediaLoader.LoadListener {

    final Audioplayer_1620106631_09e5c0511e player;

    final AudioItem item;

    TrackLoadListener(Audioplayer_1620106631_09e5c0511e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaResult result) {
        player.onMediaLoaded(item, result);
    }

    @Override
    public final void onMessage(String message, int messageID) {
        // All other message IDs are ignored.
        if (messageID == -3 || messageID == -1) {
            player.errorMessage = message;
        }
    }
}
