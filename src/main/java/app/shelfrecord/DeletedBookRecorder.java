package app.shelfrecord;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Keeps the store ids of books deleted from the shelf (comma-separated, "deleted_books").
 */
public class DeletedBookRecorder {
    private static final DeletedBookRecorder sInstance = new DeletedBookRecorder();

    public static DeletedBookRecorder getInstance() {
        return sInstance;
    }

    public synchronized void onBooksDeleted(String bookIds) {
        SharedPreferences sp = APP.getAppContext().getSharedPreferences("deleted_books", 0);
        String old = sp.getString("ids", "");
        sp.edit().putString("ids", old.length() == 0 ? bookIds : old + "," + bookIds).apply();
    }
}
