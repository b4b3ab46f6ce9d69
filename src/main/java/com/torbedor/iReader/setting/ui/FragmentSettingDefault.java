package com.torbedor.iReader.setting.ui;

import android.preference.PreferenceScreen;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The default reading settings: system bars and eye protection.
 */
public class FragmentSettingDefault extends AbsFragmentSetting {

    @Override
    protected void addSettings(PreferenceScreen screen) {
        addImmersiveSwitch(screen);
        addSysBarSwitch(screen);
        addSwitch(screen, "护眼模式", ConfigMgr.getInstance().getReadConfig().mProtectEyes, new OnSwitch() {
            @Override
            public void onSwitch(boolean on) {
                ConfigMgr.getInstance().getReadConfig().changeProtectEyes(on);
            }
        });
    }
}
