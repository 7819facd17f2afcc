package com.FenteNor;

/**
 * Forwards load results to the activity together with the item this callback was created for.
 */
final class MediaLoadCallback implements MediaLoader.LoadListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    MediaLoadCallback(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override // MediaLoader.LoadListener
    public final void onLoaded(MediaResult result) {
        AudioplayerActivity.handleMediaResult(owner, item, result);
    }

    @Override // MediaLoader.LoadListener
    public final void onStatus(String message, int status) {
        // Only statuses -3 and -1 record the message in errorMessage. All other statuses are
        // ignored.
        if (status == -3 || status == -1) {
            owner.errorMessage = message;
        }
    }
}
