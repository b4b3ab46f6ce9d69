package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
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
    private ListenerSeekBtnClick mBtnListener;
    private boolean mShowButtons = true;
    private int mThumbSize;
    private View mBefore;
    private View mAfter;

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
        mBefore = mAfter = null;
        for (Aliquot a : new Aliquot[]{first, second}) {
            if (a != null) {
                View b = button(a);
                b.setVisibility(mShowButtons ? VISIBLE : GONE);
                if (a.mPosition == 1) mBefore = b;
                else mAfter = b;
                addView(b, a.mPosition == 1 ? 0 : getChildCount());
            }
        }
    }

    /** Sets the range and the value without laying the bar out again. */
    public void updateSeek(int max, int min, int cur) {
        mMin = min;
        mSeekBar.setMax(max - min);
        mSeekBar.setProgress(Math.max(0, Math.min(max - min, cur - min)));
    }

    private View button(final Aliquot a) {
        View button;
        if (a.mText != null) {
            button = new TextView(getContext());
            ((TextView) button).setText(a.mText);
            ((TextView) button).setTextSize(a.mTextSize);
            ((TextView) button).setTextColor(a.mTextColor);
            ((TextView) button).setGravity(Gravity.CENTER);
        } else if (a.mIconRes != 0) {
            button = new ImageView(getContext());
            ((ImageView) button).setImageResource(a.mIconRes);
        } else {
            button = new TextView(getContext());
            ((TextView) button).setText(a.mAliquotValue < 0 ? "-" : "+");
            ((TextView) button).setGravity(Gravity.CENTER);
        }
        button.setMinimumWidth(Util.dipToPixel2(40));
        button.setOnClickListener(v -> {
            if (mBtnListener != null) {
                mBtnListener.onClick(getProgress(), a.mAliquotValue, a.mAliquotValue > 0, a.mAliquotValue < 0);
                return;
            }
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

    /** With this listener the step buttons only tell it which way was pressed. */
    public void setListenerBtnSeek(ListenerSeekBtnClick listener) {
        mBtnListener = listener;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public void setShowValue(boolean show) {
        mValueView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowAdjustButton(boolean show) {
        mShowButtons = show;
        for (View b : new View[]{mBefore, mAfter}) {
            if (b != null) b.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setBarDrawable(Drawable drawable) {
        mSeekBar.setProgressDrawable(drawable);
    }

    public void setThumbSize(int size) {
        mThumbSize = size;
    }

    public void setThumbDrawable(Drawable drawable) {
        if (mThumbSize > 0 && drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setSize(mThumbSize, mThumbSize);
        }
        mSeekBar.setThumb(drawable);
    }

    public void setProgressColor(int color) {
        mSeekBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setLeftIcon(Drawable drawable) {
        if (mBefore instanceof ImageView) ((ImageView) mBefore).setImageDrawable(drawable);
    }

    public void setRightIcon(Drawable drawable) {
        if (mAfter instanceof ImageView) ((ImageView) mAfter).setImageDrawable(drawable);
    }

    public void setProgress(int value) {
        mSeekBar.setProgress(value - mMin);
    }

    /** The label of the side item before the bar (a text item). */
    public void setLeftText(String text) {
        if (mBefore instanceof TextView) ((TextView) mBefore).setText(text);
    }

    public void setRightText(String text) {
        if (mAfter instanceof TextView) ((TextView) mAfter).setText(text);
    }
}
