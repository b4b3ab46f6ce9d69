package com.torbedor.iReader.online.loader;

import android.content.Context;
import android.os.Handler;

import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.UserData;

import java.io.File;

/**
 * 在后台把书库目录（dir 为空时用设置的书库目录）中还没入库的书记入书籍库；
 * notify 时做完给 handler 发 LOADED，arg1 为新入库的本数。
 */
public class BookListLoader {
    public static final int LOADED = 0x3e01;

    public BookListLoader(Context context, final Handler handler, String dir, final boolean notify, final UserData userData) {
        final File folder = new File(dir == null || dir.length() == 0 ? userData.systemSettings.bookDir : dir);
        new Thread(new Runnable() {
            public void run() {
                int added = 0;
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        BookFileInfo file = new BookFileInfo(f, (byte) 0);
                        if (f.isFile() && file.isBook() && !file.isZip()
                                && !userData.bookDatabase.loadBookInfo(file.getPath(), new BookInfo())) {
                            BookInfo info = new BookInfo();
                            info.setFilePath(file.getPath());
                            info.fileType = file.type;
                            info.initFileInfo();
                            if (userData.bookDatabase.insertBook(info) >= 0) {
                                added++;
                            }
                        }
                    }
                }
                if (notify) {
                    handler.obtainMessage(LOADED, added, 0).sendToTarget();
                }
            }
        }).start();
    }
}
