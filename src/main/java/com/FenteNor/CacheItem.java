package com.FenteNor;

/**
 * One item of the audio cache.
 */
public class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public Status status = Status.READY;
    public boolean downloaded;
    /** The item's size in bytes. */
    public int size;
    /** The item's file in the cache directory; empty until a download is requested. */
    public String filePath = "";

    /** A new item that is not in any cache. */
    public static CacheItem empty() {
        return new CacheItem();
    }

}
