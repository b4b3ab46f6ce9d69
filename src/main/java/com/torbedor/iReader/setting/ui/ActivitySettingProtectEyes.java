package com.torbedor.iReader.setting.ui;

import android.app.Activity;

/**
 * The eye protection (screen filter) setting screen.
 */
public class ActivitySettingProtectEyes extends Activity {
}
