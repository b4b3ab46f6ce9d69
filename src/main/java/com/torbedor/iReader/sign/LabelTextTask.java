/*
 * Sets the gift's buttonText and the progress bar's button to the same fixed label, so later code
 * that shows gift.buttonText, as ProgressEnableTask does, shows this label too.
 */
package com.torbedor.iReader.sign;

public class LabelTextTask implements Runnable {

    public final DelayedLabelTask this$2;

    public LabelTextTask(DelayedLabelTask delayedLabelTask) {
        this$2 = delayedLabelTask;
    }

    @Override
    public void run() {
        LabelUpdateTask updateTask = this$2.this$1;
        updateTask.gift.buttonText = "查看礼包";
        ShelfNewUserView.getProgressBar(this$2.this$1.view).setButtonText("查看礼包");
    }
}
