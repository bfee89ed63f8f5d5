package com.solteto.translator.util;

import java.io.File;

/**
 * Manages the app's scratch files, kept in a folder of its own under java.io.tmpdir (the app's
 * cache folder on a device).
 */
public class FileUtilMGR {

    public static final File SCRATCH_DIR =
        new File(System.getProperty("java.io.tmpdir"), "translator-scratch");

    /**
     * Deletes the files in the scratch folder, and nothing beside it.
     */
    public static void clearScratchFiles() {
        File[] files = SCRATCH_DIR.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            f.delete();
        }
    }
}
