package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;

import app.bookshelf.Refreshable;
import login.LoginManager;
import loginui.LoginCallback;
import loginui.PhoneVerifyCallback;

/** A page of the login pager: its phone field, its login button and its agreement row. */
public class LoginPageView extends LinearLayout implements Refreshable {
    protected LoginCallback mLoginCallback;
    protected PhoneVerifyCallback mPhoneVerifyCallback;
    protected final EditText mPhone;
    protected final Button mSubmit;
    private final CheckBox mAgree;

    public LoginPageView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, layoutId, this);
        mPhone = (EditText) findViewById(R.id.login_phone);
        mSubmit = (Button) findViewById(R.id.login_submit);
        mAgree = (CheckBox) findViewById(R.id.login_agree);
        if (mAgree != null) {
            mAgree.setOnClickListener(v -> {
                if (mPhoneVerifyCallback != null) {
                    mPhoneVerifyCallback.onOtherAction();
                }
            });
            findViewById(R.id.login_user_agreement).setOnClickListener(v -> {
                if (mPhoneVerifyCallback != null) {
                    mPhoneVerifyCallback.onMainAction();
                }
            });
            findViewById(R.id.login_privacy_policy).setOnClickListener(v -> {
                if (mPhoneVerifyCallback != null) {
                    mPhoneVerifyCallback.onSubAction();
                }
            });
        }
    }

    public void setLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
    }

    public void setPhoneVerifyCallback(PhoneVerifyCallback callback) {
        mPhoneVerifyCallback = callback;
    }

    public String getPhone() {
        return mPhone.getText().toString().trim();
    }

    public void setPhone(String phone) {
        mPhone.setText(phone == null ? "" : phone);
    }

    /** Typing and the login button follow the agreement: on while it is accepted. */
    public void setInputEnabled(boolean enabled) {
        mPhone.setEnabled(enabled);
        mSubmit.setEnabled(enabled);
        if (mAgree != null) {
            mAgree.setChecked(enabled);
        }
    }

    /** The agreement row shows while the build has the agreement pages. */
    protected void showAgreement() {
        findViewById(R.id.login_agreement_row).setVisibility(LoginManager.shouldHideAgreements() ? View.GONE : View.VISIBLE);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void refresh() {
        hideInput();
    }
}
