package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;

import book.Book;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The page-turn panel: one control for each way of turning pages, tagged with its effect mode
 * (R.string.pageturn_effect_*_value); the one in use is marked.
 */
public class WindowReadFlipMode extends WindowBase {
    private static final int[] MODES = {R.id.flip_mode_page, R.id.flip_mode_translate, R.id.flip_mode_scroll,
            R.id.flip_mode_null};
    private static final int[] VALUES = {R.string.pageturn_effect_page_value, R.string.pageturn_effect_translate_value,
            R.string.pageturn_effect_scroll_value, R.string.pageturn_effect_null_value};
    private View.OnClickListener mListener;
    private ViewGroup mPanel;

    public WindowReadFlipMode(Activity activity, Book book, boolean showFreeAd) {
        super(activity);
    }

    public void setOnReadTypeClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        mPanel = (ViewGroup) mInflater.inflate(R.layout.pop_read_flip_mode, null);
        for (int i = 0; i < MODES.length; i++) {
            View mode = mPanel.findViewById(MODES[i]);
            mode.setTag(Integer.parseInt(getResources().getString(VALUES[i])));
            mode.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            });
        }
        // Rolling pages needs the text laid out across the page, not in columns.
        if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            mPanel.findViewById(R.id.flip_mode_scroll).setEnabled(false);
        }
        addButtom(mPanel);
    }

    /** Marks the control of the given effect mode. */
    public void setPageItemSelector(int mode) {
        for (int id : MODES) {
            View v = mPanel.findViewById(id);
            v.setSelected(Integer.valueOf(mode).equals(v.getTag()));
        }
    }

    /** Marks the given control. */
    public void setPageItemSelector(View view) {
        setPageItemSelector((Integer) view.getTag());
    }

    private boolean mScreenPortrait;
    private int mScreenIcon;
    private String mScreenText;

    /** The screen-direction item's state: portrait or not, its icon and label. */
    public void setAdjustScreenStatus(boolean portrait, int iconResId, String text) {
        mScreenPortrait = portrait;
        mScreenIcon = iconResId;
        mScreenText = text;
    }
}
