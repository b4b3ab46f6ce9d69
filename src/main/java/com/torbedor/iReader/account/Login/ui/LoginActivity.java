package com.torbedor.iReader.account.Login.ui;

import android.app.Activity;

/**
 * The sign-in screen. LoginHelper starts it with the entry source under "LauncherBy" and waits
 * for its result (request code 28672).
 */
public class LoginActivity extends Activity {
}
