package com.torbedor.iReader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

/**
 * 相册选好图后发出的 "action_bookshelf_update_cover" 广播：图存在 key_cover_path 时，
 * 把它记成该书的封面，再告诉界面
 */
public class UpdateCoverReceiver extends BroadcastReceiver {

    public interface CoverUpdateListener {
        void onSuccess(String path);
    }

    public final Context context;
    public final String bookPath;
    public CoverUpdateListener listener;

    public UpdateCoverReceiver(Context context, String bookPath) {
        this.context = context;
        this.bookPath = bookPath;
    }

    public void setListener(CoverUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("key_cover_path");
        if (TextUtils.isEmpty(path) || !FILE.isExist(path)) {
            return;
        }
        BookItem book = DBAdapter.getInstance().queryBook(bookPath);
        if (book == null) {
            return;
        }
        book.mCoverPath = path;
        DBAdapter.getInstance().updateBook(book);
        if (listener != null) {
            listener.onSuccess(path);
        }
    }
}
