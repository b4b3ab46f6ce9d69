package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 书架上提示打开通知的条：点击进入系统通知设置，点关闭隐藏
 */
public class ShelfNotificationSwitchView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mContent;
    private Bundle mData;
    private int mType;
    private String mTabName;

    public ShelfNotificationSwitchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFF222222);
        mTitle.setTextSize(15);
        mContent = new TextView(context);
        mContent.setTextColor(0xFF888888);
        mContent.setTextSize(12);
        addView(mTitle);
        addView(mContent);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSetting();
                setVisibility(GONE);
            }
        });
    }

    private void openNotificationSetting() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            getContext().startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void setData(Bundle data) {
        mData = data;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * 在某个tab上显示提示，animate 为是否渐显
     */
    public void show(int type, String tabName, boolean animate) {
        mType = type;
        mTabName = tabName;
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * 从系统设置回来后刷新：通知已打开就不再显示
     */
    public void refresh() {
        if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            setVisibility(GONE);
        }
    }
}
