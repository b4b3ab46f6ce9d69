package login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

import java.util.HashMap;

import account.login.LoginRequest;
import account.login.LoginType;
import account.login.PasswordListener;
import account.login.PasswordManager;
import account.login.PhoneCodeListener;
import account.login.PhoneCodeRequest;

/**
 * The login screens' work: sending a code, signing in (code, password, platform), setting or resetting
 * the password, with the screen told on its own thread; and the login pages' statistics.
 */
public class LoginManager {

    /** The login page shown: its "page" is passwordPage or pcodePage. */
    public static final Bundle pageInfo = new Bundle();
    public static final String passwordPage = "login_password";
    private static final String pcodePage = "login_pcode";
    private static int currentTab;

    /** What a code request and a verify step tell their screen; a screen overrides the calls it needs. */
    public interface VerifyCallback {
        default void showLoading() {
        }

        /** A code was asked for: isSuccess when it was sent; msg is the server's text. */
        default void onSetPasswordNeeded(boolean isFast, boolean isSuccess, String msg) {
        }

        default void showNotice(String notice) {
        }

        /** The code request failed with this server code: the countdown is over. */
        default void onSmsStateChanged(int state) {
        }

        default void onAuthorizeResult(boolean success, int error, String token) {
        }

        default void onShowVerify(boolean refresh, boolean error, String content) {
        }

        default void onDismissProgress(String tip) {
        }

        default void onCodeError(int errorCode) {
        }
    }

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
    private VerifyCallback verifyCallback;
    private VerifyCallback authorizeCallback;
    private String pcodeSid;
    /** The kind reportLoginSuccess counts a login under. */
    private int loginMode = 1;
    private boolean loginFromBindPhone;
    private boolean verifying;
    private String userName;
    private LoginRequest loginRequest;
    private PhoneCodeRequest codeRequest;

    public LoginManager(Activity activity) {
        this.activity = activity;
    }

    /** The user agreement and privacy rows are left out while this build has no address for them. */
    public static boolean shouldHideAgreements() {
        return TextUtils.isEmpty(URL.URL_AGREEMENT) || TextUtils.isEmpty(URL.URL_PRIVACY);
    }

    /** Counts a successful login of this kind (1 code login or password set, 2 change password, 4 bind phone). */
    public static void reportLoginSuccess(int type) {
        BEvent.event("login_success", type);
    }

    public static void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /** 1 the password page, else the code page. */
    public static void setPageType(int type) {
        pageInfo.putString("page", type == 1 ? passwordPage : pcodePage);
    }

    public static void reportClick(String button, boolean hideThirdParty) {
        HashMap<String, String> map = new HashMap<>();
        map.put("button", button);
        map.put("tab", String.valueOf(currentTab));
        map.put("hide_third", hideThirdParty ? "1" : "0");
        BEvent.event("login_click", map);
    }

