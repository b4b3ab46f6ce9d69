/*
 * Drives a verification-code login fragment through LoginManager. The constructor wires
 * LoginManager's callbacks to this presenter and registers a LoginBroadReceiver for
 * MSG_NOTIFIY_LOGIN_FINISH; onDestroy unregisters it and releases the manager. Manager callbacks
 * update the view only while it is attached, and a login result is re-broadcast after a delay from
 * LoginHelper.finishLogin. The verified flag from sendVerifyCode picks which action is broadcast.
 * phoneList collects phones rejected with error 30023, so loginWithPhone switches them to
 * LoginType.Phone. setRegisterInfo supplies the currentPhone used by onCodeError and the finished
 * flag used by confirmExit.
 */
package app.login.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.GetCodeFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

import account.login.AccountAction;
import account.login.LoginHelper;
import account.login.LoginType;
import login.LoginManager;

import org.json.JSONObject;

public class LoginPresenter extends FragmentPresenter<GetCodeFragment>
        implements LoginBroadReceiver.LoginFinishListener, LoginManager.LoginCallback, LoginManager.VerifyCallback,
        LoginManager.PhoneLoginCallback {

    public LoginManager loginManager;
    /**
     * Set by sendVerifyCode; when true, onLoginResult skips LoginHelper.finishLogin and broadcasts
     * the change-password success action instead of the login-finish action.
     */
    public boolean verified;
    /**
     * Set through setRegisterInfo; while false, confirmExit asks before leaving.
     */
    public boolean finished;
    /**
     * Delay in milliseconds before the result broadcast; it is only updated when not verified,
     * otherwise the previous value (initially 0) is reused.
     */
    public int countdown;
    /**
     * Created lazily by onCodeError, with no duplicate entries.
     */
    public ArrayList<String> phoneList;
    public String currentPhone;
    /**
     * Bound to the looper of the thread that constructs the presenter; all result posts run there.
     */
    public Handler handler = new Handler(Looper.myLooper());
    public LoginBroadReceiver loginReceiver;
    /**
     * Copied into the bundles that onLoginError passes to LoginFragment.
     */
    public String loginUserName = "";

    public LoginPresenter(GetCodeFragment fragment) {
        super(fragment);
        loginManager = new LoginManager(fragment.getActivity());
        loginManager.setVerifyCallback(this);
        loginManager.setLoginCallback(this);
        loginManager.setPhoneLoginCallback(LoginPresenter.this);

        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter loginIntentFilter = new IntentFilter();
        loginIntentFilter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        // The priority matters because onLoginResult sends this action as an ordered broadcast.
        loginIntentFilter.setPriority(3);
        ActionManager.registerBroadcastReceiver(loginReceiver, loginIntentFilter);
    }

    @Override
    public void onLoginResult(final boolean success) {
        // Attachment is checked before posting and again in each posted step, since the view may
        // detach during the delay.
        if (!isViewAttached()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }

                if (!verified) {
                    countdown = LoginHelper.finishLogin(success);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }

                        Intent intent = new Intent();
                        // needFinishAnimation is true only when countdown is 0; e.g. finishLogin
                        // returning 0 sends the broadcast at once with the finish animation
                        // requested.
                        intent.setAction(!verified ? "MSG_NOTIFIY_LOGIN_FINISH" : "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
                        intent.putExtra("loginSuccess", success);
                        intent.putExtra("needFinishAnimation", countdown == 0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, countdown);
            }
        });
    }

    @Override
    public void onFinish(boolean needSetpwd) {
        if (isViewAttached()) {
            getView().getCoverFragmentManager().finishFragment(getView());
        }
    }

    @Override
    public void onFinishWithAnimation(boolean needSetpwd) {
        if (isViewAttached()) {
            getView().getCoverFragmentManager().finishFragmentWithAnimation(getView());
        }
    }

    @Override
    public void onShowVerify(boolean refresh, boolean error, String content) {
        if (isViewAttached()) {
            getView().showVerify(refresh, error, content);
        }
    }

    @Override
    public void onDismissProgress(String tip) {
        if (isViewAttached()) {
            getView().dismissProgress();
        }
    }

    @Override
    public void showLoadingMessage(String tip) {
        if (isViewAttached()) {
            getView().showProgressDialog(tip);
        }
    }

    @Override
    public void hideLoading() {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
    }

    @Override
    public void onCodeError(int errorCode) {
        // Error 30023 records currentPhone once and, if the host is an ActivityBase, asks through
        // its handler with message 3103 and two text strings. The right button resends a code with
        // type 0 and verified false; the other reports a send failure. A host that is not an
        // ActivityBase shows nothing, and other codes report failure directly.
        if (errorCode == 30023) {
            if (phoneList == null) {
                phoneList = new ArrayList<>();
            }
            if (!phoneList.contains(currentPhone)) {
                phoneList.add(currentPhone);
            }

            IDefaultFooterListener dialogEventListener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int buttonId, Object eventData) {
                    if (buttonId == APP.EVENT_BUTTON_RIGHT) {
                        loginManager.sendCode(currentPhone, 0, false);
                    } else if (isViewAttached()) {
                        getView().onSendCodeFail();
                    }
                }
            };

            final Context context = isViewAttached() ? getView().getActivity() : null;
            if (context instanceof ActivityBase) {
                ((ActivityBase) context).setDialogEventListener(dialogEventListener, null);
                Message msg = new Message();
                final String[] btnNames = {APP.getString(R.string.phone_number_not_register), APP.getString(R.string.phone_number_not_register_tip)};
                msg.what = 3103;
                msg.arg1 = R.array.alert_btn_d;
                msg.arg2 = 0;
                msg.obj = btnNames;
                ((ActivityBase) context).getHandler().sendMessage(msg);
            }
        } else if (isViewAttached()) {
            getView().onSendCodeFail();
        }
    }

    @Override
    public void onLoginError(int errorCode, String errorMsg, String body) {
        Bundle bundle = new Bundle();
        // 30054 and 30055 open a LoginFragment with NEED_VERIFY or NEED_BIND plus the username,
        // and the verify route also passes the phone found in body. Other codes toast and fail
        // only when errorMsg is non-empty, so an empty message gives no feedback.
        switch (errorCode) {
            case 30054:
                bundle.putSerializable("LauncherFor", AccountAction.NEED_VERIFY);
                bundle.putString("LoginUserName", loginUserName);
                String phoneNum = getPhoneFromBody(body);
                if (!TextUtils.isEmpty(phoneNum)) {
                    bundle.putString("LoginPhoneNum", phoneNum);
                }
                LoginFragment needVerifyFragment = LoginFragment.newInstance(bundle);
                if (isViewAttached()) {
                    getView().getCoverFragmentManager().startFragment(needVerifyFragment);
                }
                break;
            case 30055:
                bundle.putSerializable("LauncherFor", AccountAction.NEED_BIND);
                bundle.putString("LoginUserName", loginUserName);
                LoginFragment needBoundFragment = LoginFragment.newInstance(bundle);
                if (isViewAttached()) {
                    getView().getCoverFragmentManager().startFragment(needBoundFragment);
                }
                break;
            default:
                if (!TextUtils.isEmpty(errorMsg)) {
                    APP.showToast(errorMsg);
                    if (isViewAttached()) {
                        getView().onLoginFail();
                    }
                }
                break;
        }
    }

    @Override
    public void onSetPasswordRequired(boolean next, boolean isForgetpwd) {
        // This view is finished first, then the set-password fragment receives the session token
        // and the verified and forget-password flags; nothing happens when next is false.
        if (next && isViewAttached()) {
            getView().finish();
            LoginSetpwdFragment loginSetpwdFragment = LoginSetpwdFragment.newInstance(loginManager.getSessionToken(), verified, isForgetpwd);
            getView().getCoverFragmentManager().startFragment(loginSetpwdFragment);
        }
    }

    public void startLogin(LoginType type, String userName, String pwd, String phone, String code, AccountAction action) {
        // The action can override both type and login mode. For NEED_VERIFY and NEED_BIND the code
        // is passed in the phone slot and a confirm click event is logged; other actions keep the
        // given type and whatever mode was set before.
        loginUserName = userName;
        if (action == AccountAction.CHANGE_PWD) {
            loginManager.setLoginMode(2);
            type = LoginType.ChangePwd;
        } else if (action == AccountAction.BIND_PHONE) {
            loginManager.setLoginMode(4);
            type = LoginType.BundPhone;
        } else if (action == AccountAction.NEED_VERIFY) {
            type = LoginType.NeedVerify;

            EventMapData data = new EventMapData();
            data.page_type = "account_code";
            data.page_name = "验证码校验账号";
            data.cli_res_type = "confirm";
            Util.clickEvent(data);
            phone = code;

        } else if (action == AccountAction.NEED_BIND) {
            type = LoginType.NeedBindPhone;
            loginManager.setLoginMode(4);

            EventMapData data = new EventMapData();
            data.page_type = "account_phone";
            data.page_name = "手机号校验账号";
            data.cli_res_type = "confirm";
            Util.clickEvent(data);
            phone = code;
        }
        loginManager.loginWithCredentials(type, userName, pwd, phone);
    }

    public void sendVerifyCode(String phone, int type, boolean verified, AccountAction action) {
        // Stored for onLoginResult; the mode is changed only for CHANGE_PWD.
        this.verified = verified;
        if (action == AccountAction.CHANGE_PWD) {
            loginManager.setLoginMode(2);
        }
        loginManager.sendCode(phone, type, verified);
    }

    public boolean confirmExit() {
        // Returns true when a confirm dialog was shown for an unfinished flow in an ActivityBase
        // host, and only its right button finishes the view and ends the login as failed.
        // Otherwise the login ends as failed at once and false is returned, leaving the exit to
        // the caller.
        boolean isHandled = false;
        if (!finished && isViewAttached() && getView().getActivity() instanceof ActivityBase) {
            isHandled = true;
            IDefaultFooterListener dialogEventListener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int buttonId, Object eventData) {
                    if (buttonId == APP.EVENT_BUTTON_RIGHT && isViewAttached()) {
                        getView().finish();
                        LoginHelper.finishLogin(false);
                    }
                }
            };
            ((ActivityBase) getView().getActivity()).setDialogEventListener(dialogEventListener, null);
            Message msg = new Message();
            final String[] btnNames = {"\u767b\u5f55\u63d0\u9192", "\u672a\u5b8c\u6210\u9a8c\u8bc1\uff0c\u662f\u5426\u9000\u51fa"};
            msg.what = 3103;
            msg.arg1 = R.array.alert_btn_tip_exit_pcode;
            msg.arg2 = 0;
            msg.obj = btnNames;
            ((ActivityBase) getView().getActivity()).getHandler().sendMessage(msg);
        } else {
            LoginHelper.finishLogin(false);
        }
        return isHandled;
    }

    public void loginWithPhone(LoginType type, String phoneNum, String verifyCode) {
        // Mode 1 is set on every call; the verify code goes in the password slot and the phone
        // slot is empty.
        loginManager.setLoginMode(1);
        if (phoneList != null && phoneList.contains(phoneNum)) {
            type = LoginType.Phone;
        }
        loginManager.loginWithCredentials(type, phoneNum, verifyCode, "");
    }

    public void setRegisterInfo(boolean finished, String lastCodeSendPhone) {
        // Supplies finished for confirmExit and currentPhone for onCodeError.
        this.finished = finished;
        this.currentPhone = lastCodeSendPhone;
    }

    private String getPhoneFromBody(String body) {
        // Reads body.phone from a JSON response, e.g. {"body":{"phone":"X"}} gives X; empty input,
        // a missing body or any parse error gives an empty string.
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jo = new JSONObject(body);
                JSONObject bodyJson = jo.optJSONObject("body");
                if (bodyJson != null) {
                    return bodyJson.optString("phone", "");
                }
            } catch (Throwable e) {
                LOG.E("log", e.getMessage());
            }
        }
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in the constructor, then releases the manager if it is
        // present.
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
        if (loginManager != null) {
            loginManager.release();
        }
    }

}
