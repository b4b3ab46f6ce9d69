package com.torbedor.iReader.setting.ui;

import android.preference.PreferenceScreen;

/**
 * The reading settings of PDF books: the system bars.
 */
public class FragmentSettingPDF extends AbsFragmentSetting {

    @Override
    protected void addSettings(PreferenceScreen screen) {
        addImmersiveSwitch(screen);
        addSysBarSwitch(screen);
    }
}
