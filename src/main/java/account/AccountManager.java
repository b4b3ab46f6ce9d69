package account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import account.login.LoginHelper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

/**
 * The reader's per-user switches: the keyword mode (the core marks the chapter's graph keywords)
 * is kept per user; switching it needs a signed-in user, so without one the switch waits as the
 * pending action until the sign-in page returns.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private Runnable mPending;
    private Boolean mKeywordMode;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return Account.getInstance().isLoggedIn();
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("reader_account", Context.MODE_PRIVATE);
    }

    private String key() {
        return "keyword_mode_" + Account.getInstance().getUid();
    }

    /** The keyword mode is kept per signed-in user. */
    public boolean isSupported() {
        return isLogin();
    }

    /** The user has switched the keyword mode at least once. */
    public boolean isUsed() {
        return prefs().contains(key());
    }

    public synchronized boolean isKeywordMode() {
        if (mKeywordMode == null) {
            mKeywordMode = isLogin() && prefs().getBoolean(key(), false);
        }
        return mKeywordMode;
    }

    public boolean isGraphKeywordOpen() {
        return isKeywordMode();
    }

    public boolean isChapterGraphEnabled() {
        return isKeywordMode();
    }

    public void switchMode(Activity activity) {
        if (!isLogin()) {
            mPending = () -> switchMode(activity);
            LoginHelper.startLogin(activity);
            return;
        }
        boolean on = !isKeywordMode();
        prefs().edit().putBoolean(key(), on).apply();
        synchronized (this) {
            mKeywordMode = on;
        }
    }

    public boolean hasPendingAction() {
        return mPending != null;
    }

    /** After the sign-in page: the waiting action runs when a user is signed in now, else it is dropped. */
    public void runPendingAction(Activity activity) {
        Runnable pending = mPending;
        mPending = null;
        if (pending != null && isLogin()) {
            pending.run();
        }
    }

    /** The user may have changed: the mode is read again. */
    public synchronized void refresh() {
        mKeywordMode = null;
    }

    public synchronized void release() {
        mPending = null;
        mKeywordMode = null;
    }

    /** The chapter's graph keywords for the core to mark; no keyword service answers in this build, so none. */
    public java.util.List<String> getChapterGraphKeywords(String bookId, int chapterId, String bookName) {
        return null;
    }
}
