/*
 * Sends the user to the login screen when a feature needs a logged-in account, and resumes the
 * caller's work afterwards. The entry methods either run the caller's runnable at once when the
 * account already has a zysid, or call launchLoginActivity. That method stores the source, the
 * callbacks, the request code and the delay in static fields before starting LoginActivity.
 * finishLogin later reads that shared state, posts the matching callback on the main handler,
 * notifies any listener and clears it; both methods throw unless called on the main thread.
 * authorizeTopic posts a topic authorization request and turns the server code into a callback, a
 * login, bind-phone or account-level dialog, or a toast.
 */
package account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import util.StringUtil;
import cloudsync.BookshelfCloudSync;
import cloudsync2.BookShelfCloudManager;
import web.WebOpener;

public class LoginHelper {
    public static final String BOOK_LIST_SOURCE = "booklist";
    public static final String IDEA_SOURCE = "idea";
    public static final String LOGIN_FROM_BIND_PHONE = "loginFromBindPhone";
    /**
     * User name compared with the current account's user name in finishLogin and
     * checkBindPhoneAfterLogin; only setBoundUserName writes it, and finishLogin does not clear
     * it.
     */
    public static String boundUserName;
    /**
     * Delay in milliseconds used when posting loginSuccessCallback or tfLoginCallback on the main
     * handler.
     */
    public static int delayMillis;
    /**
     * Value that finishLogin returns after a successful login; it is reset to 0 afterwards.
     */
    public static int launchCode;
    /**
     * Source of the latest launch; launchLoginActivity nulls it first and sets it only after the
     * thread and activity checks pass, and finishLogin leaves it as is.
     */
    public static LoginEntrySource launcherSource;
    /**
     * Notified once by finishLogin with the outcome, then cleared; startLoginWithListener sets it.
     */
    public static LoginResultListener loginResultListener;
    public static Runnable loginSuccessCallback;
    /**
     * Holds the cancel runnable only when the launch source is TFLogin; it runs when the login
     * fails.
     */
    public static Runnable tfLoginCallback;

    /**
     * Uses return value 500, no delay, a result-based launch and no source.
     */
    public static void requireLogin(Activity activity, Runnable onSuccess) {
        requireLoginThen(activity, onSuccess, 500, 0, true, null);
    }

    /**
     * Does nothing when activity or onSuccess is null; with a zysid, onSuccess runs right away on
     * the caller's thread, otherwise the launch path needs the main thread.
     */
    public static void requireLoginThen(Activity activity, Runnable onSuccess, int requestCode, int delayMs, boolean forLogin, LoginEntrySource source) {
        if (activity != null && onSuccess != null) {
            if (Account.getInstance().hasZysid()) {
                onSuccess.run();
            } else {
                launchLoginActivity(activity, onSuccess, null, requestCode, delayMs, source, forLogin);
            }
        }
    }

    /**
     * onFailed is passed as the cancel callback, but launchLoginActivity keeps it only when source
     * is TFLogin.
     */
    public static void requireLoginWithFallback(Activity activity, Runnable onSuccess, Runnable onFailed, int requestCode, int delayMs, boolean forLogin, LoginEntrySource source) {
        if (activity != null && onSuccess != null) {
            if (Account.getInstance().hasZysid()) {
                onSuccess.run();
            } else {
                launchLoginActivity(activity, onSuccess, onFailed, requestCode, delayMs, source, forLogin);
            }
        }
    }

    /**
     * Counts as logged in only when isLoggedIn and hasZysid both hold; otherwise it shows the
     * login dialog with loginMsg and no request is made.
     */
    public static void checkLoginAndRun(String topicId, Runnable onSuccess, Runnable onNoApp, String loginMsg, String bindPhoneMsg, String topicContent, Runnable onCanceled) {
        boolean isLoggedIn = false;
        if (Account.getInstance().isLoggedIn() && Account.getInstance().hasZysid()) {
            isLoggedIn = true;
        }
        if (isLoggedIn) {
            if (StringUtil.isEmpty(topicId)) {
                // A net type of -1 skips the request and runs onNoApp instead.
                if (Device.getNetType() == -1) {
                    if (onNoApp != null) {
                        onNoApp.run();
                    }
                } else {
                    authorizeTopic(topicId, onSuccess, onNoApp, loginMsg, bindPhoneMsg, topicContent, onCanceled);
                }
            } else if (Account.getInstance().needRealNameCheck() && TextUtils.isEmpty(topicContent)) {
                onSuccess.run();
            } else if (Device.getNetType() == -1) {
                if (onNoApp != null) {
                    onNoApp.run();
                }
            } else {
                authorizeTopic(topicId, onSuccess, onNoApp, loginMsg, bindPhoneMsg, topicContent, onCanceled);
            }
        } else {
            showLoginDialog(loginMsg);
        }
    }

