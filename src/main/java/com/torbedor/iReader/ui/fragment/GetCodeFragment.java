package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReaderFree.R;

import account.login.AccountAction;
import account.login.LoginType;
import app.login.ui.LoginPresenter;

/** The page where the code sent to a phone is typed (and sent again); a right code signs in. */
public class GetCodeFragment extends BaseFragment<LoginPresenter> {
    protected String mPhoneNum;
    protected String mUserName;
    protected AccountAction mAction;
    protected int mType;
    protected LoginType mLoginType = LoginType.Phone;
    protected boolean mCodeSent;
    private EditText mPhone;
    private EditText mCode;
    private TextView mTip;
    private TextView mResend;
    private int mCountdown;
    private final Runnable mTick = () -> setCountdown(mCountdown - 1);

    /** type: the code's channel (0 SMS, 1 voice); codeSent: a code is on its way already. */
    public static GetCodeFragment newInstance(String phone, String userName, AccountAction action, int type, boolean bindPhone, boolean codeSent, boolean needVerifyCode) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("userName", userName);
        args.putSerializable("action", action);
        args.putInt("type", type);
        args.putBoolean("bindPhone", bindPhone);
        args.putBoolean("codeSent", codeSent && needVerifyCode);
        GetCodeFragment fragment = new GetCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new LoginPresenter(this));
        readArguments(getArguments() == null ? new Bundle() : getArguments());
        super.onCreate(savedInstanceState);
    }

    protected void readArguments(Bundle args) {
        mPhoneNum = args.getString("phone");
        mUserName = args.getString("userName");
        mAction = (AccountAction) args.getSerializable("action");
        mType = args.getInt("type");
        mLoginType = args.getBoolean("bindPhone") ? LoginType.BundPhone : LoginType.Phone;
        mCodeSent = args.getBoolean("codeSent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_getcode, container, false);
        mTip = (TextView) view.findViewById(R.id.getcode_tip);
        mPhone = (EditText) view.findViewById(R.id.login_phone);
        mCode = (EditText) view.findViewById(R.id.login_code);
        mResend = (TextView) view.findViewById(R.id.login_get_code);
        if (!TextUtils.isEmpty(mPhoneNum)) {
            mPhone.setVisibility(View.GONE);
            mTip.setText(getString(R.string.login_code_sent, mPhoneNum));
        }
        mResend.setOnClickListener(v -> sendCode());
        view.findViewById(R.id.login_submit).setOnClickListener(v -> login());
        if (mCodeSent) {
            mPresenter.setRegisterInfo(false, mPhoneNum);
            setCountdown(60);
        } else if (mCountdown > 0) {
            setCountdown(mCountdown);
        }
        return view;
    }

    private String phone() {
        return TextUtils.isEmpty(mPhoneNum) ? mPhone.getText().toString().trim() : mPhoneNum;
    }

    private void sendCode() {
        if (mCountdown > 0) {
            return;
        }
        mPresenter.setRegisterInfo(false, phone());
        mPresenter.sendVerifyCode(phone(), mType, mAction == AccountAction.CHANGE_PWD, mAction);
        setCountdown(60);
    }

    private void login() {
        String code = mCode.getText().toString().trim();
        if (mAction == null || mAction == AccountAction.LOGIN) {
            mPresenter.loginWithPhone(mLoginType, phone(), code);
        } else {
            mPresenter.startLogin(mLoginType, phone(), code, "", mUserName, mAction);
        }
    }

    /** Seconds until the code may be sent again; 0 ends the wait. */
    private void setCountdown(int seconds) {
        mResend.removeCallbacks(mTick);
        mCountdown = Math.max(seconds, 0);
        String label = getString(R.string.login_resend);
        mResend.setText(mCountdown > 0 ? label + " (" + mCountdown + ")" : label);
        if (mCountdown > 0) {
            mResend.postDelayed(mTick, 1000);
        }
    }

    public void showVerify(boolean refresh, boolean error, String content) {
        mTip.setText(content);
        mTip.setTextColor(error ? 0xFFCC2222 : 0xFF222222);
        if (refresh) {
            mCode.setText("");
        }
    }

    public void dismissProgress() {
        hideProgressDialog();
    }

    public void showProgressDialog(String msg) {
        APP.showProgressDialog(msg, null);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public void onSendCodeFail() {
        setCountdown(0);
    }

    public void onLoginFail() {
        mCode.setText("");
    }

    @Override
    public void onDestroyView() {
        mResend.removeCallbacks(mTick);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPress() {
        return mPresenter.confirmExit();
    }
}
