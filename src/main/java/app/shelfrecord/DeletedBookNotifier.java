package app.shelfrecord;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

/**
 * Tells the app's screens that books left the shelf: a local broadcast with their ids ("bookIds").
 */
public class DeletedBookNotifier {
    public static final String ACTION_BOOKS_DELETED = "app.shelfrecord.BOOKS_DELETED";
    private static final DeletedBookNotifier sInstance = new DeletedBookNotifier();

    public static DeletedBookNotifier getInstance() {
        return sInstance;
    }

    public void onBooksDeleted(String bookIds) {
        Intent intent = new Intent(ACTION_BOOKS_DELETED);
        intent.putExtra("bookIds", bookIds);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }
}
