package app.core;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Where the user was, so that the next start can return there. The state (1 bookshelf, 2 and 13 a
 * book, 4, 5, 10, 11, 12 other tabs) is kept in SPHelperTemp: getRecoverType gives what the last
 * session left, getState what this session set. The book to reopen is the one whose row id was
 * stored under "state_recover_key_id".
 */
public class StateRecover {

    public static final String KEY_STATE = "state_recover_type";
    public static final String KEY_BOOK_ID = "state_recover_key_id";
    public static final String EXTRA_RECOVER_TYPE = "recoverType";

    /** A book is waiting to be opened, so no other book is reopened. */
    public static boolean hasPendingBook;
    /** A promotion book was opened on start. */
    public static boolean applied;
    /** The first-enter tab was applied and the shelf should go back to tab 0 once. */
    public static boolean compatApplied;

    private static int recoverType = SPHelperTemp.getInstance().getInt(KEY_STATE, 0);
    private static int state = recoverType;

    public static int getRecoverType() {
        return recoverType;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
        SPHelperTemp.getInstance().setInt(KEY_STATE, newState);
    }

    /** Stores the state for the next start only; this session's state stays. */
    public static void setRecoverState(int newState) {
        SPHelperTemp.getInstance().setInt(KEY_STATE, newState);
    }

    /** A launch takes what the last session left: the process may outlive an exit (APP.onAppExit). */
    public static void startActivityWithRecover(Activity activity, Intent intent) {
        state = recoverType = SPHelperTemp.getInstance().getInt(KEY_STATE, 0);
        intent.putExtra(EXTRA_RECOVER_TYPE, recoverType);
        activity.startActivity(intent);
    }

    /** The file of the book to reopen, or null when it is no longer on the shelf. */
    public static String getRecoverBookPath(ActivityBase activity) {
        long id = SPHelperTemp.getInstance().getLong(KEY_BOOK_ID, -1);
        if (id < 0) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBook(id);
        return item == null ? null : item.mFile;
    }

    /** The book to reopen as a shelf holder, or null when it is no longer on the shelf. */
    public static BookHolder getRecoverBook(ActivityBase activity) {
        long id = SPHelperTemp.getInstance().getLong(KEY_BOOK_ID, -1);
        BookItem item = id < 0 ? null : DBAdapter.getInstance().queryBook(id);
        if (item == null) {
            return null;
        }
        BookHolder holder = new BookHolder();
        holder.mID = item.mID;
        holder.mBookId = item.mBookID;
        holder.mBookName = item.mName;
        holder.mBookType = item.mType;
        holder.mBookPath = item.mFile;
        return holder;
    }
}
