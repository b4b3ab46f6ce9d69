/*
 * Records the task "vip" as completed in the view's repository before opening the task's URL.
 */
package com.torbedor.iReader.sign;

public class VipShowTask implements Runnable {

    public final VipActionTask this$1;

    public VipShowTask(VipActionTask vipActionTask) {
        this$1 = vipActionTask;
    }

    @Override
    public void run() {
        ShelfNewUserView.getRepository(this$1.view).recordCompletedTask("vip");
        ShelfNewUserView.openUrl(this$1.view, this$1.task.url);
    }
}
