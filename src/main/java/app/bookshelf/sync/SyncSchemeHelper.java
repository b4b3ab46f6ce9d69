package app.bookshelf.sync;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 书架 scheme：bookshelf://open?bookid=..&booktype=..&cmd=.. 打开书架上的书，
 * 书架上没有时执行 cmd（推荐命令）
 */
public class SyncSchemeHelper {
    public static final String SCHEME = "bookshelf";

    public static boolean isSchemeSupported(String scheme) {
        return scheme != null && SCHEME.equals(scheme.toLowerCase(Locale.US));
    }

    public static void handleUri(Uri uri, boolean startShelf) {
        if (uri == null || !isSchemeSupported(uri.getScheme())) {
            return;
        }
        int bookId = parseInt(uri.getQueryParameter("bookid"));
        int bookType = parseInt(uri.getQueryParameter("booktype"));
        String cmd = uri.getQueryParameter("cmd");
        if (bookId > 0) {
            ShelfSchemeHandler.openBook(bookId, bookType, cmd, startShelf);
        } else if (!TextUtils.isEmpty(cmd)) {
            ShelfSchemeHandler.fetchAndRunCommand(cmd, bookType, startShelf);
        }
    }

    private static int parseInt(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