    /**
     * Posts the request first, then shows a progress dialog whose cancel action cancels that same
     * request; the response listener hides the dialog again.
     */
    public static void authorizeTopic(final String topicId, final Runnable onSuccess, final Runnable onNoApp, final String loginMsg, final String bindPhoneMsg, final String topicContent, final Runnable onCanceled) {
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventCmd, Object value) {
                // Events other than EVENT_ERROR and EVENT_STRING are ignored, so the progress
                // dialog stays up for them.
                if (eventCmd != HttpEvent.EVENT_ERROR) {
                    if (eventCmd == HttpEvent.EVENT_STRING) {
                        APP.hideProgressDialog();
                        // A null body only hides the progress dialog, and no callback runs.
                        if (value == null) {
                            return;
                        }
                        // A body that is not valid JSON is logged and the default failure message
                        // is shown.
                        try {
                            final JSONObject json = new JSONObject(value.toString());
                            // A missing code reads as -1 and falls through to the toast branch;
                            // for example, {"code":50001} opens the bind-phone dialog with
                            // bindPhoneMsg.
                            int code = json.optInt("code", -1);
                            if (code == 0) {
                                if (onSuccess != null) {
                                    IreaderApplication.getInstance().runOnMainThread(onSuccess);
                                }
                            } else if (code == 50000) {
                                LoginHelper.promptLogin(loginMsg);
                            } else if (code == 50001) {
                                LoginHelper.promptBindPhone(bindPhoneMsg);
                            } else if (code == 50007) {
                                LoginHelper.promptAccountLevel(json);
                            } else if (code == 60002) {
                                if (onCanceled != null) {
                                    IreaderApplication.getInstance().runOnMainThread(onCanceled);
                                }
                            } else {
                                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the server's msg, or the default failure text when
                                        // msg is absent.
                                        APP.showToast(json.optString("msg", APP.getAppContext().getString(R.string.account_auth_fail)));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LOG.E("log", e.getMessage());
                            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    APP.showToast(APP.getAppContext().getString(R.string.account_auth_fail));
                                }
                            });
                        }
                    }
                } else {
                    // A transport error hides the dialog and runs onNoApp on the main thread, if
                    // one was given.
                    APP.hideProgressDialog();
                    if (onNoApp != null) {
                        IreaderApplication.getInstance().runOnMainThread(onNoApp);
                    }
                }
            }
        });
        // For example, topicId "42" gives URL_ACCOUNT_AUTH + "&type=topic&source=42" before
        // appendURLParam; an empty id leaves out source.
        String url = URL.URL_ACCOUNT_AUTH + "&type=topic";
        if (!StringUtil.isEmpty(topicId)) {
            url = url + "&source=" + topicId;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        // topicContent is sent as the content form field even when it is empty.
        params.put("content", topicContent);
        httpRequest.post(URL.appendURLParam(url), params);
        APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object value) {
                httpRequest.cancel();
            }
        });
    }

    /**
     * An empty message skips the dialog and opens login at once; otherwise login opens only from
     * the dialog's right button.
     */
    public static void showLoginDialog(final String message) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String str = message;
                if (StringUtil.isEmpty(str)) {
                    LoginHelper.startPersonLogin();
                } else {
                    LoginHelper.showAlertDialog(APP.getString(R.string.login), str, R.array.alert_btn_login, new Runnable() {
                        @Override
                        public void run() {
                            LoginHelper.startPersonLogin();
                        }
                    });
                }
            }
        });
    }

    public static void startPersonLogin() {
        openPersonLogin();
    }

    /**
     * Starts login from the current activity with source Person and request code 28672; unlike
     * launchLoginActivity, it stores no callback, code or source in the static fields.
     */
    public static void openPersonLogin() {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LoginEntrySource.Person);
        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    public static void openBindPhone() {
        launchBindPhone();
    }

    /**
     * Marks the launch as JSBindPhone for the BIND_PHONE action, and passes
     * {"loginFromBindPhone":true} as the data extra; if the put fails, the error is logged and
     * "{}" is sent.
     */
    public static void launchBindPhone() {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LoginEntrySource.JSBindPhone);
        intent.putExtra("LauncherFor", AccountAction.BIND_PHONE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LOGIN_FROM_BIND_PHONE, true);
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
        intent.putExtra("data", jsonObject.toString());
        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Same as launchBindPhone, but the caller picks the launch source.
     */
    public static void launchBindPhoneFrom(LoginEntrySource source) {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", source);
        intent.putExtra("LauncherFor", AccountAction.BIND_PHONE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LOGIN_FROM_BIND_PHONE, true);
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
        intent.putExtra("data", jsonObject.toString());
        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * An empty message is replaced by the default bind-phone text; the right button opens the
     * bind-phone screen.
     */
    public static void showBindPhoneDialog(final String message) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String str = message;
                if (StringUtil.isEmpty(str)) {
                    str = APP.getString(R.string.account_bindphone);
                }
                LoginHelper.showAlertDialog(APP.getString(R.string.ask_tital), str, R.array.alert_btn_account_bindphone, new Runnable() {
                    @Override
                    public void run() {
                        LoginHelper.openBindPhone();
                    }
                });
            }
        });
    }

    /**
     * Reads msg and data.url from the server reply; when data is absent, an empty url reaches
     * openAccountUrl on confirm.
     */
    public static void showAccountLevelDialog(final JSONObject json) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String message = json.optString("msg");
                JSONObject dataObj = json.optJSONObject("data");
                final String url = dataObj != null ? dataObj.optString("url") : "";
                LoginHelper.showAlertDialog(APP.getString(R.string.ask_tital), message, R.array.alert_btn_account_level, new Runnable() {
                    @Override
                    public void run() {
                        LoginHelper.openAccountUrl(url);
                    }
                });
            }
        });
    }

    /**
     * requestCode is not the activity request code (that is always 28672); it is only the value
     * finishLogin returns on success. forLogin picks startActivityForResult or a plain
     * startActivity.
     */
    public static void launchLoginActivity(Activity activity, Runnable onSuccess, Runnable onCancel, int requestCode, int delayMs, LoginEntrySource source, boolean forLogin) {
        // Cleared before the thread check, so a rejected or null-activity call leaves no stale
        // source behind.
        launcherSource = null;
        boolean isCurrentThreadMain = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (!isCurrentThreadMain) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }
        if (activity == null) {
            return;
        }
        launcherSource = source;
        if (source == LoginEntrySource.TFLogin) {
            tfLoginCallback = onCancel;
        } else {
            tfLoginCallback = null;
        }
        loginSuccessCallback = onSuccess;
        launchCode = requestCode;
        delayMillis = delayMs;
        Intent intent = new Intent(activity, LoginActivity.class);
        if (source != null) {
            intent.putExtra("LauncherBy", source);
        }
        if (forLogin) {
            activity.startActivityForResult(intent, 28672);
        } else {
            activity.startActivity(intent);
        }
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Returns launchCode on success and 0 on failure; for example, a launch with code 500 and
     * delay 0 returns 500 and posts the success callback at once. Bookshelf sync is checked first,
     * then callbacks and listener run, and the state is cleared last.
     */
    public static int finishLogin(boolean isSuccess) {
        boolean isCurrentThreadMain = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (!isCurrentThreadMain) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }
        int resultCode = isSuccess ? launchCode : 0;
        checkBindPhoneAfterLogin(isSuccess);
        // A failed login posts the TFLogin cancel callback, if one was stored; a success posts the
        // success callback.
        if (loginSuccessCallback != null && isSuccess) {
            String str = boundUserName;
            // A local-download login only continues when the same user logged in again
            if ((str != null && str.equals(Account.getInstance().getUserName())) || launcherSource != LoginEntrySource.LocalDownLoad) {
                // For example, a LocalDownLoad launch with boundUserName "a" continues only if the
                // current user is still "a"; any other source always continues.
                IreaderApplication.getInstance().getMainHandler().postDelayed(loginSuccessCallback, delayMillis);
            }
        } else if (tfLoginCallback != null && !isSuccess) {
            dispatchTfLoginCallback();
        }
        if (loginResultListener != null) {
            loginResultListener.onLoginResult(isSuccess);
        }
        // delayMillis, launcherSource and boundUserName are not reset here.
        tfLoginCallback = null;
        loginSuccessCallback = null;
        launchCode = 0;
        loginResultListener = null;
        return resultCode;
    }

    /**
     * Posts the TFLogin callback after delayMillis, then drops both stored callbacks so neither
     * can run again.
     */
    public static void dispatchTfLoginCallback() {
        if (tfLoginCallback != null) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(tfLoginCallback, delayMillis);
        }
        tfLoginCallback = null;
        loginSuccessCallback = null;
    }

    public static void setBoundUserName(String userName) {
        boundUserName = userName;
    }

    /**
     * Only acts after a successful login when bookshelf auto-sync is on. The same user as
     * boundUserName syncs after 3000 ms; a different or unknown user first clears the sync state,
     * and the sync is scheduled from its completion runnable.
     */
    public static void checkBindPhoneAfterLogin(boolean isLogin) {
        if (isLogin && BookshelfCloudSync.isAutoSyncBookShelf()) {
            String str = boundUserName;
            if (str != null && str.equals(Account.getInstance().getUserName())) {
                // Without a main handler, no sync is scheduled.
                if (IreaderApplication.getInstance().mainHandler != null) {
                    IreaderApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookShelfCloudManager.getInstance().syncNow();
                        }
                    }, 3000L);
                    return;
                }
                return;
            }
            BookshelfCloudSync.clearSyncState(new Runnable() {
                @Override
                public void run() {
                    if (IreaderApplication.getInstance().mainHandler != null) {
                        IreaderApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookShelfCloudManager.getInstance().syncNow();
                            }
                        }, 3000L);
                    }
                }
            });
        }
    }

    public static void openAccountUrl(String url) {
        openUrl(url);
    }

    public static void openUrl(String url) {
        WebOpener.open(url);
    }

    /**
     * Shows nothing, and never runs onConfirm, when there is no current activity or it is not an
     * ActivityBase.
     */
    public static void showAlertDialog(String title, String message, int buttonNameArrayId, final Runnable onConfirm) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof ActivityBase) {
            ActivityBase actBase = (ActivityBase) activity;
            // The listener is set before the dialog is shown; only the right button runs
            // onConfirm, and other events are ignored.
            actBase.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object object) {
                    if (onConfirm != null && what == APP.EVENT_BUTTON_RIGHT) {
                        onConfirm.run();
                    }
                }
            });
            actBase.getAlertDialogController().showDialog(activity, message, title, buttonNameArrayId);
        }
    }

    public static void promptLogin(String loginMsg) {
        showLoginDialog(loginMsg);
    }

    public static void promptBindPhone(String bindPhoneMsg) {
        showBindPhoneDialog(bindPhoneMsg);
    }

    public static void promptAccountLevel(JSONObject json) {
        showAccountLevelDialog(json);
    }

    public static String getBoundUserName() {
        return boundUserName;
    }

    /**
     * No callback and code 0, so finishLogin returns 0 whatever the outcome.
     */
    public static void startLogin(Activity activity) {
        startLoginWithRequest(activity, null, 0);
    }

    /**
     * The listener is stored before the launch, and launchLoginActivity does not clear it, so
     * finishLogin reports to it.
     */
    public static void startLoginWithListener(Activity activity, int requestCode, LoginResultListener listener) {
        loginResultListener = listener;
        startLoginWithRequest(activity, null, requestCode);
    }

    /**
     * A result-based launch with the given source, return value 0 and no delay.
     */
    public static void startLoginFrom(Activity activity, LoginEntrySource source, Runnable callback) {
        launchLoginActivity(activity, callback, null, 0, 0, source, true);
    }

    public static void startLoginThen(Activity activity, Runnable onSuccess) {
        startLoginWithRequest(activity, onSuccess, 0);
    }

    public static void startLoginWithRequest(Activity activity, Runnable onSuccess, int requestCode) {
        launchLoginActivity(activity, onSuccess, null, requestCode, 0, null, true);
    }

    public static boolean isForceLogin() {
        // Reads a stored flag that counts as true when it has never been set.
        return SPHelper.getInstance().getBoolean("MSG_TASK_ID_THRIDPLATFORM_forceLogin", true);
    }

    /**
     * Called by finishLogin with the outcome, before the shared login state is cleared.
     */
    public interface LoginResultListener {
        void onLoginResult(boolean isSuccess);
    }
}
