/*
 * Switches the view's progress bar to the ENABLE state, shows the gift's current buttonText on it,
 * and then passes a ProgressResetTask built from itself to ShelfNewUserView.runDeferred.
 */
package com.torbedor.iReader.sign;

import app.bookshelf.sign.DrawActivityInfo;

public class ProgressEnableTask implements Runnable {

    public final ShelfNewUserView view;
    public final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift;
    public final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task;

    public ProgressEnableTask(ShelfNewUserView view, DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift, DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task) {
        this.view = view;
        this.gift = gift;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.getProgressBar(view).setState(NewUserReadTimeProgressBar.ProgressState.ENABLE);
        // The label is read at run time, so if LabelTextTask has already replaced buttonText, that
        // new label is what appears.
        ShelfNewUserView.getProgressBar(view).setButtonText(gift.buttonText);
        ShelfNewUserView.runDeferred(view, new ProgressResetTask(this));
    }
}
