/*
 * A lazily created singleton that forwards each tip call to one ShelfTipProxy and stores
 * per-account flags in SPHelperTemp.
 */
package app.bookshelf;

import android.os.Message;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;

/**
 * 书架提示代理
 */
public class ShelfTipManager {
    public static volatile ShelfTipManager instance; // volatile避免编译器优化乱序执行，保证安全发布
    public ShelfTipProxy delegate;

    public ShelfTipManager() {
        this.delegate = new ShelfTipProxy();
    }

    public static ShelfTipManager getInstance() {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (ShelfTipManager.class) {
                if (instance == null) {
                    instance = new ShelfTipManager();
                }
            }
        }
        return instance;
    }

    public boolean canShowTip() {
        return delegate.canShowTip();
    }

    public void dismissTip() {
        delegate.hideTip();
    }

    public void refreshTip() {
        delegate.refreshTip();
    }

    public void handleTipMessage(View mContentView, Message msg) {
        delegate.handleTipMessage(mContentView, msg);
    }
    
    public void setCreatedToday(boolean createdToday) {
        // The key has the user name appended, so each account keeps its own flag.
        String key = "SP_KEY_USER_CREATE_TODAY" + Account.getInstance().getUserName();
        SPHelperTemp.getInstance().setBoolean(key, createdToday);
    }

    public void setHasCoupons(boolean hasCoupons) {
        String key = "SP_KEY_USER_ACCOUNT_HAS_COUPONS" + Account.getInstance().getUserName();
        SPHelperTemp.getInstance().setBoolean(key, hasCoupons);
    }

    /**
     * @param type 提示类型，-1 时自动选择
     */
    public void showTip(int type) {
        // For -1: a successful sign-in today picks 3; otherwise read time over the threshold 4
        // picks 4; if neither holds, -1 is passed on unchanged.
        if (type == -1) {
            if (NotifyTipHelper.isSignInSuccessToday()) {
                type = 3;
            } else if (NotifyTipHelper.isReadTimeOverThreshold(4)) {
                type = 4;
            }
        }
        delegate.showTip(type);
    }
}
