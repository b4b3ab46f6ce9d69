package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

/**
 * The reading menu of the cartoon screen: a bar under the status bar (back, add to shelf,
 * bookmark, danmu and night switches, more) and a bottom panel with the chapter's page slider
 * (previous/next chapter, back to where the menu opened) and the menu's items.
 */
public class WindowCartoonRead extends WindowBase {
    /** Menu bar ids the screen acts on. */
    public static final int BAR_MARK = 3;
    public static final int BAR_ADD_SHELF = 18;
    public static final int BAR_DANMU = 19;
    public static final int BAR_BACK = 33;
    public static final int BAR_MORE = 36;
    public static final int BAR_CIRCLE = 23;
    public static final int BAR_NIGHT = 35;

    private final LinearLayout mBar;
    private final CheckBox mDanmuCheck;
    private final CheckBox mNightCheck;
    private final TextView mAddShelf;
    private final TextView mDownloadNum;
    private final TextView mChapName;
    private final TextView mPercent;
    private final TextView mReset;
    private final SeekBar mSeek;
    private final LinearLayout mMenuRow;
    private final LinearLayout mPanel;
    private final boolean mCanSendGift;
    private ArrayList<MenuItem> mMenus = new ArrayList<MenuItem>();
    private int mCol = 4;
    private int mSeekMin;
    private boolean mNeedAdjustPadding;
    private ListenerMenuBar mMenuBarListener;
    private IWindowMenu mWindowMenu;
    private ListenerSeek mSeekListener;
    private WindowMenu_Bar.IRedPointListener mRedPointListener;
    private OnClickListener mClickListener;

    public WindowCartoonRead(Context context) {
        this(context, "", false);
    }

