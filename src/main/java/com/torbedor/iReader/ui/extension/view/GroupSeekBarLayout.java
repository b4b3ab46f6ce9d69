/*
 * Builds a settings row from an inflated layout with an optional title and value text, a seek bar,
 * and left and right step buttons. The seek bar holds an offset from mMinValue, and getValue turns
 * it into (progress + mMinValue) * mMuilt. setValue runs the reverse and refreshes the text,
 * either as the plain value or, in percent mode, as a two-decimal percentage of mMaxValue. The
 * listener's delayDo gets the value when a drag ends, 200 ms after the last step-button tap, or
 * when a long-press repeat finds the button released. setDefaultValue must set the range before
 * values mean anything.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.tools.LOG;

public class GroupSeekBarLayout extends ThemeRelativeLayout {
    /**
     * Message code for the delayed notice posted by step-button taps.
     */
    protected final static int MSG_SEEK_ONCLIK = 1;
    /**
     * Scales value / mMaxValue into hundredths of a percent for setPText.
     */
    private final int mFactor = 10000;
    private RelativeLayout mTitleLayout;
    private TextView mTitleTextView;
    private TextView mValueTextView;
    private PopSeekBar mPopSeekBar;
    private android.widget.ImageView mLeftImageView;
    private android.widget.ImageView mRightImageView;
    protected int mMinValue;
    protected int mMaxValue;
    /**
     * Multiplier between seek units and the reported value; setValue divides by it and getValue
     * multiplies.
     */
    protected int mMuilt = 1;
    private boolean mIsShowP = false;
    private ListenerGroupSeekBar mSeekChangeListener;
    /**
     * Both progress moves and the end of a drag refresh the shown text, but only the end of a drag
     * notifies the listener.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            tryShowValue();
            if (mSeekChangeListener != null) {
                mSeekChangeListener.delayDo(getValue(), GroupSeekBarLayout.this);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            tryShowValue();
        }
    };
    /**
     * Returning true consumes the long press, so the click listener does not also fire a single
     * step on release. Any view other than the left image steps upward.
     */
    private OnLongClickListener mImageLongClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            repeatSeekProgressChange(v, v != mLeftImageView);
            return true;

        }
    };
    /**
     * Removing any pending message before posting a new one means a burst of taps yields one
     * listener call, 200 ms after the last tap.
     */
    private OnClickListener mImageClickListener = new OnClickListener() {
        public void onClick(View v) {
            mHandler.removeMessages(MSG_SEEK_ONCLIK);
            clickProgressChange(v, v != mLeftImageView);
            // The round trip through setValue makes the value text match the new progress.
            setValue(getValue());// for update progress
            mHandler.sendEmptyMessageDelayed(MSG_SEEK_ONCLIK, 200);
        }
    };
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEEK_ONCLIK: {
                    if (mSeekChangeListener != null) {
                        mSeekChangeListener.delayDo(getValue(),
                                GroupSeekBarLayout.this);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 用于创建代码创建类
     *
     * @param context
     */
    public GroupSeekBarLayout(Context context) {
        this(context, null);
    }

    /**
     * 用于XML布局文件引用
     *
     * @param context
     * @param attrs   引用自定义属性
     */
    public GroupSeekBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 用于XML布局文件引用
     *
     * @param context
     * @param attrs   引用自定义属性
     */
    public GroupSeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mIsShowP = false;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_group_seek_bar, this, true);

        mTitleLayout = (RelativeLayout) findViewById(R.id.box_seek_bar_title_lay);
        mTitleTextView = (TextView) findViewById(R.id.box_seek_bar_title);
        mValueTextView = (TextView) findViewById(R.id.box_seek_bar_value);
        mLeftImageView = (android.widget.ImageView) findViewById(R.id.seek_btn_l);
        mRightImageView = (android.widget.ImageView) findViewById(R.id.seek_btn_r);
        mPopSeekBar = (PopSeekBar) findViewById(R.id.box_seek_bar);

        // Reads GroupBox attributes by position: 1 show-title flag, 2 title text, 3 value text, 4
        // row background, 5 and 6 left and right button images.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupBox,
                defStyle, 0);


        int bgId = a.getResourceId(4, 0);
        int titleId = a.getResourceId(2, 0);
        String valueId = a.getString(3);
        boolean isShowTitle = a.getBoolean(1, false);
        int imgLRId = a.getResourceId(5, 0);
        int imgRRId = a.getResourceId(6, 0);
        // A missing image attribute yields 0, which clears that button's background.
        mLeftImageView.setBackgroundResource(imgLRId);
        mRightImageView.setBackgroundResource(imgRRId);

        if (!isShowTitle) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleTextView.setText(titleId);
            mValueTextView.setText(valueId);
        }
        // With the defaults at this point (min 0, max 0, multiplier 1, percent off) this sets
        // progress 0 and shows "0".
        setValue(0);

        mPopSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mLeftImageView.setOnLongClickListener(mImageLongClickListener);
        mRightImageView.setOnLongClickListener(mImageLongClickListener);
        mLeftImageView.setOnClickListener(mImageClickListener);
        mRightImageView.setOnClickListener(mImageClickListener);

        a.recycle();

        setBackgroundResourceId(bgId);
        mTitleTextView.setTextColor(Theme
                .getThemeColor(R.color.menu__color__content));
        mValueTextView.setTextColor(Theme
                .getThemeColor(R.color.menu__color__content));
    }

    public void setTitle(String title) {
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(title);
    }

    private void tryRepeat() {
        if (mSeekChangeListener != null) {
            mSeekChangeListener.delayDo(getValue(), GroupSeekBarLayout.this);
        }
    }

    /**
     * Steps one unit every 100 ms while the view stays pressed, staying between 0 and the seek
     * bar's max. The first check that finds it released notifies the listener once and ends the
     * chain. Each setProgress that changes the bar also calls onProgressChanged, which refreshes
     * the text.
     */
    private void repeatSeekProgressChange(final View view, final boolean isAdd) {
        int progress = mPopSeekBar.getProgress();
        // 按住时每100毫秒步进一次，松开后通知监听者
        if (view.isPressed()) {
            if (!isAdd) {
                if (progress > 0) {
                    progress--;
                }
            } else {
                if (progress < mPopSeekBar.getMax()) {
                    progress++;
                }
            }
            mPopSeekBar.setProgress(progress);
            postDelayed(new Runnable() {
                public void run() {
                    repeatSeekProgressChange(view, isAdd);
                }
            }, 100);
        } else {
            tryRepeat();
        }
    }

    /**
     * Decrement stops at 0; the increment has no check here because SeekBar clamps setProgress to
     * its max.
     */
    private void clickProgressChange(View v, boolean add) {
        int progress = mPopSeekBar.getProgress();
        if (!add) {
            if (mPopSeekBar.getProgress() > 0) {
                progress--;
            }
        } else {
            progress++;
        }
        mPopSeekBar.setProgress(progress);
    }

    /**
     * Skips the refresh while the value text is hidden.
     */
    private void tryShowValue() {
        if (mValueTextView.getVisibility() == View.VISIBLE) {
            setValue(getValue());
        }
    }

    private void setPText() {
        // Needs a non-zero mMaxValue. For value 1234 and max 5000, progress is 2468, giving 24 and
        // 68 and the text "24.68%"; a remainder of 5 becomes "05".
        int progress = getValue() * mFactor / mMaxValue;
        LOG.E("LOG", "progress:" + progress + "  " + mMinValue + " " + mMaxValue + " " + getValue());
        int headValue = progress / 100;
        int addVle = progress % 100;
        String temp = "";
        if (addVle >= 10) {
            temp = String.valueOf(addVle);
        } else {
            temp = "0" + addVle;
        }
        mValueTextView.setText(String.valueOf(headValue) + "." + temp + "%");
    }

    /**
     * Seek最大和最小值。
     *
     * @param maxValue
     * @param minValue
     * @param muilt    对象值*muilt = 显示字段
     */
    public void setDefaultValue(int maxValue, int minValue, int muilt) {
        mMaxValue = maxValue;
        mMinValue = minValue;
        mMuilt = muilt;
        // Progress 0 maps to the minimum, so the bar spans max - min; for max 50 and min 10 it
        // runs from 0 to 40.
        mPopSeekBar.setMax(mMaxValue - mMinValue);
    }

    public void setSeekChangeListener(ListenerGroupSeekBar seekChangeListener) {
        this.mSeekChangeListener = seekChangeListener;
    }

    /**
     * 获取Seekbar对应的值
     *
     * @return
     */
    public int getValue() {
        // With min 10, multiplier 2 and progress 5 this returns 30.
        return (mPopSeekBar.getProgress() + mMinValue) * mMuilt;
    }

    /**
     * 设置Seekbar对应的值
     *
     * @param value
     */
    public void setValue(int value) {
        // Division truncates, and a value under the minimum jumps to the maximum: with min 10, max
        // 50 and multiplier 1, setValue(0) gives progress 40.
        value = value / mMuilt;
        if (value < mMinValue) {
            value = mMaxValue;
        }
        mPopSeekBar.setProgress(value - mMinValue);
        // The percent flag picks the text format; a change made with setShowP shows only at the
        // next setValue.
        if (mIsShowP) {
            setPText();

        } else {
            mValueTextView.setText(String.valueOf(getValue()));
        }
    }

    public float getPercent() {
        if (mIsShowP) {
            // Divides by 10000, so a value of 2500 returns 0.25; outside percent mode the result
            // is always 0.
            return getValue() / 1e4f;
        } else {
            return 0;
        }
    }

    public void setShowP(boolean btn) {
        this.mIsShowP = btn;
    }

    /**
     * 设置seek能否点击
     *
     * @param clickable
     */
    public void setSeekBarClickable(boolean clickable) {
        // Clickable and enabled are switched together for the bar and both buttons, so a disabled
        // row ignores drags, taps and long presses.
        mPopSeekBar.setClickable(clickable);
        mPopSeekBar.setEnabled(clickable);
        mLeftImageView.setClickable(clickable);
        mRightImageView.setClickable(clickable);
        mRightImageView.setEnabled(clickable);
        mLeftImageView.setEnabled(clickable);
    }

    /**
     * Receives the current value and this layout once a change settles.
     */
    public interface ListenerGroupSeekBar {
        public void delayDo(int value, View view);
    }
}
