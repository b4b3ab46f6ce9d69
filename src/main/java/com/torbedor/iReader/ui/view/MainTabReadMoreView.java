package com.torbedor.iReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * "Continue reading" banner over the tab bar on a cold start: the book and chapter last read
 * (stored as mReadMoreBookInfo: bookName, chapterName, filePath). A tap opens the book; the banner
 * leaves after SHOW_TIME ms.
 */
public class MainTabReadMoreView extends TextView {
    public static final long SHOW_TIME = 5000L;

    public String filePath;

    public MainTabReadMoreView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xCC222222);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = (int) (56 * density);
        setLayoutParams(lp);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(filePath) && getContext() instanceof Activity) {
                    PluginRely.openBook(filePath, (Activity) getContext(), false, false);
                }
                dismiss();
            }
        });
    }

    public void bindData(JSONObject info) {
        if (info == null) {
            return;
        }
        filePath = info.getString("filePath");
        String book = info.getString("bookName");
        String chapter = info.getString("chapterName");
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(book)) {
            text.append('《').append(book).append('》');
        }
        if (!TextUtils.isEmpty(chapter)) {
            text.append(' ').append(chapter);
        }
        setText(text);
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
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
