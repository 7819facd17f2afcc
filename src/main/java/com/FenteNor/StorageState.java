package com.FenteNor;

import android.os.Environment;

/**
 * The state of the external storage, which holds the audio cache.
 */
public final class StorageState {

    private StorageState() {
    }

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
