package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;

import account.login.AccountAction;
import account.login.LoginType;

/** Forgotten password: a code sent to the phone typed here signs in, then the new password is set. */
public class LoginForgetpwdFragment extends GetCodeFragment {
    @Override
    protected void readArguments(Bundle args) {
        mUserName = args.getString("mLoginUsrName");
        mAction = (AccountAction) args.getSerializable("mLauncherForType");
        mLoginType = LoginType.Forget;
    }
}