    public static void reportPcodePageShow(boolean hideThirdParty) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", pcodePage);
        map.put("hide_third", hideThirdParty ? "1" : "0");
        BEvent.event("login_page_show", map);
    }

    public static void reportPasswordPageShow() {
        BEvent.event("login_page_show", passwordPage);
    }

    /** Shown page of another kind (2 change password by the old one). */
    public static void reportPageShow(int type) {
        BEvent.event("login_page_show", type);
    }

    public static void reportMainAction(int tab) {
        BEvent.event("login_agreement", tab);
    }

    public static void reportSubAction(int tab) {
        BEvent.event("login_privacy", tab);
    }

    public void setVerifyCallback(VerifyCallback callback) {
        verifyCallback = callback;
    }

    /** Hears the end of a platform sign-in. */
    public void setAuthorizeCallback(VerifyCallback callback) {
        authorizeCallback = callback;
    }

    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    /** A login from the bind-phone page merges the current account into the phone's. */
    public void setLoginFromBindPhone(boolean fromBindPhone) {
        loginFromBindPhone = fromBindPhone;
    }

    /** The account name of the last login asked for. */
    public String getUserName() {
        return userName;
    }

    /** The code session of the last login, with which a password is then set. */
    public String getSessionToken() {
        return pcodeSid;
    }

    /** Sends a code to phone (channel 0 SMS, 1 voice); immediate skips the server's wait. */
    public void sendCode(final String phone, int channel, boolean immediate) {
        codeRequest = new PhoneCodeRequest();
        codeRequest.setListener(new PhoneCodeListener() {
            @Override
            public void onStart() {
                ui(new Runnable() {
                    @Override
                    public void run() {
                        if (verifyCallback != null) {
                            verifyCallback.showLoading();
                        }
                    }
                });
            }

            @Override
            public void onResult(final boolean success, final int code, final String message, int mixMode, int seconds) {
                ui(new Runnable() {
                    @Override
                    public void run() {
                        if (loginCallback != null) {
                            loginCallback.hideLoading();
                        }
                        if (verifyCallback == null) {
                            return;
                        }
                        verifyCallback.onDismissProgress(message);
                        if (success) {
                            verifyCallback.onSetPasswordNeeded(false, true, message);
                        } else {
                            verifyCallback.onSmsStateChanged(code);
                            verifyCallback.onCodeError(code);
                            if (!TextUtils.isEmpty(message)) {
                                APP.showToast(message);
                            }
                        }
                    }
                });
            }
        });
        codeRequest.sendSmsCode(phone, channel, immediate);
    }

    /**
     * Signs in with account and credential (a code or a password, by type); bindUserName names the
     * account a verify or bind login is for. A forgotten password then asks for the new one.
     */
    public void loginWithCredentials(final LoginType type, String account, String credential, String bindUserName) {
        final boolean verifying = type == LoginType.TorbedorId && this.verifying;
        this.verifying = false;
        userName = account;
        loginRequest = new LoginRequest();
        loginRequest.setMergeMe(loginFromBindPhone);
        loginRequest.setListener(new account.login.LoginCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish(final boolean success, final String result, final int errorCode, final String message, final String sid, boolean isNewlyBound, boolean merged) {
                ui(new Runnable() {
                    @Override
                    public void run() {
                        pcodeSid = sid;
                        if (loginCallback == null) {
                            return;
                        }
                        loginCallback.hideLoading();
                        if (!success) {
                            loginCallback.onLoginError(errorCode, message, result);
                        } else if ((type == LoginType.Forget || verifying) && phoneLoginCallback != null) {
                            phoneLoginCallback.onSetPasswordRequired(true, type == LoginType.Forget);
                        } else {
                            reportLoginSuccess(loginMode);
                            loginCallback.onLoginResult(true);
                        }
                    }
                });
            }
        });
        loginRequest.requestLogin(type, account, credential, bindUserName);
    }

    /** Checks the old password of account; then the new one is asked for. */
    public void verifyAccount(String account, String password) {
        verifying = true;
        loginWithCredentials(LoginType.TorbedorId, account, password, null);
    }

    /** Signs in through a platform app; the authorize callback hears how it ended. */
    public void loginWithPlatform(String platform) {
        LoginParams params = new LoginParams();
        params.setLoginCallback(new login.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, int errorCode, String errorMsg) {
                if (authorizeCallback != null) {
                    authorizeCallback.onAuthorizeResult(success, errorCode, null);
                }
            }

            @Override
            public void onLoginCancel() {
                if (authorizeCallback != null) {
                    authorizeCallback.onAuthorizeResult(false, -1, null);
                }
            }
        });
        new PlatformLogin(params).login(activity, platform);
    }

    /** The answer of the request running is dropped. */
    public void cancel() {
        if (codeRequest != null) {
            codeRequest.setListener(null);
        }
        if (loginRequest != null) {
            loginRequest.setListener(null);
        }
    }

    /** The screen is gone: nothing is told any more. */
    public void release() {
        cancel();
        loginCallback = null;
        phoneLoginCallback = null;
        verifyCallback = null;
        authorizeCallback = null;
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
                showLoading();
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

    private void showLoading() {
        ui(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.showLoadingMessage("");
                }
            }
        });
    }

    private void ui(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }
}
