/*
 * Shows a title, a numeric value and a row of image buttons that step that value down or up
 * between a minimum and a maximum. A tap changes the value by the step size at once, but the
 * Listener_AdjustProgress is told only 300 ms after the last tap, through a Handler message that
 * each new tap cancels and re-posts. A long press instead repeats the step every 100 ms while the
 * button stays pressed and notifies the listener once on release. The value display is refreshed
 * after every change unless invisibleValue has been called.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.listener.Listener_AdjustProgress;

public class GroupButtonImage extends GroupButtonBase {
    private TextView mTextView;
    private TextView mValueTextView;
    private int mMax;
    private int mCurr;
    private int mMin;
    /**
     * Step applied per tap or repeat; stays 1 until setValue replaces it.
     */
    private int mMutil = 1;
    private Listener_AdjustProgress mAdjustProgress;
    private boolean isShowVaule;
    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            // Id 1 marks the increase button (assigned in setBg) and any other id decreases.
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            repeatChange(v, v.getId() == 1);
            return true;
        }
    };
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancelling the pending message first debounces taps: with three taps 100 ms apart
            // only the message from the last one survives, so the listener is called once, 300 ms
            // after it, with the final value.
            mHandler.removeMessages(1);
            clickProgressChange(v, v.getId() == 1);
            mHandler.sendEmptyMessageDelayed(1, 300L);
        }

    };
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (mAdjustProgress != null) {
                    mAdjustProgress.delayDo(mCurr, GroupButtonImage.this);
                }
                break;

            default:
                break;
            }

            super.handleMessage(msg);
        }

    };

    public GroupButtonImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GroupButtonImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupButtonImage(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mCurSelectedId = -1;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.default_group_compound_btn_value, this, true);
        mTextView = (TextView) findViewById(R.id.setting_group_content_id);
        mValueTextView = (TextView) findViewById(R.id.adjust_show_value_id);
        mLayout = (LinearLayout) findViewById(R.id.setting_compound_layout);
        isShowVaule = true;
    }

    public void showImage(int[] imgIds) {
        // Clears earlier buttons so a repeated call replaces rather than appends; a null or empty
        // array leaves the row empty.
        mLayout.removeAllViews();
        if (imgIds != null && imgIds.length > 0) {
            int length = imgIds.length;
            LinearLayout.LayoutParams layoutPara0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutPara0.weight = 1;
            layoutPara0.gravity = 15;

            for (int i = 0; i < length; i++) {
                ImageButton imageButton = new ImageButton(getContext());
                setBg(imageButton, length, i);
                imageButton.setSrcId(imgIds[i]);
                imageButton.setOnClickListener(mOnClickListener);
                imageButton.setOnLongClickListener(mOnLongClickListener);
                mLayout.addView(imageButton, layoutPara0);
            }
        }
    }

    public void setTitleTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setCurrTextColor(int color) {
        mValueTextView.setTextColor(color);
    }

    private void setBg(ImageButton imageButton, int length, int index) {
        // Only the two ends get an id: the last button gets 1 (increase) and the first -1
        // (decrease). A lone button gets no id, so its taps decrease; buttons in between get
        // neither id nor background here.
        if (length == 1)
            imageButton.setBgId(R.drawable.menu_btn_right_selector);
        else if (index == length - 1) {
            imageButton.setBgId(R.drawable.menu_btn_right_selector);
            imageButton.setId(1);
        } else if (index == 0) {
            imageButton.setId(-1);
            imageButton.setBgId(R.drawable.menu_btn_left_selector);
        }
    }

    private void clickProgressChange(View v, boolean b) {
        if (!b) {
            // Steps only while the value is still inside the bound; with min 0, max 10, step 2 and
            // value 10, an increase tap leaves 10 and just redisplays it.
            if (mCurr > mMin) {
                mCurr = Math.max(mCurr - mMutil, mMin);
            }
        } else {
            if (mCurr < mMax) {
                mCurr = Math.min(mCurr + mMutil, mMax);
            }
        }
        setCurrShowText(String.valueOf(mCurr));

    }

    /** 该方法 根据所传入的View，确定长按是 加操作，还是 连续减操作。 */
    private void repeatChange(final View view, final boolean b) {
        // Once the finger lifts, isPressed is false, which ends the chain of reposts and sends the
        // final value to the listener.
        if (view.isPressed()) {
            if (!b) {
                if (mCurr > mMin) {
                    mCurr = Math.max(mCurr - mMutil, mMin);
                }
            } else {
                if (mCurr < mMax) {
                    mCurr = Math.min(mCurr + mMutil, mMax);
                }
            }
            setCurrShowText(String.valueOf(mCurr));

            // Schedules the next step on this view's message queue, so the value keeps moving
            // every 100 ms while the button is held.
            postDelayed(new Runnable() {
                public void run() {
                    repeatChange(view, b);
                }
            }, 100);
        } else {
            // 对之前的位置进行确定。
            tryRepeat();
        }
    }

    private void tryRepeat() {
        if (mAdjustProgress != null) {
            mAdjustProgress.delayDo(mCurr, GroupButtonImage.this);
        }
    }

    public void setListener_AdjustProgress(Listener_AdjustProgress l) {
        mAdjustProgress = l;
    }

    /**
     * 
     * @param id
     *            (内置textView For sdk风格信息填充)
     */
    public void setTitleId(int id) {
        mTextView.setText(id);
        mTextView.setVisibility(View.VISIBLE);
    }

    private void setCurrShowText(String value) {
        // Does nothing after invisibleValue, so the hidden value view is never made visible again.
        if (isShowVaule) {
            mValueTextView.setText(value);
            mValueTextView.setVisibility(View.VISIBLE);
            mValueTextView.invalidate();
        }
    }

    /**
     * 
     * @param max
     *            (进度条最大值)
     * @param min
     *            (最小值)
     * @param mutil
     *            (倍数)
     * @param v
     *            (当前item值)
     */
    public void setValue(int max, int min, int mutil, int v) {
        // Stores bounds, step and value without checking them against each other, then shows the
        // value; no listener is notified here.
        mMax = max;
        mMin = min;
        mCurr = v;
        mMutil = mutil;
        setCurrShowText(String.valueOf(mCurr));
    }

    public void invisibleValue() {
        isShowVaule = false;
        mValueTextView.setVisibility(View.INVISIBLE);
    }
}
