/*
 * Passes a VipShowTask wrapping itself to ShelfNewUserView.runWhenReady, then reports the task via
 * trackTask; VipShowTask reads the view and task through this reference.
 */
package com.torbedor.iReader.sign;

import app.bookshelf.sign.DrawActivityInfo;

public class VipActionTask implements Runnable {

    public final ShelfNewUserView view;
    public final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task;

    public VipActionTask(ShelfNewUserView view, DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task) {
        this.view = view;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.runWhenReady(view, new VipShowTask(this));
        view.trackTask(task);
    }
}
