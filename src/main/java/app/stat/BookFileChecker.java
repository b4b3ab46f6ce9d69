package app.stat;

import android.text.TextUtils;

import java.io.File;

/**
 * Whether a book's file is there and not empty: read errors are reported only for such books.
 */
public class BookFileChecker {
    public static boolean check(String bookPath) {
        return !TextUtils.isEmpty(bookPath) && new File(bookPath).length() > 0;
    }
}
