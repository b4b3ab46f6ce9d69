package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The auto-scroll panel: the speed level (between min and max) on a bar with slower and faster
 * controls, the two scroll modes (1 rolling, 0 page by page) and the stop control.
 */
public class WindowAutoScroll extends WindowBase {
    private int mMax = 100;
    private int mMin = 1;
    private int mLevel = 1;
    private ListenerAutoScroll mListener;
    private View.OnClickListener mModeListener;
    private SeekBar mSeekBar;
    private TextView mScrollView;
    private TextView mFullView;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public void init(int max, int min, int level) {
        mMax = max;
        mMin = min;
        mLevel = Math.max(min, Math.min(max, level));
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        mListener = listener;
    }

    /** Taps on the two mode controls (R.id.tv_scroll, R.id.tv_full). */
    public void setAutoScrollListener(View.OnClickListener listener) {
        mModeListener = listener;
        if (mScrollView != null) {
            mScrollView.setOnClickListener(listener);
            mFullView.setOnClickListener(listener);
        }
    }

    /** Marks the mode in use: 1 rolling, 0 page by page. */
    public void setAotoScrollText(int mode) {
        if (mScrollView != null) {
            mScrollView.setSelected(mode == 1);
            mFullView.setSelected(mode == 0);
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        View panel = mInflater.inflate(R.layout.pop_auto_scroll, null);
        mSeekBar = (SeekBar) panel.findViewById(R.id.auto_scroll_speed);
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mLevel - mMin);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeSpeed(seekBar.getProgress() + mMin, 0);
            }
        });
        panel.findViewById(R.id.auto_scroll_slower).setOnClickListener(v -> changeSpeed(mLevel - 1, -1));
        panel.findViewById(R.id.auto_scroll_faster).setOnClickListener(v -> changeSpeed(mLevel + 1, 1));
        panel.findViewById(R.id.auto_scroll_exit).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.changeScrollStatus(true);
            }
        });
        mScrollView = (TextView) panel.findViewById(R.id.tv_scroll);
        mFullView = (TextView) panel.findViewById(R.id.tv_full);
        setAutoScrollListener(mModeListener);
        addButtom(panel);
    }

    /** A level past either end is not taken; the same level is reported only from the bar. */
    private void changeSpeed(int level, int step) {
        if (level < mMin || level > mMax || (step != 0 && level == mLevel)) {
            return;
        }
        mLevel = level;
        mSeekBar.setProgress(level - mMin);
        if (mListener != null) {
            mListener.changeSpeed(level, step);
        }
    }
}
