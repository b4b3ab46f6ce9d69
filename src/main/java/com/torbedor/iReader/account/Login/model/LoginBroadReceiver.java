package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

/** Hears that a login (or a password change) has finished, and tells the login screen. */
public class LoginBroadReceiver extends ActionObservable.ActionReceiver {

    public interface LoginBroadcastListener {
        void onLoginFinish(boolean success);
    }

    /** The code page: onFinish with the result of the login. */
    public interface LoginFinishListener {
        void onFinish(boolean success);
    }

    private LoginBroadcastListener listener;
    private LoginFinishListener finishListener;

    public LoginBroadReceiver(LoginBroadcastListener listener) {
        this.listener = listener;
    }

    public LoginBroadReceiver(LoginFinishListener listener) {
        this.finishListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MSG_NOTIFIY_LOGIN_FINISH".equals(action) || "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS".equals(action)) {
            boolean success = intent.getBooleanExtra("loginSuccess", false);
            if (listener != null) {
                listener.onLoginFinish(success);
            } else {
                finishListener.onFinish(success);
            }
        }
    }
}
