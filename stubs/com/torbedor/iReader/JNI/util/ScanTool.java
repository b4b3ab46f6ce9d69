// Stand-in for the native core's file scanner: counts and deletes the files of a directory tree.
package com.torbedor.iReader.JNI.util;

import java.io.File;

public class ScanTool {

    public static int getFileCountInDir(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        int n = 0;
        if (files != null) {
            for (File f : files) {
                n += f.isDirectory() ? getFileCountInDir(f.getPath()) : 1;
            }
        }
        return n;
    }

    public static void delFilesInDir(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    delFilesInDir(f.getPath());
                }
                f.delete();
            }
        }
    }
}
