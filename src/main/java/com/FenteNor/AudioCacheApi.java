package com.FenteNor;

import android.app.PendingIntent;

/**
 * What clients of the audio cache call, e.g. on the service got from its LocalBinder.
 */
public interface AudioCacheApi {

    /** Told of each status change of a cache item. */
    interface StatusListener {

        void onStatusChanged(String key, CacheItem.Status status);

    }

    void setItemStatus(String key, CacheItem.Status status);

    void setItemDownloaded(String key, boolean downloaded);

    String getTempPath(String key);

    String getFilePath(String key);

    boolean isDownloaded(String key);

    boolean isTracked(String key);

    void setItemSize(String key, int totalSize);

    void updateItem(String key, int bytes, CacheItem.Status status);

    boolean download(String key);

    boolean requestDownload(String key, boolean removeExistingFile, boolean autoplay,
                            PendingIntent autoplayIntent);

    void cancelDownload(String key);

    String getCacheDirectory();

    CacheItem getCacheItem(String key);

    boolean deleteCacheItem(String key);

}
