package login;

import android.support.annotation.Nullable;

/**
 * Hears a platform (QQ, Weibo) sign-in: its start, the user's cancel and the result.
 */
public interface LoginCallback {
    void onLoginResult(boolean success, int errorCode, @Nullable String errorMsg);

    void onLoginStart();

    void onLoginCancel();
}
