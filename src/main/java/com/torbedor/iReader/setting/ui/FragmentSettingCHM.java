package com.torbedor.iReader.setting.ui;

import android.preference.PreferenceScreen;

/**
 * The reading settings of CHM books: the system bars.
 */
public class FragmentSettingCHM extends AbsFragmentSetting {

    @Override
    protected void addSettings(PreferenceScreen screen) {
        addImmersiveSwitch(screen);
        addSysBarSwitch(screen);
    }
}
