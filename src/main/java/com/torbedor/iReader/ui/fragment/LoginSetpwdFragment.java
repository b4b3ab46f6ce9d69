package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReaderFree.R;

import app.login.ui.SetPasswordPresenter;

/** The page where a signed-in user sets a password, or sets a new one after forgetting it. */
public class LoginSetpwdFragment extends BaseFragment<SetPasswordPresenter> {

    public static LoginSetpwdFragment newInstance(String pcodeSid, boolean verified, boolean isForgetPwd) {
        Bundle args = new Bundle();
        args.putString("pcodeSid", pcodeSid);
        args.putBoolean("verified", verified);
        args.putBoolean("isForgetPwd", isForgetPwd);
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new SetPasswordPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setpwd, container, false);
        final EditText password = view.findViewById(R.id.setpwd_password);
        view.findViewById(R.id.setpwd_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.changePassword(password.getText().toString());
            }
        });
        return view;
    }

    public void showProgressDialog(String msg) {
        APP.showProgressDialog(msg, null);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }
}
