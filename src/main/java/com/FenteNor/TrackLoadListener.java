/*
 * Passes a MediaLoader result for one AudioItem to AudioplayerActivity.handleMediaResult, and
 * keeps status messages with ids -3 or -1 as the player's errorMessage.
 */
package com.FenteNor;

final class TrackLoadListener implements MediaLoader.LoadListener {

    final AudioplayerActivity player;

    final AudioItem item;

    TrackLoadListener(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaResult result) {
        AudioplayerActivity.handleMediaResult(player, item, result);
    }

    @Override
    public final void onStatus(String message, int messageID) {
        // Other message ids are ignored; a later matching message overwrites an earlier one.
        if (messageID == -3 || messageID == -1) {
            player.errorMessage = message;
        }
    }
}
