/*
 * Decides what a gift click does, reading the gift, group, task and view from the ClickActionTask
 * that created it.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.plugin.PluginRely;

public class ClickBranchTask implements Runnable {

    public final ClickActionTask parent;

    public ClickBranchTask(ClickActionTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // When canDrawed is true the reward is claimed at once; when false the welfare page, built
        // on URL_BASE_PHP, is opened instead.
        if (parent.gift.canDrawed) {
            ShelfNewUserView.getRepository(parent.view).receiveReward(parent.group, parent.task, parent.gift);
        } else {
            ShelfNewUserView.openUrl(parent.view,PluginRely.URL_BASE_PHP + "/zyam/app/app.php?ca=Perks.Index&Act=welfare");
        }
    }
}
