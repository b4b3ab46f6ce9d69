package login;

import android.support.annotation.Nullable;

/**
 * Hears how a platform (Alipay) sign-in ends.
 */
public interface LoginListener {
    /** The sign-in goes through the Alipay account: time to tell the user. */
    void onShowAlipayHint();

    void onLoginCancel();

    void onLoginResult(boolean isSuccess, int errCode, @Nullable String msg);
}
