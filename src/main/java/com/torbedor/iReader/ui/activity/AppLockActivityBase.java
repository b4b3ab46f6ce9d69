package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The base of the app-lock screens, which cover the app until it is unlocked. They keep their own
 * navigation bar colour, and Back cannot uncover the app: it sends the app to the background.
 */
public abstract class AppLockActivityBase extends ActivityBase {

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