    public WindowCartoonRead(Context context, String bookId, boolean canSendGift) {
        super(context);
        mCanSendGift = canSendGift;
        mBar = new LinearLayout(context);
        barButton(R.string.cartoon_menu_back, BAR_BACK);
        mAddShelf = barButton(R.string.cartoon_menu_add_shelf, BAR_ADD_SHELF);
        barButton(R.string.cartoon_menu_mark, BAR_MARK);
        mDanmuCheck = new CheckBox(context);
        mDanmuCheck.setText(R.string.cartoon_menu_danmu);
        mDanmuCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBar(BAR_DANMU, v);
            }
        });
        mBar.addView(mDanmuCheck);
        mNightCheck = new CheckBox(context);
        mNightCheck.setText(R.string.menu_setting_read_mode_night);
        mNightCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBar(BAR_NIGHT, v);
            }
        });
        mBar.addView(mNightCheck);
        barButton(R.string.cartoon_menu_more, BAR_MORE);
        mDownloadNum = new TextView(context);
        mBar.addView(mDownloadNum);

        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mChapName = new TextView(context);
        mPercent = new TextView(context);
        LinearLayout seekRow = new LinearLayout(context);
        seekRow.addView(tagButton(R.string.cartoon_menu_pre, "Pre"));
        mSeek = new SeekBar(context);
        seekRow.addView(mSeek, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        seekRow.addView(tagButton(R.string.cartoon_menu_next, "Next"));
        mReset = tagButton(R.string.cartoon_menu_reset, "Reset");
        mReset.setEnabled(false);
        seekRow.addView(mReset);
        mMenuRow = new LinearLayout(context);
        mPanel.addView(mChapName);
        mPanel.addView(mPercent);
        mPanel.addView(seekRow);
        mPanel.addView(mMenuRow);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mSeekListener != null) {
                    mSeekListener.adjust(seekBar, (progress + mSeekMin) * 100, (seekBar.getMax() + mSeekMin) * 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekListener != null) {
                    mSeekListener.onSeek(seekBar, seekBar.getProgress() + mSeekMin, seekBar.getMax() + mSeekMin);
                }
            }
        });
        refreshWhenNightChanged();
    }

    private TextView barButton(int text, final int menuId) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBar(menuId, v);
            }
        });
        mBar.addView(view);
        return view;
    }

    /** Buttons carry their name as tag; the screen's click listener tells them apart by it. */
    private TextView tagButton(int text, String tag) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTag(tag);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
        return view;
    }

    private void onBar(int menuId, View v) {
        if (mMenuBarListener != null) {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            mMenuBarListener.onMenuBar(getId(), menuId, xy[0], xy[1] + v.getHeight());
        }
    }

    @Override
    public void build(int popStyle) {
        super.build(popStyle);
        if (mBar.getParent() == null) {
            addRoot(mBar);
        }
        if (mPanel.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPanel.getParent()).removeView(mPanel);
        }
        addButtom(mPanel);
        showMenus();
        adjustPadding();
    }

    private void showMenus() {
        mMenuRow.removeAllViews();
        mMenuRow.setWeightSum(Math.max(mCol, 1));
        for (final MenuItem item : mMenus) {
            TextView view = new TextView(getContext());
            view.setText(item.mName);
            view.setVisibility(item.mVISIBLE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWindowMenu != null) {
                        mWindowMenu.onClickItem(item, v);
                    }
                }
            });
            mMenuRow.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (mRedPointListener != null) {
                mRedPointListener.onViewShow(item.mId, view);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    /** Room left at the top for the status bar. */
    public void setBarPadding(int top) {
        mBar.setPadding(mBar.getPaddingLeft(), top, mBar.getPaddingRight(), mBar.getPaddingBottom());
    }

    public void setNeedAdjustPadding(boolean need) {
        mNeedAdjustPadding = need;
    }

    /** Keeps the bottom panel clear of the navigation bar when asked to. */
    public void adjustPadding() {
        mPanel.setPadding(0, 0, 0, mNeedAdjustPadding ? Config_Read.mSystemWindowInsetBottom : 0);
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
        int color = night ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE;
        mBar.setBackgroundColor(color);
        mPanel.setBackgroundColor(color);
    }

    public void setCol(int col) {
        mCol = col;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus == null ? new ArrayList<MenuItem>() : menus;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mWindowMenu = listener;
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        mMenuBarListener = listener;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        mRedPointListener = listener;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mSeekListener = listener;
    }

    /** The slider over the chapter's pages: max and min page, the page being read. */
    public void initWindowReadProgress(int max, int min, int progress, int step) {
        mSeekMin = min;
        mSeek.setMax(Math.max(0, max - min));
        mSeek.setKeyProgressIncrement(Math.max(1, step));
        mSeek.setProgress(progress - min);
    }

    public void setProgressParam(int max, int min, int progress) {
        initWindowReadProgress(max, min, progress, 1);
    }

    public void setChapName(String name) {
        mChapName.setText(name);
    }

    public void setPagePercent(int page, int count) {
        mPercent.setText(page + "/" + count);
    }

    public void setRemindVisible(int visibility) {
        mPercent.setVisibility(visibility);
    }

    /** "Back to where the menu opened" only works once the reader moved away from there. */
    public void setResetButtonStatus(boolean enabled) {
        mReset.setEnabled(enabled);
    }

    public void setAddBkVisible(boolean visible) {
        mAddShelf.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The book is on the shelf now: the entry to add it goes. */
    public void updateIvAddBookshelf() {
        setAddBkVisible(false);
    }

    /** How many of the cartoon's chapters are downloading (nothing shown at 0). */
    public void changeDownloadNum(int count) {
        mDownloadNum.setText(count > 0 ? String.valueOf(count) : "");
    }

    /** The entry to the cartoon's circle, named by its title when it has one. */
    public void setCircleUrl(String icon, String title, String url, String desc) {
        TextView circle = barButton(R.string.cartoon_menu_circle, BAR_CIRCLE);
        if (title != null && !title.isEmpty()) {
            circle.setText(title);
        }
    }

    /** The play entry in the bar: the listener hears when it first shows and each tap. */
    public void setAudioShowClickListener(PlayTrendsView.IEventListener listener) {
        PlayTrendsView play = new PlayTrendsView(getContext());
        play.setDefaultPadding();
        mBar.addView(play);
        play.setEventListener(listener);
    }

    /** The gift entry shows only for books that take gifts. */
    public boolean isGiftShown() {
        return mCanSendGift && isShown();
    }
}
