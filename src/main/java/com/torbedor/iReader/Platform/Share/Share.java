package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

/**
 * Sends what the reader shares to the apps of the device that take shared text.
 */
public class Share {
    private static volatile Share sInstance;

    public static Share getInstance() {
        if (sInstance == null) {
            synchronized (Share.class) {
                if (sInstance == null) {
                    sInstance = new Share();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shares the book's name and its page on the share server; pos names where the share started
     * (ShareUtil) and comment, when given, goes before the link.
     */
    public void shareBook(Activity activity, String bookId, String bookName, String pos, String comment) {
        if (activity == null) {
            return;
        }
        String link = URL.appendURLParam(URL.URL_SHARE_BASE + "/share/book?bid=" + bookId + "&pos=" + pos);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(bookName)) {
            text.append('《').append(bookName).append("》 ");
        }
        if (!TextUtils.isEmpty(comment)) {
            text.append(comment).append(' ');
        }
        text.append(link);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, bookName);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, bookName));
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
