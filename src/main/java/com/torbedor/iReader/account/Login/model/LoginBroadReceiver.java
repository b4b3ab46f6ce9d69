package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

/** Hears that a login (or a password change) has finished, and tells the login screen. */
public class LoginBroadReceiver extends ActionObservable.ActionReceiver {

    public interface LoginBroadcastListener {
        void onLoginFinish(boolean success);
    }

    private final LoginBroadcastListener listener;

    public LoginBroadReceiver(LoginBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MSG_NOTIFIY_LOGIN_FINISH".equals(action) || "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS".equals(action)) {
            listener.onLoginFinish(intent.getBooleanExtra("loginSuccess", false));
        }
    }
}
