/*
 * Callback for requestPermissionsWithCallback that requests the task's permissions with request
 * code 0 through the shelf's permissionCallback and tracks the exposure, as the granted branch of
 * PermissionRequestTask does.
 */
package com.torbedor.iReader.bookshelf.ui;

import privacy.PrivacyDialogs;

import permission.PermissionChecker;

public class PermissionResultTask implements Runnable {
    public final PermissionRequestTask task;

    public PermissionResultTask(PermissionRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        PermissionRequestTask task = this.task;
        PermissionChecker.requestPermissions(task.requestPermissions, 0, task.shelf.permissionCallback);
        PrivacyDialogs.trackAuthorityExposure();
    }
}
