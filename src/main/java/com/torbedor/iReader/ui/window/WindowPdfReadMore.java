package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "more" menu of the comic and PDF reading screens: the brightness bar and the buttons for
 * eye protection, left-right or up-down paging, screen orientation and settings. The buttons
 * carry their names as tags and report taps and long taps to the listeners set here.
 */
public class WindowPdfReadMore extends WindowBase {

    private static final String[] MENU_TAGS = {"PROTECT_EYES", "LEFT_RIGHT", "UP_DOWN", "ADJUST_SCREEN_LL", "SETTING"};
    private static final String[] MENU_NAMES = {"护眼", "左右翻页", "上下滚动", "横屏", "设置"};

    public boolean isImmersive;
    private final WindowReadBright mWindowReadBright;
    private final TextView[] mMenus = new TextView[MENU_TAGS.length];
    private View.OnClickListener mOnMenuClickListener;
    private View.OnLongClickListener mOnMenuLongClickListener;
    private boolean mNeedRefresh;
    private LinearLayout mPanel;

    public WindowPdfReadMore(Context context) {
        super(context);
        mWindowReadBright = new WindowReadBright(context);
        for (int i = 0; i < MENU_TAGS.length; i++) {
            TextView menu = new TextView(context);
            menu.setText(MENU_NAMES[i]);
            menu.setTag(MENU_TAGS[i]);
            menu.setGravity(Gravity.CENTER);
            menu.setTextColor(Color.WHITE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onClick(v);
                    }
                }
            });
            menu.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnMenuLongClickListener != null && mOnMenuLongClickListener.onLongClick(v);
                }
            });
            mMenus[i] = menu;
        }
    }

    public WindowReadBright getWindowReadBright() {
        return mWindowReadBright;
    }

    public void setOnMenuOnClickListener(View.OnClickListener listener) {
        mOnMenuClickListener = listener;
    }

    public void setOnMenuLongClickListener(View.OnLongClickListener listener) {
        mOnMenuLongClickListener = listener;
    }

    /**
     * Whether the panel is laid out again when the screen turns (landscape needs a new layout).
     */
    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    /** Lays the panel out again for the screen as it is now. */
    public void refreshLayout() {
        if (mPanel != null) {
            mPanel.requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mNeedRefresh && mPanel != null && oldw != 0) {
            mPanel.requestLayout();
        }
    }

    @Override
    public void build(int popStyle) {
        super.build(popStyle);
        mPanel = new LinearLayout(getContext());
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(0xF0222222);
        mPanel.addView(mWindowReadBright.createBar());
        LinearLayout row = new LinearLayout(getContext());
        for (TextView menu : mMenus) {
            if (menu.getParent() != null) {
                ((LinearLayout) menu.getParent()).removeView(menu);
            }
            row.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        mPanel.addView(row);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addRoot(mPanel);
        mPanel.setLayoutParams(lp);
    }

    public void switchProtectEyesStatus(boolean on) {
        mMenus[0].setSelected(on);
    }

    /**
     * Marks the paging mode in use; canSwitch false disables the other mode's button.
     */
    public void setReadModeByPage(boolean byPage, boolean canSwitch) {
        mMenus[1].setSelected(byPage);
        mMenus[2].setSelected(!byPage);
        mMenus[1].setEnabled(byPage || canSwitch);
        mMenus[2].setEnabled(!byPage || canSwitch);
    }

    /**
     * Marks whether the screen is upright; the button offers the other orientation.
     */
    public void switchAdjustScreenStatus(boolean portrait) {
        mMenus[3].setText(portrait ? "横屏" : "竖屏");
    }
}
