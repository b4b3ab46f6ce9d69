package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reading menu of the cartoon screen: a bar under the status bar with the danmu and night
 * switches.
 */
public class WindowCartoonRead extends WindowBase {
    private final LinearLayout mBar;
    private final CheckBox mDanmuCheck;
    private final CheckBox mNightCheck;

    public WindowCartoonRead(Context context) {
        super(context);
        mBar = new LinearLayout(context);
        mDanmuCheck = new CheckBox(context);
        mNightCheck = new CheckBox(context);
        mBar.addView(mDanmuCheck);
        mBar.addView(mNightCheck);
        refreshWhenNightChanged();
    }

    @Override
    public void build(int popStyle) {
        super.build(popStyle);
        if (mBar.getParent() == null) {
            addRoot(mBar);
        }
    }

    /** Room left at the top for the status bar. */
    public void setBarPadding(int top) {
        mBar.setPadding(mBar.getPaddingLeft(), top, mBar.getPaddingRight(), mBar.getPaddingBottom());
    }

    public void setCartoonDanmuCheck(boolean checked) {
        mDanmuCheck.setChecked(checked);
    }

    public void setNightCheck(boolean checked) {
        mNightCheck.setChecked(checked);
    }

    /** Dark bar in night mode, light bar by day. */
    public void refreshWhenNightChanged() {
        boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        mBar.setBackgroundColor(night ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
    }
}
