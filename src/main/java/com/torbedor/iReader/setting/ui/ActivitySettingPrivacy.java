/*
 * Shows the privacy settings screen by hosting a support-library PrivacySettingFragment created in
 * onCreate. getHandler returns that fragment's handler once it exists, so messages routed through
 * the activity reach the fragment; handleMessage only defers to the base class.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class ActivitySettingPrivacy extends ActivityBase {


    /**
     * Created in onCreate; until then getHandler returns the activity's own handler.
     */
    public PrivacySettingFragment privacyFragment;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_privacy_setting);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_setting_privacy);
        privacyFragment = new PrivacySettingFragment();

        // The support manager is needed because PrivacySettingFragment is a support-library
        // BaseFragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_fragment, privacyFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
    }


    @Override
    public Handler getHandler() {
        // Delegating lets messages sent through the activity's handler be processed by the
        // fragment.
        BaseFragment fragment = privacyFragment;
        if (fragment != null) {
            return fragment.getHandler();
        }
        return super.getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }
}
