package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.vellelor.iReaderFree.R;

import app.reader.style.CustomStyleSummary;

/**
 * The spacing panel: side, top and bottom margins, line and paragraph spacing, each on a bar with
 * step buttons, and a control that resets them. Values set before setInited(true) are not
 * reported.
 */
public class WindowReadCustomDistance extends WindowBase {
    public Line_SeekBar mLRLine_SeekBar;
    public Line_SeekBar mUpLine_SeekBar;
    public Line_SeekBar mBottomLine_SeekBar;
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mDuanLine_SeekBar;
    private CustomStyleSummary mSummary;
    private ListenerSeek mListener;
    private View.OnClickListener mResetListener;
    private boolean mInited;

    public WindowReadCustomDistance(Context context) {
        super(context);
    }

    public void setCustomSummary(CustomStyleSummary summary) {
        mSummary = summary;
    }

    /** The style whose spacing is shown, or null for the one in use. */
    public CustomStyleSummary getCustomSummary() {
        return mSummary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListener = listener;
    }

    public void setOnResetListener(View.OnClickListener listener) {
        mResetListener = listener;
    }

    public void setInited(boolean inited) {
        mInited = inited;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        ViewGroup panel = (ViewGroup) mInflater.inflate(R.layout.pop_read_custom_distance, null);
        mLRLine_SeekBar = (Line_SeekBar) panel.findViewById(R.id.distance_lr);
        mUpLine_SeekBar = (Line_SeekBar) panel.findViewById(R.id.distance_up);
        mBottomLine_SeekBar = (Line_SeekBar) panel.findViewById(R.id.distance_bottom);
        mLineLine_SeekBar = (Line_SeekBar) panel.findViewById(R.id.distance_line);
        mDuanLine_SeekBar = (Line_SeekBar) panel.findViewById(R.id.distance_duan);
        ListenerSeek relay = new ListenerSeek() {
            @Override
            public void onSeek(View view, int progress, int max) {
                if (mInited && mListener != null) {
                    mListener.onSeek(view, progress, max);
                }
            }

            @Override
            public void adjust(View view, int progress, int max) {
                if (mInited && mListener != null) {
                    mListener.adjust(view, progress, max);
                }
            }
        };
        for (Line_SeekBar bar : new Line_SeekBar[]{mLRLine_SeekBar, mUpLine_SeekBar, mBottomLine_SeekBar, mLineLine_SeekBar, mDuanLine_SeekBar}) {
            bar.setListenerSeek(relay);
        }
        panel.findViewById(R.id.distance_reset).setOnClickListener(v -> {
            if (mResetListener != null) {
                mResetListener.onClick(v);
            }
        });
        addButtom(panel);
    }

    public void setLRDistance(int max, int min, int step, int cur) {
        init(mLRLine_SeekBar, max, min, step, cur);
    }

    public void setUpDistance(int max, int min, int step, int cur) {
        init(mUpLine_SeekBar, max, min, step, cur);
    }

    public void setBottomDistance(int max, int min, int step, int cur) {
        init(mBottomLine_SeekBar, max, min, step, cur);
    }

    public void setLineDistance(int max, int min, int step, int cur) {
        init(mLineLine_SeekBar, max, min, step, cur);
    }

    public void setDuanDistance(int max, int min, int step, int cur) {
        init(mDuanLine_SeekBar, max, min, step, cur);
    }

    private static void init(Line_SeekBar bar, int max, int min, int step, int cur) {
        bar.initSeek(max, min, cur, new Aliquot(0, -step, 1), new Aliquot(0, step, 0), true);
    }
}
