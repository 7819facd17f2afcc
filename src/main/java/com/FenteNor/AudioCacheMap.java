package com.FenteNor;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items of an audio cache by key (the URI they are downloaded from). Its file holds one line
 * per item: key, status, downloaded flag, size and file path, separated by tabs.
 */
public class AudioCacheMap {

    public interface DeleteListener {

        void onDeleted(String key, String path, boolean success);

    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public DeleteListener deleteListener;
    /** Called on each status change. */
    public AudioCacheApi.StatusListener statusListener;

    // The saver and the updater read and change the map off the main thread.
    private final Map<String, CacheItem> items;

    public AudioCacheMap(int size, DeleteListener deleteListener) {
        items = new ConcurrentHashMap<String, CacheItem>(size);
        this.deleteListener = deleteListener;
    }

    public boolean contains(String key) {
        return items.containsKey(key);
    }

    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    // The item of the key, added when missing.
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    public CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    public void setStatus(String key, CacheItem.Status status) {
        CacheItem item = item(key);
        if (item.status != status) {
            item.status = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    }

    public boolean isDownloaded(String key) {
        return getItem(key).downloaded;
    }

    public void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    public void setSize(String key, int size) {
        item(key).size = size;
    }

    public void update(String key, int bytes, CacheItem.Status status) {
        setSize(key, bytes);
        setStatus(key, status);
    }

    public String getFilePath(String key) {
        return getItem(key).filePath;
    }

    public void setFilePath(String key, String path) {
        item(key).filePath = path;
    }

    /** Where the file is downloaded to before it is moved to its path. */
    public String getTempPath(String key) {
        String path = getFilePath(key);
        return (path.length() > 0) ? path + ".part" : "";
    }

    public String createFilePath(String key) {
        return getDirectory() + "/" + Integer.toHexString(key.hashCode()) + "_"
                + new File(key).getName();
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.FenteNor/cache/audio").getPath();
    }

    /** Adds the other map's items, which replace those of the same key. */
    public void merge(AudioCacheMap other) {
        items.putAll(other.items);
    }

    void read(File file) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split("\t", -1);
                CacheItem item = item(fields[0]);
                item.status = CacheItem.Status.valueOf(fields[1]);
                item.downloaded = Boolean.parseBoolean(fields[2]);
                item.size = Integer.parseInt(fields[3]);
                item.filePath = fields[4];
            }
        } finally {
            in.close();
        }
    }

    void write(File file) throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.write(entry.getKey() + "\t" + item.status + "\t" + item.downloaded + "\t"
                        + item.size + "\t" + item.filePath + "\n");
            }
        } finally {
            out.close();
        }
    }

}
