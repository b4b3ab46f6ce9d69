package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A page of reading settings: a list of switches, each showing a stored setting and storing the
 * new value when it is turned.
 */
public abstract class AbsFragmentSetting extends PreferenceFragment {

    interface OnSwitch {
        void onSwitch(boolean on);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        addSettings(screen);
        setPreferenceScreen(screen);
    }

    private android.os.Handler mSettingHandler;

    /** Where results for this page are posted (the main thread). */
    public android.os.Handler getSettingHandler() {
        if (mSettingHandler == null) {
            mSettingHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        return mSettingHandler;
    }

    protected abstract void addSettings(PreferenceScreen screen);

    void addSwitch(PreferenceScreen screen, String title, boolean checked, final OnSwitch onSwitch) {
        SwitchPreference preference = new SwitchPreference(getActivity());
        preference.setPersistent(false);
        preference.setTitle(title);
        preference.setChecked(checked);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                onSwitch.onSwitch((Boolean) newValue);
                return true;
            }
        });
        screen.addPreference(preference);
    }

    void addSysBarSwitch(PreferenceScreen screen) {
        addSwitch(screen, "显示状态栏", ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar, new OnSwitch() {
            @Override
            public void onSwitch(boolean on) {
                ConfigMgr.getInstance().getReadConfig().changeShowSysBar(on);
            }
        });
    }

    void addImmersiveSwitch(PreferenceScreen screen) {
        addSwitch(screen, "沉浸式阅读", ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive, new OnSwitch() {
            @Override
            public void onSwitch(boolean on) {
                ConfigMgr.getInstance().getReadConfig().changeShowImmersive(on);
            }
        });
    }
}
