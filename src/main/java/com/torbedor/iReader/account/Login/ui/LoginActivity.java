package com.torbedor.iReader.account.Login.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginFragment;

/**
 * The sign-in screen: its page is a LoginFragment with the intent's extras ("LauncherBy",
 * "LauncherFor", ...). LoginHelper starts it for a result (request code 28672); a finished login
 * closes it with RESULT_OK, a failed one with RESULT_CANCELED.
 */
public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginBroadcastListener {
    private LoginBroadReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        mReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter("MSG_NOTIFIY_LOGIN_FINISH");
        filter.setPriority(0);
        ActionManager.registerBroadcastReceiver(mReceiver, filter);
        getCoverFragmentManager().startFragment(LoginFragment.newInstance(getIntent().getExtras()), container);
    }

    @Override
    public void onLoginFinish(boolean success) {
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        ActionManager.unregisterBroadcastReceiver(mReceiver);
        super.onDestroy();
    }
}
