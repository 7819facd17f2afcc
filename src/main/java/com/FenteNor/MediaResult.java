package com.FenteNor;

import java.io.File;

/**
 * A loaded track: its item and the local file that holds it.
 */
public class MediaResult {

    public final AudioItem item;
    public final File file;

    public MediaResult(AudioItem item, File file) {
        this.item = item;
        this.file = file;
    }

}
