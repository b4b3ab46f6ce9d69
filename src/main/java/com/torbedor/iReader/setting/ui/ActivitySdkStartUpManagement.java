/*
 * Shows the SDK start-up management screen by hosting a support-library SdkStartUpManageFragment
 * created in onCreate. getHandler hands out that fragment's handler whenever the fragment exists,
 * so messages routed through the activity reach the fragment. onNightChanged reapplies night mode
 * and redraws the night shadow overlay.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import nightmode.NightModeHelper;

public class ActivitySdkStartUpManagement extends ActivityBase {


    /**
     * Set in onCreate before the transaction, so getHandler can delegate as soon as creation
     * finishes.
     */
    public SdkStartUpManageFragment sdkFragment;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.sdk_startup_management);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public Handler getHandler() {
        // Falls back to the activity's own handler only before onCreate has created the fragment.
        BaseFragment fragment = sdkFragment;
        if (fragment != null) {
            return fragment.getHandler();
        }
        return super.getHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_sdk_startup_management);
        sdkFragment = new SdkStartUpManageFragment();

        // Uses the support fragment manager because SdkStartUpManageFragment is a support-library
        // BaseFragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_fragment, sdkFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        // After the base class reacts, night mode is applied to this activity and the shadow view
        // is redrawn to pick up the new look.
        NightModeHelper.applyNightMode(this, true);
        // Any failure while fetching or redrawing the shadow view is ignored so a theme switch
        // never crashes the screen.
        try {
            View shadow = (View) getNightShadowView();
            if (shadow != null) {
                shadow.invalidate();
            }
        } catch (Throwable e) {
        }
    }
}
