package login;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.URL;

import account.login.PasswordListener;
import account.login.PasswordManager;

/** The login screens' work: setting or resetting the password, with the screen told on its own thread. */
public class LoginManager {

    /** What a login step tells its screen. */
    public interface LoginCallback {
        void showLoadingMessage(String msg);

        void hideLoading();

        void onLoginResult(boolean success);

        void onFinishWithAnimation(boolean success);

        void onLoginError(int code, String message, String body);
    }

    /** A phone login that still needs a password. */
    public interface PhoneLoginCallback {
        void onSetPasswordRequired(boolean finish, boolean shouldNavigate);
    }

    private final Activity activity;
    private LoginCallback loginCallback;
    private PhoneLoginCallback phoneLoginCallback;
    private String pcodeSid;

    public LoginManager(Activity activity) {
        this.activity = activity;
    }

    /** The user agreement and privacy rows are left out while this build has no address for them. */
    public static boolean shouldHideAgreements() {
        return TextUtils.isEmpty(URL.URL_AGREEMENT) || TextUtils.isEmpty(URL.URL_PRIVACY);
    }

    /** Counts a successful login of this kind (1 password set, 2 phone). */
    public static void reportLoginSuccess(int type) {
        BEvent.event("login_success", type);
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setPhoneLoginCallback(PhoneLoginCallback callback) {
        phoneLoginCallback = callback;
    }

    /** The session id of the verified SMS code the password is set with. */
    public void setPcodeSid(String sid) {
        pcodeSid = sid;
    }

    /** Sets the password of the signed-in user, or (forgotten password) resets it with the code's session. */
    public void changePassword(String newPassword, boolean isForgetPwd) {
        PasswordManager manager = new PasswordManager();
        manager.setListener(new PasswordListener() {
            @Override
            public void onStart() {
                ui(new Runnable() {
                    @Override
                    public void run() {
                        if (loginCallback != null) {
                            loginCallback.showLoadingMessage("");
                        }
                    }
                });
            }

            @Override
            public void onResult(final boolean success, final int errorCode, final String message) {
                ui(new Runnable() {
                    @Override
                    public void run() {
                        if (loginCallback == null) {
                            return;
                        }
                        loginCallback.hideLoading();
                        if (success) {
                            loginCallback.onLoginResult(true);
                        } else {
                            loginCallback.onLoginError(errorCode, message, null);
                        }
                    }
                });
            }
        });
        if (isForgetPwd) {
            manager.resetPassword(pcodeSid, newPassword);
        } else {
            manager.changePasswordBySid(pcodeSid, newPassword);
        }
    }

    private void ui(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }
}
