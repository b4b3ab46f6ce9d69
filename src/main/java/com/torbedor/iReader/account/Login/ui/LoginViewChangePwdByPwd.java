package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.widget.EditText;

import com.vellelor.iReaderFree.R;

import loginui.ChangePwdCallback;

/** Changing the password by the old one: the account and its old password are checked first. */
public class LoginViewChangePwdByPwd extends LoginPageView {
    private ChangePwdCallback mCallback;

    public LoginViewChangePwdByPwd(Context context) {
        super(context, null, R.layout.account_view_changepwd);
        final EditText oldPassword = (EditText) findViewById(R.id.login_password);
        mSubmit.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onChangePwd(getPhone(), oldPassword.getText().toString());
            }
        });
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
        mCallback = callback;
    }
}
