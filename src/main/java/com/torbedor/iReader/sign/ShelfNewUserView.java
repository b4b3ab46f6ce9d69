package com.torbedor.iReader.sign;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;

import account.login.LoginHelper;
import app.bookshelf.sign.DrawActivityInfo;
import app.bookshelf.sign.ShelfNewUserRepository;
import router.PluginRouter;

/**
 * 书架头部的新用户任务：当天任务组里第一个礼包还没领的任务，任务名和进度条；点进度条按任务交给
 * VipActionTask（会员）、ClickActionTask（任务完成，领礼包）或 LabelUpdateTask（去做任务）
 */
public class ShelfNewUserView extends LinearLayout {
    public final ShelfNewUserRepository repository = ShelfNewUserRepository.getInstance();
    public final TextView titleView;
    public final NewUserReadTimeProgressBar progressBar;

    public ShelfNewUserView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        progressBar = new NewUserReadTimeProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(28)));
    }

    public void refresh() {
        final DrawActivityInfo.TaskGroup group = ShelfNewUserRepository.findActiveTask(repository.getModel());
        if (group == null || group.tasks == null || group.tasks.isEmpty()) {
            return;
        }
        DrawActivityInfo.TaskGroup.TaskItem item = group.tasks.get(0);
        for (DrawActivityInfo.TaskGroup.TaskItem it : group.tasks) {
            if (!it.gift.isRewarded) {
                item = it;
                break;
            }
        }
        final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task = item.task;
        final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift = item.gift;
        titleView.setText(task.name);
        progressBar.setButtonText(gift.buttonText);
        progressBar.setProgress(task.current, task.quota);
        progressBar.setState(gift.isRewarded ? NewUserReadTimeProgressBar.ProgressState.DISABLE : NewUserReadTimeProgressBar.ProgressState.ENABLE);
        final Runnable action = ShelfNewUserRepository.TASK_VIP.equals(task.type) ? new VipActionTask(this, task)
                : task.isFinished ? new ClickActionTask(this, gift, group, task) : new LabelUpdateTask(this, task, gift);
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        if (gift.canDrawed) {
            post(new ProgressEnableTask(this, gift, task));
        }
    }

    /** 任务要登录：已登录时立刻执行，否则登录成功后 */
    public static void runWhenReady(ShelfNewUserView view, Runnable task) {
        if (Account.getInstance().isLoggedIn()) {
            task.run();
        } else if (view.getContext() instanceof Activity) {
            LoginHelper.requireLogin((Activity) view.getContext(), task);
        }
    }

    public static void runDeferred(ShelfNewUserView view, Runnable task) {
        view.post(task);
    }

    public static ShelfNewUserRepository getRepository(ShelfNewUserView view) {
        return view.repository;
    }

    public static NewUserReadTimeProgressBar getProgressBar(ShelfNewUserView view) {
        return view.progressBar;
    }

    public static void openUrl(ShelfNewUserView view, String url) {
        if (view.getContext() instanceof Activity) {
            PluginRouter.openUrl((Activity) view.getContext(), url, null);
        }
    }

    public void trackTask(DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task) {
        EventMapData event = new EventMapData();
        event.page_type = "bookshelf";
        event.block_type = "new_user_task";
        event.cli_res_type = task.type;
        event.cli_res_id = task.id;
        event.cli_res_name = task.name;
        Util.clickEvent(event);
    }
}
