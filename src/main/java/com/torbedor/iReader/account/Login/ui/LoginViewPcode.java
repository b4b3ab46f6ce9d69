package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import account.login.LoginType;
import app.login.ui.LoginPresenter2;
import loginui.PcodeRequestCallback;

/**
 * The code page. On the login page (initView) its button asks for a code, typed on the code page
 * that opens once the code is sent; elsewhere the code is typed here and the button signs in.
 */
public class LoginViewPcode extends LoginPageView {
    private final EditText mCode;
    private final TextView mGetCode;
    private final TextView mVoice;
    private PcodeRequestCallback mPcodeCallback;
    private LoginPresenter2 mPresenter;
    private boolean mLoginMode;
    private int mChannel;
    private int mCountdown;
    private CharSequence mButtonText;
    private final Runnable mTick = () -> setCountdown(mCountdown - 1);

    public LoginViewPcode(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /** focusPhone: the phone field takes the focus at once. */
    public LoginViewPcode(Context context, boolean focusPhone) {
        this(context, null, focusPhone);
    }

    private LoginViewPcode(Context context, AttributeSet attrs, boolean focusPhone) {
        super(context, attrs, R.layout.account_view_pcode);
        mCode = (EditText) findViewById(R.id.login_code);
        mGetCode = (TextView) findViewById(R.id.login_get_code);
        mVoice = (TextView) findViewById(R.id.login_voice_code);
        mButtonText = mSubmit.getText();
        mGetCode.setOnClickListener(v -> requestCode(0));
        mVoice.setOnClickListener(v -> requestCode(1));
        mSubmit.setOnClickListener(v -> {
            if (mLoginMode) {
                requestCode(0);
            } else if (mLoginCallback != null) {
                mLoginCallback.onLogin(LoginType.Phone, getPhone(), mCode.getText().toString().trim());
            }
        });
        if (focusPhone) {
            mPhone.requestFocus();
        }
    }

    private void requestCode(int channel) {
        if (mCountdown > 0 || mPcodeCallback == null) {
            return;
        }
        mChannel = channel;
        mPcodeCallback.onRequestPcode(getPhone(), channel);
    }

    public void setPresenter(LoginPresenter2 presenter) {
        mPresenter = presenter;
    }

    public void setPcodeRequestCallback(PcodeRequestCallback callback) {
        mPcodeCallback = callback;
    }

    /** The login page: no code field; the button asks for the code. */
    public void initView() {
        mLoginMode = true;
        findViewById(R.id.login_code_row).setVisibility(GONE);
        setButtonText(getResources().getString(R.string.login_get_code));
        showAgreement();
    }

    /** The code goes to the phone given, which is then fixed. */
    public void initForChangePwd() {
        setPhoneEditable(TextUtils.isEmpty(getPhone()));
        setButtonText(getResources().getString(R.string.btn_ok));
    }

    public void setButtonText(String text) {
        mButtonText = text;
        mSubmit.setText(text);
    }

    /** Whether the code may also come by a voice call. */
    public void setSwitchEnabled(boolean enabled) {
        mVoice.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setPhoneEditable(boolean editable) {
        mPhone.setEnabled(editable);
    }

    public void showOtherEntry() {
        findViewById(R.id.change_to_pwd).setVisibility(VISIBLE);
    }

    /** A code was asked for: once sent the wait runs, and the login page opens the code page. */
    public void updateState(boolean isFast, boolean isSuccess, String msg) {
        if (!isSuccess) {
            setCountdown(0);
            return;
        }
        setCountdown(60);
        if (mLoginMode && mPresenter != null) {
            mPresenter.openCodeFragment(getPhone(), mChannel, false, true);
        }
    }

    /** Seconds until another code may be asked for; 0 ends the wait. */
    public void setCountdown(int seconds) {
        removeCallbacks(mTick);
        mCountdown = Math.max(seconds, 0);
        TextView target = mLoginMode ? mSubmit : mGetCode;
        CharSequence label = mLoginMode ? mButtonText : getResources().getString(R.string.login_get_code);
        target.setText(mCountdown > 0 ? label + " (" + mCountdown + ")" : label);
        if (mCountdown > 0) {
            postDelayed(mTick, 1000);
        }
    }

    public void resetAccount(String phone) {
        setPhone(phone);
        mCode.setText("");
    }

    public void resetView() {
        setCountdown(0);
    }

    public void onShow() {
        mPhone.requestFocus();
    }
}
