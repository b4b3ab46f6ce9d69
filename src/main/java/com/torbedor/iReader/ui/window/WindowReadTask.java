package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.promo.RightCornerFetcher;
import bean.ReadTaskBean;

/**
 * The reading tasks of a book: one row a task (minutes to read and its state); a claimable task
 * is received from the server here, "more" leads to the tasks page.
 */
public class WindowReadTask extends Dialog {
    public interface OnReceiveListener {
        void onReceive(boolean received);
    }

    private final String mBookId;
    private final LinearLayout mList;
    private List<ReadTaskBean.Task> mTasks = new ArrayList<>();
    private Runnable mMoreListener;
    private OnReceiveListener mReceiveListener;

    public WindowReadTask(Fragment fragment, String bookId, List<ReadTaskBean.Task> tasks) {
        super(fragment.getActivity());
        mBookId = bookId;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = Util.dipToPixel2(16);
        root.setPadding(pad, pad, pad, pad);
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        root.addView(mList);
        TextView more = row(getContext().getString(R.string.read_task_more));
        more.setOnClickListener(v -> {
            if (mMoreListener != null) {
                mMoreListener.run();
            }
        });
        root.addView(more);
        setContentView(root);
        setListBeans(tasks);
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMinHeight(Util.dipToPixel2(40));
        return view;
    }

    public void setOnMoreListener(Runnable listener) {
        mMoreListener = listener;
    }

    public void setOnReceiveListener(OnReceiveListener listener) {
        mReceiveListener = listener;
    }

    public void setListBeans(List<ReadTaskBean.Task> tasks) {
        mTasks = tasks == null ? Collections.<ReadTaskBean.Task>emptyList() : new ArrayList<>(tasks);
        mList.removeAllViews();
        for (final ReadTaskBean.Task task : mTasks) {
            int state = task.status == 1 ? R.string.read_task_receive : task.status == 2 ? R.string.read_task_received : R.string.read_task_reading;
            TextView view = row(getContext().getString(R.string.read_task_row, task.duration, getContext().getString(state)));
            if (task.status == 1) {
                view.setTextColor(0xFFE8554D);
                view.setOnClickListener(v -> receive(task));
            }
            mList.addView(view);
        }
    }

    private void receive(ReadTaskBean.Task task) {
        new RightCornerFetcher().drawReward(task.id, new RightCornerFetcher.TaskRewardListener() {
            @Override
            public void onLoadSuccess() {
                if (mReceiveListener != null) {
                    mReceiveListener.onReceive(true);
                }
            }

            @Override
            public void onLoadFail(String msg) {
                APP.showToast(msg == null || msg.isEmpty() ? getContext().getString(R.string.refresh_tip_error) : msg);
            }
        });
    }

    public void showWindow(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }

    public void reportExposeEvent(String bookId) {
        BEvent.event("read_task_expose", bookId);
    }
}
