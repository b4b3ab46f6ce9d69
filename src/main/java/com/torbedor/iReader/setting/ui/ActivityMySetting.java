package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.iReaderFree.R;

import push.PushMessageHandler;

/**
 * The user's settings a reading screen sends them to: whether the app may show notifications.
 * The system's notification settings change it; the result is OK once they are allowed.
 */
public class ActivityMySetting extends ActivityBase {
    private TextView mPush;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        mPush = (TextView) findViewById(R.id.my_setting_push);
        mPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                }
                intent.putExtra("app_package", getPackageName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean enabled = PushMessageHandler.isEnabled();
        mPush.setText(enabled ? R.string.my_setting_push_on : R.string.my_setting_push_off);
        setResult(enabled ? RESULT_OK : RESULT_CANCELED);
    }
}
