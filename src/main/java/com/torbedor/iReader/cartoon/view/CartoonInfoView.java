package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The information line of the cartoon screen (chapter, page, time).
 */
public class CartoonInfoView extends TextView {

    public CartoonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String mChapterTitle = "";
    private String mStatus = "";
    private String mTime = "";
    private String mBattery = "";

    public void setChapterTitle(String title) {
        mChapterTitle = title == null ? "" : title;
        show();
    }

    public void setStatusText(String status) {
        mStatus = status == null ? "" : status;
        show();
    }

    public void updateTime() {
        mTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        show();
    }

    public void updateBattery(int level, int total) {
        mBattery = total > 0 ? level * 100 / total + "%" : "";
        show();
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{mChapterTitle, mStatus, mTime, mBattery}) {
            if (part.length() > 0) {
                sb.append(sb.length() > 0 ? "  " : "").append(part);
            }
        }
        setText(sb);
    }
}
