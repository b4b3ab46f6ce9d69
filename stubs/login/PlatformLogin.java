// Stand-in for the QQ/Weibo sign-in SDK front: no platform app or SDK is here, so every sign-in ends cancelled.
package login;

import android.content.Context;

public class PlatformLogin {
    private final LoginParams mParams;

    public PlatformLogin(LoginParams params) {
        mParams = params;
    }

    public void login(Context context, String platform) {
        LoginCallback callback = mParams == null ? null : mParams.loginCallback;
        if (callback != null) {
            callback.onLoginStart();
            callback.onLoginCancel();
        }
    }
}
