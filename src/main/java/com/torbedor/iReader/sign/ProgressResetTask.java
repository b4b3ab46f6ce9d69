package com.torbedor.iReader.sign;

/**
 * After the bar was enabled for a gift that can be drawn: the bar reads full.
 */
public class ProgressResetTask implements Runnable {
    public final ProgressEnableTask parent;

    public ProgressResetTask(ProgressEnableTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NewUserReadTimeProgressBar bar = ShelfNewUserView.getProgressBar(parent.view);
        bar.setProgress(bar.max, bar.max);
    }
}
