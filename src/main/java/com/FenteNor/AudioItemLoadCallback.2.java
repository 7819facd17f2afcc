package com.FenteNor;

/**
 * Forwards the load outcome for one item to its owner.
 */
final class AudioItemLoadCallback implements LoadTask.LoadCallback {

    final Audioplayer_1620102188_8d6a192df6 owner;
    final AudioItem item;

    AudioItemLoadCallback(Audioplayer_1620102188_8d6a192df6 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1620102188_8d6a192df6.applyLoadResult(owner, item, result);
    }

    @Override
    public final void onStatus(String url, int id) {
        // Only ids -3 and -1 record the URL as pending. Other ids are ignored.
        if (id == -3 || id == -1) {
            owner.pendingUrl = url;
        }
    }
}
