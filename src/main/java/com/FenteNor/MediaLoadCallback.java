package com.FenteNor;

/**
 * Forwards load results to the activity together with the item this callback was created for.
 */
final class MediaLoadCallback implements DownloadListener.LoadListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    MediaLoadCallback(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override // DownloadListener.LoadListener
    public final void onMediaLoaded(MediaResult result) {
        owner.onMediaLoaded(item, result);
    }

    @Override // DownloadListener.LoadListener
    public final void onMediaStatus(String muId, int status) {
        // Only statuses -3 and -1 record the media id as failed. All other statuses are ignored.
        if (status == -3 || status == -1) {
            owner.failedMediaId = muId;
        }
    }
}
