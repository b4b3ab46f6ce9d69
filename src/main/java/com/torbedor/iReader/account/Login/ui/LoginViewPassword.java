package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.widget.EditText;

import com.vellelor.iReaderFree.R;

import account.login.LoginType;
import loginui.ForgetPwdCallback;

/** The password page: account and password sign in. */
public class LoginViewPassword extends LoginPageView {
    private final EditText mPassword;
    private ForgetPwdCallback mForgetCallback;

    public LoginViewPassword(Context context) {
        super(context, null, R.layout.account_view_password);
        mPassword = (EditText) findViewById(R.id.login_password);
        mSubmit.setOnClickListener(v -> {
            if (mLoginCallback != null) {
                mLoginCallback.onLogin(LoginType.TorbedorId, getAccountName(), getPassword());
            }
        });
        findViewById(R.id.login_forget).setOnClickListener(v -> {
            if (mForgetCallback != null) {
                mForgetCallback.onForgetPwd();
            }
        });
    }

    public void setForgetPwdCallback(ForgetPwdCallback callback) {
        mForgetCallback = callback;
    }

    public String getAccountName() {
        return getPhone();
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public void setPassword(String password) {
        mPassword.setText(password == null ? "" : password);
    }

    public void initView() {
        showAgreement();
    }

    public void onHide() {
        hideInput();
    }
}
