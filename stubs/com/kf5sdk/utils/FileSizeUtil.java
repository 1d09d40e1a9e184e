package com.kf5sdk.utils;

import java.io.File;

/** Stands in for the help-desk SDK's file size helper. */
public class FileSizeUtil {

    /** The size of a file, or of all files in a folder, in bytes (unitType 1), KB (2) or MB (3). */
    public static double getFileOrFilesSize(String path, int unitType) {
        return size(new File(path)) / Math.pow(1024, unitType - 1);
    }

    private static long size(File file) {
        long total = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            total += size(children[i]);
        }
        return total;
    }
}
