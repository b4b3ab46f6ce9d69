/*
 * Default reader settings screen: onCreate reads the requested setting type from the intent and,
 * on a first launch only, showSettingFragment adds the matching preference fragment (cartoon, CHM,
 * PDF or default) into the activity_setting container. The string keys and values below are the
 * vocabulary callers use to fill that intent. The home button and finish both close the screen
 * with a right-slide transition, and onResume registers the activity as the app's current one.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MenuItem;

import readersetting.ReaderSettingHelper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

/**
 * 阅读默认设置的界面
 */
public class ActivityReaderSetting extends ActivityBase {

    /**
     * Intent extra keys; SETTING_TYPE_KEY picks the fragment, and all extras are forwarded to the
     * chosen fragment as its arguments.
     */
    public static final String SETTING_TYPE_KEY = "setting_type";
    public static final String FROM_KEY = "setting_from";
    public static final String BOOK_ID_KEY = "setting_book_id";
    public static final String BOOK_NAME_KEY = "setting_book_name";
    public static final String LOCAL_BOOK_KEY = "setting_local_book";
    public static final String FREE_TYPE_KEY = "free_type";

    /**
     * Accepted values for SETTING_TYPE_KEY; each is also the fragment tag used when adding it.
     */
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_CARTOON = "cartoon";
    public static final String TYPE_CHM = "chm";
    public static final String TYPE_PDF = "pdf";
    public static final String FROM_READ_PAGE = "from_read_page";
    public static final String FROM_GLOBAL_SETTING = "from_global_setting";
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int ANGLE_45 = 45;
    public static final int ANGLE_90 = 90;
    public static final int ANGLE_120 = 120;
    public static final int STATE_NONE = 0;
    public static final int ZERO_VALUE = 0;
    public static final int VALUE_5 = 5;
    public static final int VALUE_15 = 15;
    public static final int DURATION_12000 = 12000;

    /**
     * Overwritten in onCreate with the intent extra, which is null when the key is absent; null
     * then falls to the default fragment.
     */
    public String settingType = TYPE_DEFAULT;
    /**
     * Holds the most recent transaction begun by showSettingFragment; it is committed there before
     * returning.
     */
    public android.app.FragmentTransaction transaction;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        if (intent != null) {
            settingType = intent.getStringExtra(SETTING_TYPE_KEY);
        }
        // On recreation the fragment manager restores the fragment already added, so adding again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            showSettingFragment(settingType);
        }
        // Called on every creation, including restores, after the fragment has been requested.
        ReaderSettingHelper.onSettingCreated();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes the screen; the item is still passed to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the app points at this activity again when returning from
        // another screen.
        APP.setCurrActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 显示设置页面
     */
    public void showSettingFragment(String settingType) {
        // Example: type "pdf" adds FragmentSettingPDF tagged "pdf"; null or any unknown value adds
        // FragmentSettingDefault tagged "default".
        transaction = getFragmentManager().beginTransaction();
        if (TYPE_CARTOON.equals(settingType)) {
            PreferenceFragment preferenceFragment = new FragmentSettingCartoon();
            // Arguments are set only when extras exist, so a fragment started without extras keeps
            // null arguments.
            if (getIntent() != null && getIntent().getExtras() != null) {
                preferenceFragment.setArguments(getIntent().getExtras());
            }
            transaction.add(R.id.activity_setting, preferenceFragment, TYPE_CARTOON);
        } else if (TYPE_CHM.equals(settingType)) {
            PreferenceFragment preferenceFragment = new FragmentSettingCHM();
            if (getIntent() != null && getIntent().getExtras() != null) {
                preferenceFragment.setArguments(getIntent().getExtras());
            }
            transaction.add(R.id.activity_setting, preferenceFragment, TYPE_CHM);
        } else if (TYPE_PDF.equals(settingType)) {
            PreferenceFragment preferenceFragment = new FragmentSettingPDF();
            if (getIntent() != null && getIntent().getExtras() != null) {
                preferenceFragment.setArguments(getIntent().getExtras());
            }
            transaction.add(R.id.activity_setting, preferenceFragment, TYPE_PDF);
        } else {
            //默认设置页面
            PreferenceFragment preferenceFragment = new FragmentSettingDefault();
            if (getIntent() != null && getIntent().getExtras() != null) {
                preferenceFragment.setArguments(getIntent().getExtras());
            }
            transaction.add(R.id.activity_setting, preferenceFragment, TYPE_DEFAULT);
        }
        // commit schedules the add asynchronously; the fragment is not attached until the
        // transaction runs.
        transaction.commit();
    }
}
