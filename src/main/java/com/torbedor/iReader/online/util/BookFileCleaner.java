package com.torbedor.iReader.online.util;

import java.io.File;

/** 一个缓存目录：整个删去，或重新建出空的 */
public class BookFileCleaner {
    private final File mDir;

    public BookFileCleaner(String dir) {
        mDir = new File(dir);
    }

    public boolean exists() {
        return mDir.exists();
    }

    /** 连同其中的文件一起删去 */
    public void delete() {
        delete(mDir);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public boolean create() {
        return mDir.mkdirs();
    }
}
