/*
 * Backs the set-password page, used both after a login and after a forgotten-password reset. The
 * constructor loads pcodeSid and isForgetPwd from the fragment arguments into its own
 * LoginManager, and changePassword sends the new password through it. Results end in an ordered
 * broadcast whose action depends on isForgetPwd: MSG_NOTIFIY_LOGIN_FINISH after a login,
 * MSG_NOTIFIY_CHANGE_PWD_SUCCESSS after a reset. retryDelay is shared by onLoginResult and
 * finishIfReady and sets both the broadcast delay and needFinishAnimation.
 */
package app.login.ui;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import account.login.LoginHelper;

import login.LoginManager;

/**
 * 设置密码页面的 Presenter，用于登录后设置密码或找回密码后重设密码。
 */
public class SetPasswordPresenter extends FragmentPresenter<LoginSetpwdFragment>
    implements LoginManager.LoginCallback, LoginManager.PhoneLoginCallback,
    LoginBroadReceiver.LoginBroadcastListener {

    public final LoginManager loginManager;
    /**
     * Read once in the constructor; a missing argument reads as false.
     */
    public boolean isForgetPwd;
    public LoginBroadReceiver loginReceiver;
    /**
     * Milliseconds returned by finishLogin. It is written only outside forgot-password mode, so in
     * that mode it stays 0.
     */
    public int retryDelay;
    /**
     * Set through setReadyToFinish. Outside forgot-password mode, finishIfReady broadcasts only
     * after it becomes true.
     */
    public boolean readyToFinish;

    public SetPasswordPresenter(LoginSetpwdFragment view) {
        super(view);

        this.loginManager = new LoginManager(view.getActivity());
        this.loginManager.setLoginCallback(this);
        this.loginManager.setPhoneLoginCallback(this);
        // The constructor needs the fragment arguments to be present, since both reads call
        // getArguments directly.
        this.loginManager.setPcodeSid(getView().getArguments().getString("pcodeSid"));
        this.isForgetPwd = getView().getArguments().getBoolean("isForgetPwd");

        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        filter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        // Priority 1 ranks below the login presenter's receiver at 3, so ordered broadcasts reach
        // this one later.
        filter.setPriority(1);
        ActionManager.registerBroadcastReceiver(loginReceiver, filter);
    }

    public static boolean isForgetPwd(SetPasswordPresenter presenter) {
        return presenter.isForgetPwd;
    }

    public static int getRetryDelay(SetPasswordPresenter presenter) {
        return presenter.retryDelay;
    }

    public static int setRetryDelay(SetPasswordPresenter presenter, int delay) {
        presenter.retryDelay = delay;
        return delay;
    }

    @Override
    public void onLoginFinish(boolean success) {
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

    /**
     * In forgot-password mode finishLogin is skipped and retryDelay stays 0, so the
     * change-password broadcast goes out with no delay and needFinishAnimation true. Otherwise the
     * delay comes from finishLogin, as in the login presenter.
     */
    @Override
    public void onLoginResult(final boolean success) {
        if (!isViewAttached()) {
            return;
        }
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!SetPasswordPresenter.isForgetPwd(SetPasswordPresenter.this)) {
                    SetPasswordPresenter.setRetryDelay(SetPasswordPresenter.this, LoginHelper.finishLogin(success));
                }
                if (!SetPasswordPresenter.this.isViewAttached()) {
                    return;
                }
                SetPasswordPresenter.this.getView().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!SetPasswordPresenter.this.isViewAttached()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(!SetPasswordPresenter.isForgetPwd(SetPasswordPresenter.this)
                            ? "MSG_NOTIFIY_LOGIN_FINISH"
                            : "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
                        intent.putExtra("loginSuccess", success);
                        intent.putExtra("needFinishAnimation", SetPasswordPresenter.getRetryDelay(SetPasswordPresenter.this) == 0);
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, SetPasswordPresenter.getRetryDelay(SetPasswordPresenter.this));
            }
        });
        // Runs before the posted work, and only for a successful login that is not a password
        // reset.
        if (success && !isForgetPwd) {
            LoginManager.reportLoginSuccess(1);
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
    public void onSetPasswordRequired(boolean finish, boolean shouldNavigate) {
    }

    @Override
    public void showLoadingMessage(String msg) {
        if (!isViewAttached()) {
            return;
        }
        getView().showProgressDialog(msg);
    }

    @Override
    public void onLoginError(int code, String message, String body) {
    }

    /**
     * 可以结束时发送完成广播并返回 true。
     */
    public boolean finishIfReady() {
        // For example, with isForgetPwd false and readyToFinish false, the method returns false
        // and sends nothing. In forgot-password mode it broadcasts whatever readyToFinish holds.
        if (!isViewAttached() || (!readyToFinish && !isForgetPwd)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(!isForgetPwd
            ? "MSG_NOTIFIY_LOGIN_FINISH"
            : "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        intent.putExtra("loginSuccess", true);
        intent.putExtra("needFinishAnimation", retryDelay == 0);
        ActionManager.sendOrderedBroadcast(intent);
        return true;
    }

    public void goBack() {
        if (!isViewAttached()) {
            return;
        }
        getView().getActivity().onBackPressed();
    }

    public void changePassword(String newPassword) {
        // The mode flag tells the manager whether this is a reset or a change after login.
        loginManager.changePassword(newPassword, isForgetPwd);
    }

    public void setReadyToFinish(boolean ready) {
        readyToFinish = ready;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
    }
}
