/*
 * Runnable that, when run, hands a ClickBranchTask wrapping itself to
 * ShelfNewUserView.runWhenReady and then reports the task through the view's trackTask.
 */
package com.torbedor.iReader.sign;

import app.bookshelf.sign.DrawActivityInfo;

public class ClickActionTask implements Runnable {

    /**
     * Shared with ClickBranchTask, which reads all four fields through its parent reference.
     */
    public final ShelfNewUserView view;
    public final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift;
    public final DrawActivityInfo.TaskGroup group;
    public final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task;

    public ClickActionTask(ShelfNewUserView view, DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift, DrawActivityInfo.TaskGroup taskGroup, DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task) {
        this.view = view;
        this.gift = gift;
        this.group = taskGroup;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.runWhenReady(view, new ClickBranchTask(this));
        view.trackTask(task);
    }
}
