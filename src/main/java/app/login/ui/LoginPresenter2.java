/*
 * Drives the login page. onViewCreated reads the launch arguments into launcherType, launchSource
 * and the phone and user name fields, then chooses which form the fragment shows. User actions
 * such as submitLogin, requestLogin and loginThirdParty set a mode on the shared LoginManager and
 * hand it the request. The manager answers through the callback interfaces this class implements.
 * A successful result passes through LoginHelper.finishLogin and then an ordered
 * MSG_NOTIFIY_LOGIN_FINISH broadcast, which the receiver registered in the constructor also
 * listens for until onDestroy. Most callbacks return early once the view is detached, because
 * results can arrive after the fragment is gone.
 */
package app.login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.GetCodeFragment;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.HashMap;

import account.login.AccountAction;
import account.login.LoginEntrySource;
import account.login.LoginHelper;
import account.login.LoginHelper.LoginResultListener;
import account.login.LoginType;

import util.StringUtil;

import login.LoginManager;

import thirdparty.ThirdPartyLogin;

import taskgroup.SdkInitHelper;

import dialog.DialogUtil;

import web.WebOpener;

import analytics.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面的 Presenter，处理账号登录、第三方登录、绑定手机和校验账号等流程。
 */
public class LoginPresenter2 extends FragmentPresenter<LoginFragment>
    implements LoginManager.VerifyCallback, LoginResultListener,
    LoginManager.LoginCallback, LoginManager.PhoneLoginCallback,
    LoginBroadReceiver.LoginBroadcastListener {

    /**
     * Created in the constructor with this presenter as every callback, so each request started
     * here reports back to this class.
     */
    public LoginManager loginManager;
    /**
     * Stays null until onViewCreated runs, which then always sets it, defaulting to LOGIN; the
     * switch in updateViewForLauncher and the submit methods depend on that order.
     */
    public AccountAction launcherType;
    public String loginPhoneNum;
    public String loginUserName;
    /**
     * Starts empty and is replaced by the second argument of submitLogin; onLoginError forwards it
     * as the user name of the verify or bind page it opens.
     */
    public String accountName = "";
    public LoginEntrySource launchSource;
    /**
     * Flipped only by togglePrivacyAgreed; loginThirdParty refuses to start while it is false.
     */
    public boolean privacyAgreed = false;
    /**
     * Set by requestLogin and not cleared in this class; confirmExitOnBack reads it to decide
     * whether leaving needs confirmation.
     */
    public boolean verifyInProgress;
    public LoginBroadReceiver loginReceiver;
    /**
     * Bound to the looper of the thread that constructs the presenter, so work posted through it
     * runs on that thread.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());

    public LoginPresenter2(LoginFragment view) {
        super(view);

        loginManager = new LoginManager(view.getActivity());
        loginManager.setVerifyCallback(this);
        loginManager.setAuthorizeCallback(this);
        loginManager.setLoginCallback(this);
        loginManager.setPhoneLoginCallback(this);

        // The receiver uses priority 3 on the same action this class sends. Ordered broadcasts
        // reach higher priorities first, so it runs before SetPasswordPresenter's priority 1
        // receiver. onDestroy must unregister it.
        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        filter.setPriority(3);
        ActionManager.registerBroadcastReceiver(loginReceiver, filter);
    }

    /**
     * Static accessor used from the anonymous listener and runnables below to reach the manager of
     * the enclosing presenter.
     */
    public static LoginManager getLoginManager(LoginPresenter2 presenter) {
        return presenter.loginManager;
    }

    public static Handler getMainHandler(LoginPresenter2 presenter) {
        return presenter.mainHandler;
    }

    /**
     * Maps launcherType to a view setup. LOGIN and any value without its own case fall through to
     * the plain login form with the device phone filled in. NEED_BIND and NEED_VERIFY show only
     * their verification pages.
     */
    private void updateViewForLauncher() {
        switch (launcherType) {
            case BIND_PHONE:
                getView().initBindPhoneView(false);
                getView().fillDevicePhone();
                EventLogger.logBindPhoneView();
                return;

            case CHANGE_PWD:
                getView().initChangePwdView(loginPhoneNum);
                getView().fillDevicePhone();
                return;

            case NEED_BIND:
                getView().showPhoneVerifyPage();
                return;

            case NEED_VERIFY:
                getView().showSecurityVerifyPage(loginPhoneNum);
                return;

            case LOGIN:
            default:
                getView().initLoginView();
                getView().fillDevicePhone();
        }
    }

    /**
     * The flag is written on every call that has a manager and a bundle, so an earlier true is
     * reset. For example, data {"loginFromBindPhone":true} gives true, while a missing, empty or
     * unparsable "data" string gives false, and a parse failure is also logged.
     */
    private void restoreBindPhoneFlag(Bundle bundle) {
        if (loginManager == null || bundle == null) {
            return;
        }
        String data = bundle.getString("data");
        boolean isBindFromPhone = false;
        if (!StringUtil.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                isBindFromPhone = json.optBoolean("loginFromBindPhone", false);
            } catch (JSONException e) {
                LOG.E("log", e.getMessage());
            }
        }
        loginManager.setLoginFromBindPhone(isBindFromPhone);
    }

    /**
     * Reads body.phone from a JSON string. For example, {"body":{"phone":"123"}} gives "123". An
     * empty input, a missing "body" object or any parse error gives "", so callers only need to
     * check for empty.
     */
    private String parsePhoneFromBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONObject payload = root.optJSONObject("body");
            return payload != null ? payload.optString("phone", "") : "";
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
            return "";
        }
    }

    private void setupDialogListener() {
        if (!isViewAttached()) {
            return;
        }
        // 进度框被取消时，同时取消正在进行的登录请求
        ((ActivityBase) getView().getActivity()).setDialogListener(new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object view) {
                LoginPresenter2.getLoginManager(LoginPresenter2.this).cancel();
            }
        }, null);
    }

    /**
     * Removes this fragment from the cover stack whether or not the login succeeded.
     */
    @Override
    public void onLoginFinish(boolean ok) {
        if (!isViewAttached()) {
            return;
        }
        getView().getCoverFragmentManager().finishFragment(getView());
    }

    @Override
    public void hideLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgressDialog();
    }

    @Override
    public void showLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().showProgressDialog(APP.getString(R.string.progressing));
    }

    /**
     * The work is posted to mainHandler. finishLogin returns a delay in milliseconds, and after
     * that delay an ordered broadcast is sent whose needFinishAnimation is true only when the
     * delay is 0. For example, a delay of 500 sends the broadcast half a second later with
     * needFinishAnimation false. Attachment is checked again before each step, since the view can
     * go away between the posts.
     */
    @Override
    public void onLoginResult(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int delay = LoginHelper.finishLogin(success);
                if (!LoginPresenter2.this.isViewAttached()) {
                    return;
                }
                LoginPresenter2.getMainHandler(LoginPresenter2.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!LoginPresenter2.this.isViewAttached()) {
                            return;
                        }
                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", success);
                        intent.putExtra("needFinishAnimation", delay == 0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, delay);
            }
        });
        // Runs straight away, before the posted work, and only for change-password launches.
        if (success && launcherType == AccountAction.CHANGE_PWD) {
            LoginManager.reportLoginSuccess(2);
        }
    }

    @Override
    public void onFinishWithAnimation(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        getView().getCoverFragmentManager().finishFragmentWithAnimation(getView());
    }

    @Override
    public void onSetPasswordNeeded(boolean finish, boolean shouldNavigate, String pcodeSid) {
        if (!isViewAttached()) {
            return;
        }
        // The pcode state decides on the fragment side whether to move on; this method only
        // forwards the three values.
        getView().updatePcodeState(finish, shouldNavigate, pcodeSid);
    }

    @Override
    public void showLoadingMessage(String msg) {
        if (!isViewAttached()) {
            return;
        }
        getView().showProgressDialog(msg);
    }

    /**
     * Code 30054 opens a new login page in NEED_VERIFY mode, carrying accountName and, when the
     * body has one, the phone. Code 30055 opens one in NEED_BIND mode. Every other code shows the
     * server message as a toast, unless the message is empty. This method does not check whether
     * the view is attached.
     */
    @Override
    public void onLoginError(int code, String message, String body) {
        Bundle args = new Bundle();
        switch (code) {
            case 30054:
                args.putSerializable("LauncherFor", AccountAction.NEED_VERIFY);
                args.putString("LoginUserName", accountName);
                String phone = parsePhoneFromBody(body);
                if (!TextUtils.isEmpty(phone)) {
                    args.putString("LoginPhoneNum", phone);
                }
                getView().getCoverFragmentManager().startFragment(LoginFragment.newInstance(args));
                return;
            case 30055:
                args.putSerializable("LauncherFor", AccountAction.NEED_BIND);
                args.putString("LoginUserName", accountName);
                getView().getCoverFragmentManager().startFragment(LoginFragment.newInstance(args));
                return;
            default:
                if (!TextUtils.isEmpty(message)) {
                    APP.showToast(message);
                }
        }
    }

    @Override
    public void showNotice(String notice) {
        getView().resetPcodeAccount(notice);
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    /** The agreement must be accepted before a login while the build has its pages. */
    public boolean isPrivacyRequired() {
        return !LoginManager.shouldHideAgreements();
    }

    @Override
    public void onSmsStateChanged(int state) {
        if (!isViewAttached()) {
            return;
        }
        getView().resetCountdown();
    }

    /**
     * The progress dialog is hidden in both outcomes. A success reuses the onLoginResult path, and
     * a failure shows a fixed toast.
     */
    @Override
    public void onAuthorizeResult(boolean success, int error, @Nullable String token) {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
        if (success) {
            onLoginResult(success);
        } else {
            APP.showToast(R.string.authorize_failure);
        }
    }

    public boolean isLoginMode() {
        return launcherType == AccountAction.LOGIN;
    }

    /**
     * Passes loginUserName and launcherType so the code page carries on the same flow this page
     * was launched for.
     */
    public void openCodeFragment(String phone, int type, boolean bindPhone, boolean needVerifyCode) {
        getView().getCoverFragmentManager().startFragment(GetCodeFragment.newInstance(phone, loginUserName, launcherType, type, bindPhone, true, needVerifyCode));
    }

    /**
     * Opens the unbind page first, then records a click with result type "change" for the
     * account-code page.
     */
    public void reportUnbindPageClick() {
        WebOpener.openUrl(URL.URL_UNBIND_PAGE);
        EventMapData data = new EventMapData();
        data.page_type = "account_code";
        data.page_name = "验证码校验账号";
        data.cli_res_type = "change";
        Util.clickEvent(data);
    }

    /**
     * 验证未完成时弹窗确认是否退出，已弹窗时返回 true。
     */
    public boolean confirmExitOnBack() {
        // All three conditions are needed before the dialog is shown; otherwise the login is ended
        // as failed and false tells the caller to handle the back press itself.
        if (verifyInProgress && isViewAttached() && (getView().getActivity() instanceof ActivityBase)) {
            ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object data) {
                    if (event == APP.EVENT_BUTTON_RIGHT && LoginPresenter2.this.isViewAttached()) {
                        LoginPresenter2.this.getView().finish();
                        LoginHelper.finishLogin(false);
                    }
                }
            }, null);

            Message msg = new Message();
            msg.what = 3103;
            msg.arg1 = R.array.alert_btn_tip_exit_pcode;
            msg.arg2 = 0;
            msg.obj = new String[]{"登录提醒", "未完成验证，是否退出"};
            ((ActivityBase) getView().getActivity()).getHandler().sendMessage(msg);
            return true;
        }
        // Reached when no dialog is shown; the pending login is ended as failed.
        LoginHelper.finishLogin(false);
        return false;
    }

    /**
     * The login inputs are enabled exactly while the agreement is accepted; with a detached view
     * the flag stays unchanged.
     */
    public void togglePrivacyAgreed() {
        if (!isViewAttached()) {
            return;
        }
        privacyAgreed = !privacyAgreed;
        getView().setLoginInputEnabled(privacyAgreed);
    }

    public void goBack() {
        getView().getActivity().onBackPressed();
    }

    public void submitAccount(String account, String code) {
        loginManager.verifyAccount(account, code);
    }

    public void openForgotPassword() {
        if (getView() != null) {
            LoginForgetpwdFragment fragment = new LoginForgetpwdFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("mLoginUsrName", loginUserName);
            fragmentArgs.putSerializable("mLauncherForType", launcherType);
            fragment.setArguments(fragmentArgs);
            // Request code 1 lets this fragment recognise the result of the forgot-password page.
            getView().getCoverFragmentManager().startFragmentForResult(fragment, 1);
        }
    }

    @Override
    public void onPauseView() {
    }

    @Override
    public void onResume() {
    }

    /**
     * The progress dialog is hidden before the base class teardown, and the receiver is
     * unregistered so later finish broadcasts no longer reach this presenter.
     */
    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
    }

    /**
     * Defaults are set first, so a missing bundle or missing keys give an Unknow source and a
     * LOGIN launch. The arguments then override them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.launchSource = LoginEntrySource.Unknow;
        this.launcherType = AccountAction.LOGIN;
        Bundle args = getView().getArguments();
        if (args != null) {
            Serializable launcherBy = args.getSerializable("LauncherBy");
            Serializable launcherFor = args.getSerializable("LauncherFor");
            this.launchSource = launcherBy == null ? LoginEntrySource.Unknow : (LoginEntrySource) launcherBy;
            this.launcherType = launcherFor == null ? AccountAction.LOGIN : (AccountAction) launcherFor;
            this.loginPhoneNum = args.getString("LoginPhoneNum");
            this.loginUserName = args.getString("LoginUserName");
            restoreBindPhoneFlag(args);
        }
        updateViewForLauncher();
        setupDialogListener();
        // Stores the current time under login_remind_time, then logs a launchLogin event whose
        // origin is the ordinal of launchSource.
        SPHelper.getInstance().setLong("login_remind_time", System.currentTimeMillis());
        HashMap<String, String> param = new HashMap<>();
        param.put("origin", String.valueOf(launchSource.ordinal()));
        BEvent.event("launchLogin", param);
    }

    /**
     * Marks verification as started, so a later back press asks for confirmation. The
     * change-password mode is set before sendCode so that this request uses it.
     */
    public void requestLogin(String phone, int type, boolean isForceLogin) {
        verifyInProgress = true;
        if (launcherType == AccountAction.CHANGE_PWD) {
            loginManager.setLoginMode(2);
        }
        loginManager.sendCode(phone, type, isForceLogin);
    }

    /**
     * Acts only when navigation is asked for and the view is attached. With finish set, the
     * current page closes before the set-password page opens, and finish is passed on to that
     * page.
     */
    @Override
    public void onSetPasswordRequired(boolean shouldNavigate, boolean finish) {
        if (shouldNavigate && isViewAttached()) {
            if (finish) {
                getView().finish();
            }
            getView().getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(loginManager.getUserName(), false, finish));
        }
    }

    /**
     * The privacy check comes before any platform. The qq, sina and douyin cases each read a
     * stored switch that defaults to true; when it is off, a dialog explains that the feature must
     * be enabled instead of starting the login.
     */
    public void loginThirdParty(ThirdPartyLogin.PlatformType platformType) {
        if (!privacyAgreed) {
            PluginRely.showToast(R.string.need_agree_privacy_agreement);
            return;
        }
        switch (platformType) {
            case weixin:
                loginManager.loginWithPlatform("weixin");
                return;
            case qq:
                if (PluginRely.getSPBoolean("sdk_manager_qq_status", true)) {
                    loginManager.loginWithPlatform("qq");
                    return;
                } else {
                    DialogUtil.showDialog(APP.getCurrActivity(), "需要开启QQ登录和分享功能", "", "", null);
                    return;
                }

            case sina:
                if (PluginRely.getSPBoolean("sdk_manager_weibo_status", true)) {
                    // The SDK init task group runs before loginWithPlatform, so the platform is
                    // set up when the login starts.
                    SdkInitHelper.getInstance().runTasks("group_id_weibo_sdk_init");
                    loginManager.loginWithPlatform("weibo");
                    return;
                } else {
                    DialogUtil.showDialog(APP.getCurrActivity(), "需要开启微博登录和分享功能", "", "", null);
                    return;
                }

            case douyin:
                if (PluginRely.getSPBoolean("sdk_manager_douyin_login_status", true)) {
                    loginManager.loginWithPlatform("douyin");
                    return;
                } else {
                    DialogUtil.showDialog(APP.getCurrActivity(), "需要开启抖音登录功能", "", "", null);
                    return;
                }

            default:
        }
    }

    /**
     * 按当前包名打开对应的隐私政策页面。
     */
    public void openPrivacyPolicy() {
        String packageName = PluginRely.getPackageName();
        if (packageName.equals("com.vellelor.xincao.likan")) {
            WebOpener.openUrl(URL.URL_PRIVACY_LIKAN);
        } else if (packageName.equals("com.vellelor.iReaderFree15")) {
            WebOpener.openUrl(URL.URL_PRIVACY_LOGIN_FREE15);
        } else {
            WebOpener.openUrl(URL.URL_PRIVACY);
        }
    }

    /**
     * launcherType overrides the caller's type. For example, NEED_VERIFY turns it into NeedVerify,
     * replaces phone with loginUserName and records a "confirm" click. A LOGIN launch keeps the
     * caller's type and phone and sets no mode.
     */
    public void submitLogin(LoginType type, String password, String extra, String phone) {
        accountName = password;
        AccountAction action = launcherType;
        if (action == AccountAction.CHANGE_PWD) {
            loginManager.setLoginMode(2);
            type = LoginType.ChangePwd;
        } else if (action == AccountAction.BIND_PHONE) {
            loginManager.setLoginMode(4);
            type = LoginType.BundPhone;
        } else if (action == AccountAction.NEED_VERIFY) {
            type = LoginType.NeedVerify;
            phone = loginUserName;
            EventMapData data = new EventMapData();
            data.page_type = "account_code";
            data.page_name = "验证码校验账号";
            data.cli_res_type = "confirm";
            Util.clickEvent(data);
        } else if (action == AccountAction.NEED_BIND) {
            type = LoginType.NeedBindPhone;
            phone = loginUserName;
            loginManager.setLoginMode(4);
            EventMapData data = new EventMapData();
            data.page_type = "account_phone";
            data.page_name = "手机号校验账号";
            data.cli_res_type = "confirm";
            Util.clickEvent(data);
        }
        loginManager.loginWithCredentials(type, password, extra, phone);
    }

    /**
     * 按当前包名打开对应的用户协议页面。
     */
    public void openUserAgreement() {
        String packageName = PluginRely.getPackageName();
        if (packageName.equals("com.vellelor.xincao.likan")) {
            WebOpener.openUrl(URL.URL_AGREEMENT_LIKAN);
        } else if (packageName.equals("com.vellelor.iReaderFree15")) {
            WebOpener.openUrl(URL.URL_AGREEMENT15);
        } else {
            WebOpener.openUrl(URL.URL_AGREEMENT);
        }
    }

    /**
     * The dialog body is a full-width, wrap-height TextView with 24dp margins on the left, right
     * and top. The caller's listener receives the button results.
     */
    public void showAgreementDialog(IDefaultFooterListener listener) {
        if (!isViewAttached()) {
            return;
        }
        TextView tv = (TextView) View.inflate(getView().getActivity(), R.layout.dialog_agreement_privacy_policy, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        lp.leftMargin = Util.dipToPixel2(24);
        lp.rightMargin = Util.dipToPixel2(24);
        lp.topMargin = Util.dipToPixel2(24);
        tv.setLayoutParams(lp);
        tv.setText("根据相关政策要求，需要阅读并同意“用户协议和隐私策略”后才能进行登录操作。");
        AlertDialogController ctrl = new AlertDialogController();
        ctrl.showDialog(getView().getActivity(), tv, "", R.array.alert_login_agreement, true, false);
        ctrl.setListenerResult(listener);
    }
}
