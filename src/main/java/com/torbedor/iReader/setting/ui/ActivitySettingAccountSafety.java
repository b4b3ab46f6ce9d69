/*
 * Hosts the account-safety settings screen by placing a FragmentSettingAccountSafety into
 * activity_fragment through the framework fragment manager. The activity keeps a reference to that
 * fragment, returns its setting handler from getHandler, and passes activity results to it before
 * the base class sees them.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ActivitySettingAccountSafety extends ActivityBase {


    /**
     * Typed as the concrete fragment so onActivityResult can forward results directly.
     */
    public FragmentSettingAccountSafety accountSafetyFragment;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_account_safe);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public Handler getHandler() {
        AbsFragmentSetting fragment = accountSafetyFragment;
        if (fragment != null) {
            // Returns the fragment's setting handler rather than the activity's, so messages go to
            // the settings logic.
            return fragment.getSettingHandler();
        }
        return super.getHandler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, so the fragment handles the result before the base activity does.
        if (accountSafetyFragment != null) {
            accountSafetyFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_account_safety);
        accountSafetyFragment = new FragmentSettingAccountSafety();

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_fragment, accountSafetyFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
    }

}
