/*
 * Runs a permission request for the bookshelf activity. If checkPermissions are already granted,
 * it stores a time 172800000 ms (48 hours) ahead under "custom_permission_day_time", requests
 * requestPermissions through the shelf's callback and tracks the exposure. Otherwise it may post a
 * delayed PermissionDelayedRetryTask and asks requestPermissionsWithCallback, whose
 * PermissionResultTask then makes the same request.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.IreaderApplication;

import privacy.PrivacyDialogs;

import permission.PermissionChecker;

public class PermissionRequestTask implements Runnable {
    public final ActivityBookShelf shelf;
    public final String[] checkPermissions;
    public final String[] requestPermissions;

    public PermissionRequestTask(ActivityBookShelf shelf, String[] checkPermissions, String[] requestPermissions) {
        this.shelf = shelf;
        this.checkPermissions = checkPermissions;
        this.requestPermissions = requestPermissions;
    }

    @Override
    public void run() {
        if (PermissionChecker.isGranted(this.shelf, this.checkPermissions)) {
            SPHelper.getInstance().setLong("custom_permission_day_time", System.currentTimeMillis() + 172800000L);
            PermissionChecker.requestPermissions(this.requestPermissions, 0, this.shelf.permissionCallback);
            PrivacyDialogs.trackAuthorityExposure();
        } else {
            // The delayed state record is only scheduled while "disagree_permission_time" is still
            // 0, meaning no time has been stored under it.
            if (SPHelper.getInstance().getLong("disagree_permission_time", 0L) == 0L) {
                IreaderApplication.getInstance().getMainHandler().postDelayed(new PermissionDelayedRetryTask(this), 200L);
            }
            PermissionChecker.requestPermissionsWithCallback(this.requestPermissions, new PermissionResultTask(this));
        }
    }
}
