/*
 * Hosts the reading-progress style settings screen by placing a FragmentReadProgressStyle into the
 * activity_setting container, handing it the launching intent's extras, and sliding out to the
 * right on finish.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ActivityReadProgressStyle extends ActivityBase {

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.setting_read_progress_style));
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // replace rather than add, so after recreation the restored fragment is swapped out
        // instead of stacked under a second copy.
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        PreferenceFragment prefFragment = new FragmentReadProgressStyle();
        // The extras may be null; the fragment then simply has no arguments.
        prefFragment.setArguments(getIntent().getExtras());
        transaction.replace(R.id.activity_setting, prefFragment);
        transaction.commit();
    }
}
