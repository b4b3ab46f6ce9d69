package com.torbedor.iReader.setting.ui;

import android.preference.PreferenceScreen;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The comic reading settings: system bars and the comment stream over the pictures.
 */
public class FragmentSettingCartoon extends AbsFragmentSetting {

    @Override
    protected void addSettings(PreferenceScreen screen) {
        addImmersiveSwitch(screen);
        addSysBarSwitch(screen);
        addSwitch(screen, "显示弹幕", ConfigMgr.getInstance().getReadConfig().mCartoonDanmuOpen, new OnSwitch() {
            @Override
            public void onSwitch(boolean on) {
                ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(on);
            }
        });
    }
}
