/*
 * Saves the reading position that an external office viewer reports when it closes a document, so
 * the document reopens where it was left. Only broadcasts whose ThirdPackage extra equals this
 * app's package are handled. The closed file's path is mapped to local storage and looked up in
 * the database, or a new BookItem is built for it. The progress, zoom and scroll extras are stored
 * on the book, a stored book is updated, and message 10010 is then posted through APP.
 */
package com.torbedor.iReader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

import filetype.FileTypeHelper;

import app.util.StorageUtils;

public class OfficeCloseReceiver extends BroadcastReceiver {

    /**
     * 这里主要是接收OFFICE关闭时发过来的广播，保存数据，每次开启文档时显示器都在原来退出的时候位置展示
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        // Nothing is read or written while the database is closed.
        if (!DBAdapter.getInstance().isOpen())
            return;

        try {
            String thirdPackage = intent.getStringExtra("ThirdPackage");
            if (thirdPackage == null || !thirdPackage.equals(context.getPackageName()))
                return;
            String filePath = intent.getStringExtra("CloseFile");
            // Paths reported under the "/root_dir/" prefix are rewritten to start at
            // StorageUtils.getBasePath(); all other paths are used unchanged.
            if (!TextUtils.isEmpty(filePath) && filePath.startsWith("/root_dir/")) {
                filePath = filePath.replaceFirst("/root_dir/", StorageUtils.getBasePath());
            }
            BookItem book = DBAdapter.getInstance().queryBook(filePath);
            if (book == null) {
                book = new BookItem(filePath);
                book.mType = FileTypeHelper.getType(FILE.getExt(filePath));
                book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            }

            float viewProgress = intent.getFloatExtra("ViewProgress", 0);
            float viewScale = intent.getFloatExtra("ViewScale", 1);
            int viewScrollX = intent.getIntExtra("ViewScrollX", 0);
            int viewScrollY = intent.getIntExtra("ViewScrollY", 0);

            // Progress arrives as a percentage and is stored as a fraction string, so 37.5 becomes
            // "0.375"; a scale of 1.5 is stored as a zoom of 150.
            book.mReadPercent = String.valueOf(viewProgress / 100.0f);
            book.mReadZoom = (int) (viewScale * 100);
            book.mReadOffsetX = String.valueOf(viewScrollX);
            book.mReadOffsetY = String.valueOf(viewScrollY);
            book.mReadTime = System.currentTimeMillis();

            // Only a book whose mID is not -1 is written back; otherwise the values set above are
            // not saved here, yet message 10010 is still sent.
            if (book.mID != -1) {
                DBAdapter.getInstance().updateBook(book);

            }
            Message msg = new Message();
            msg.what = 10010;
            APP.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
