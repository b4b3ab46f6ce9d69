package com.torbedor.iReader.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import router.PluginRouter;

/**
 * A banner above the tab bar telling of a live show; a tap opens the show, and it goes away by
 * itself after SHOW_TIME ms.
 */
public class LiveNoticeView extends TextView {
    public static final long SHOW_TIME = 5000L;
    public static final int BACKGROUND = 0xCC000000;

    public LiveNotice notice;

    public LiveNoticeView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(BACKGROUND);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = (int) (56 * density);
        setLayoutParams(lp);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notice != null && !TextUtils.isEmpty(notice.url) && getContext() instanceof Activity) {
                    PluginRouter.openUrl((Activity) getContext(), notice.url, null);
                }
                dismiss();
            }
        });
    }

    public void setNotice(LiveNotice notice) {
        this.notice = notice;
        if (notice == null) {
            setText("");
            return;
        }
        String name = notice.anchorName == null ? "" : notice.anchorName;
        String title = notice.title == null ? "" : notice.title;
        setText(name.length() > 0 && title.length() > 0 ? name + ": " + title : name + title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }

    public void dismiss() {
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
