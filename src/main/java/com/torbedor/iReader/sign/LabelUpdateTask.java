/*
 * First link of a three-step chain: run() passes a DelayedLabelTask to
 * ShelfNewUserView.runWhenReady; that task opens the URL and tracks the task, and one second later
 * a LabelTextTask changes the gift's button label.
 */
package com.torbedor.iReader.sign;

import app.bookshelf.sign.DrawActivityInfo;

public class LabelUpdateTask implements Runnable {

    public final ShelfNewUserView view;
    public final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task;
    public final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift;

    public LabelUpdateTask(ShelfNewUserView view, DrawActivityInfo.TaskGroup.TaskItem.TaskDetail taskDetail, DrawActivityInfo.TaskGroup.TaskItem.GiftInfo giftInfo) {
        this.view = view;
        this.task = taskDetail;
        this.gift = giftInfo;
    }

    @Override
    public void run() {
        ShelfNewUserView.runWhenReady(view, new DelayedLabelTask(this));
    }
}
