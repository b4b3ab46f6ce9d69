/*
 * Opens the task's URL, schedules a LabelTextTask on the progress bar one second later, and
 * records the task; all values come from the wrapped LabelUpdateTask.
 */
package com.torbedor.iReader.sign;

public class DelayedLabelTask implements Runnable {

    public final LabelUpdateTask this$1;

    public DelayedLabelTask(LabelUpdateTask labelUpdateTask) {
        this$1 = labelUpdateTask;
    }

    @Override
    public void run() {
        ShelfNewUserView.openUrl(this$1.view, this$1.task.url);
        ShelfNewUserView.getProgressBar(this$1.view).postDelayed(new LabelTextTask(this), 1000);
        this$1.view.trackTask(this$1.task);
    }
}
