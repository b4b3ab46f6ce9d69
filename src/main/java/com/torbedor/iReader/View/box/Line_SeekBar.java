package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.Util;

/**
 * A value between min and max on a bar, with a button on either side that moves it a step, and
 * optionally the value shown beside it.
 */
public class Line_SeekBar extends LinearLayout {
    private final SeekBar mSeekBar;
    private final TextView mValueView;
    private int mMin;
    private ListenerSeek mListener;

    public Line_SeekBar(Context context) {
        this(context, null);
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        mValueView = new TextView(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mValueView.setText(String.valueOf(getProgress()));
                if (fromUser && mListener != null) {
                    mListener.onSeek(Line_SeekBar.this, getProgress(), getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.adjust(Line_SeekBar.this, getProgress(), getMax());
                }
            }
        });
    }

    /**
     * Lays the bar out for values min..max at cur, with the two step buttons placed by their
     * position (1 before the bar, 0 after it).
     */
    public void initSeek(int max, int min, int cur, Aliquot first, Aliquot second, boolean showValue) {
        removeAllViews();
        mMin = min;
        mSeekBar.setMax(max - min);
        mSeekBar.setProgress(Math.max(0, Math.min(max - min, cur - min)));
        mValueView.setText(String.valueOf(getProgress()));
        mValueView.setVisibility(showValue ? VISIBLE : GONE);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mValueView);
        for (Aliquot a : new Aliquot[]{first, second}) {
            if (a != null) {
                addView(button(a), a.mPosition == 1 ? 0 : getChildCount());
            }
        }
    }

    private View button(final Aliquot a) {
        View button;
        if (a.mIconRes != 0) {
            button = new ImageView(getContext());
            ((ImageView) button).setImageResource(a.mIconRes);
        } else {
            button = new TextView(getContext());
            ((TextView) button).setText(a.mAliquotValue < 0 ? "-" : "+");
            ((TextView) button).setGravity(Gravity.CENTER);
        }
        button.setMinimumWidth(Util.dipToPixel2(40));
        button.setOnClickListener(v -> {
            int before = mSeekBar.getProgress();
            mSeekBar.setProgress(before + a.mAliquotValue);
            if (mSeekBar.getProgress() != before && mListener != null) {
                mListener.adjust(Line_SeekBar.this, getProgress(), getMax());
            }
        });
        return button;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mSeekBar.getProgress() + mMin;
    }

    public int getMax() {
        return mSeekBar.getMax() + mMin;
    }
}
