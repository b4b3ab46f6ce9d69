/*
 * Runnable posted 200 ms after a permission request that records request state 2 for the bookshelf
 * activity held by its task.
 */
package com.torbedor.iReader.bookshelf.ui;

import permission.PermissionChecker;

public class PermissionDelayedRetryTask implements Runnable {
    public final PermissionRequestTask task;

    public PermissionDelayedRetryTask(PermissionRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        PermissionRequestTask requestTask = this.task;
        PermissionChecker.recordRequestState(requestTask.shelf, 2);
    }
}
