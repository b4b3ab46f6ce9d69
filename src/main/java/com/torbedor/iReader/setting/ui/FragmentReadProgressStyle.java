package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reading progress style: the progress of the whole book or of the chapter, one of the two.
 */
public class FragmentReadProgressStyle extends PreferenceFragment {
    static final String[] STYLES = {"全书进度", "章节进度"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        for (int i = 0; i < STYLES.length; i++) {
            final int mode = i;
            CheckBoxPreference p = new CheckBoxPreference(getActivity());
            p.setPersistent(false);
            p.setTitle(STYLES[i]);
            p.setChecked(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == i);
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ConfigMgr.getInstance().getReadConfig().changeReadProgressMode(mode);
                    for (int j = 0; j < screen.getPreferenceCount(); j++) {
                        ((CheckBoxPreference) screen.getPreference(j)).setChecked(j == mode);
                    }
                    return false;
                }
            });
            screen.addPreference(p);
        }
        setPreferenceScreen(screen);
    }
}
