package com.vellelor.iReader.ui.activity;

import permission.PermissionChecker;

import privacy.PrivacyDialogs;

/**
 * Posted by the splash after the privacy step: asks for the permissions still denied; the
 * splash's permissionListener then runs the app services start-up.
 */
public class PermissionRequestTask implements Runnable {
    public final WelcomeActivity welcome;
    public final String[] permissions;
    public final String[] deniedPermissions;

    public PermissionRequestTask(WelcomeActivity welcome, String[] permissions, String[] deniedPermissions) {
        this.welcome = welcome;
        this.permissions = permissions;
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public void run() {
        if (welcome.isFinishing()) {
            return;
        }
        PermissionChecker.requestPermissions(deniedPermissions, 0, welcome.permissionListener);
        PrivacyDialogs.trackAuthorityExposure();
    }
}
