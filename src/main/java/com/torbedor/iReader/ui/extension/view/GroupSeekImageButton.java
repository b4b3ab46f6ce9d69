/*
 * A settings row with a title, a value label and a row of step buttons that lower or raise an
 * integer between minValue and maxValue by step. Callers set the range with setValue and build the
 * buttons with show. Every button shares the same click and long-click listener objects.
 * adjustWhilePressed keeps stepping on a delay while the view stays pressed. On release it hands
 * currValue to the Listener_AdjustProgress through notifyAdjust, and zoomed keeps the direction of
 * the last step, true for up.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.listener.Listener_AdjustProgress;

/**
 * 调节控件
 */
public class GroupSeekImageButton extends GroupButtonBase {
	/**
	 * Stays 1 until setValue replaces it.
	 */
	int step = 1;
	int maxValue;
	int minValue;
	int currValue;
	/**
	 * Direction of the most recent adjustment: true means raise, false means lower.
	 */
	boolean zoomed = false;
	private TextView titleView;
	private TextView valueView;
	/**
	 * When false, showValue does nothing, so the label keeps whatever state invisibleValue left it
	 * in.
	 */
	private boolean valueVisible;
	/**
	 * Chooses the repost delay in adjustWhilePressed: 100 ms when true, 1 ms when false.
	 */
	boolean repeat;
	Listener_AdjustProgress adjustListener;
	protected OnLongClickListener longClickListener = new SeekBarLongClickListener(this);
	protected OnClickListener clickListener = new SeekBarClickListener(this);

	Handler handler = new SeekBarRepeatHandler(this);

	public GroupSeekImageButton(Context context) {
		this(context, null);
	}

	public GroupSeekImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupSeekImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCurSelectedId = -1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view places the inflated children under it, so the findViewById calls
		// below can find them.
		inflater.inflate(R.layout.default_group_compound_btn_value, this, true);
		titleView = (TextView) findViewById(R.id.setting_group_content_id);
		valueView = (TextView) findViewById(R.id.adjust_show_value_id);
		mLayout = (LinearLayout) findViewById(R.id.setting_compound_layout);
		valueVisible = true;
		repeat = true;
		// Emptied so the row holds only the buttons that show or showText add later.
		mLayout.removeAllViews();
	}

	/**
	 * While the view is pressed, this applies one step, refreshes the label and posts a
	 * SeekBarRepeatRunnable on this view's queue. Once the view is no longer pressed, it notifies
	 * the listener instead. Example with min 0, max 10, step 2, value 9 and zoom true: min(11, 10)
	 * gives 10, and any later pass leaves it at 10.
	 */
	void adjustWhilePressed(View view, boolean zoom) {
		zoomed = zoom;
		if (view.isPressed()) {
			if (!zoomed) {
				// A step that does not divide the range stops at the bound: min 0, step 3, value 1
				// gives 0.
				if (currValue > minValue) {
					currValue = Math.max(currValue - step, minValue);
				}
			} else if (currValue < maxValue) {
				currValue = Math.min(currValue + step, maxValue);
			}
			showValue(String.valueOf(currValue));
			// keep stepping while the button stays pressed
			postDelayed(new SeekBarRepeatRunnable(this, view), repeat ? 100 : 1);
		} else if (adjustListener != null) {
			notifyAdjust();
		}
	}

	/**
	 * Applies a single step and refreshes the label, but neither schedules a repeat nor calls
	 * notifyAdjust.
	 */
	void adjustOnce(boolean zoom) {
		zoomed = zoom;
		if (!zoomed) {
			if (currValue > minValue) {
				currValue = Math.max(currValue - step, minValue);
			}
		} else if (currValue < maxValue) {
			currValue = Math.min(currValue + step, maxValue);
		}
		showValue(String.valueOf(currValue));
	}

	private void showValue(String value) {
		if (valueVisible) {
			valueView.setText(value);
			valueView.setVisibility(View.VISIBLE);
			valueView.invalidate();
		}
	}

	/**
	 * Passes the current value and this view to the listener's delayDo. It does nothing when no
	 * listener is set.
	 */
	final void notifyAdjust() {
		if (this.adjustListener != null) {

			this.adjustListener.delayDo(currValue, this);

		}
	}

	/**
	 * Because valueVisible is now false, later showValue calls leave the label hidden.
	 */
	public void invisibleValue() {
		this.valueVisible = false;
		valueView.setVisibility(View.INVISIBLE);
	}

	public boolean isZoom() {
		return zoomed;
	}

	public void setCurrTextColor(int color) {
		valueView.setTextColor(color);
	}

	public void setIsRepeat(boolean yes) {
		this.repeat = yes;
	}

	public void setListener_AdjustProgress(Listener_AdjustProgress listener) {
		adjustListener = listener;
	}

	public void setTitleId(int id) {
		titleView.setText(id);
		titleView.setVisibility(View.VISIBLE);

	}

	public void setTitleTextColor(int color) {
		titleView.setTextColor(color);
	}

	/**
	 * In this argument order the third value is the step and the fourth is the current value. The
	 * values are stored as given, not clamped, so callers should keep min <= curr <= max. The
	 * bounds only take effect when a step moves past them.
	 */
	public void setValue(int max, int min, int val, int curr) {
		this.maxValue = max;
		this.minValue = min;
		this.currValue = curr;
		this.step = val;
		showValue(String.valueOf(this.currValue));
	}

	/**
	 * Appends to the row without clearing it. The first button gets the left background and tag
	 * -1, the last gets the right background and tag 1, and a sole button gets the right
	 * background and tag 0. Buttons in between get neither. Every button shares one LayoutParams
	 * with weight 1, so they split the width evenly.
	 */
	public void show(int[] res) {
		if (res != null && res.length > 0) {
			int total = res.length;
			ImageButton ibtn;
			LinearLayout.LayoutParams param;
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.weight = 1;
			param.gravity = 15;

			for (int i = 0; i < total; i++) {
				ibtn = new ImageButton(this.getContext());
				ibtn.setSrcId(res[i]);
				if (total == 1) {
					ibtn.setBgId(R.drawable.menu_btn_right_selector);
					ibtn.setTag(0);
				} else {
					if (i == (total - 1)) {
						ibtn.setBgId(R.drawable.menu_btn_right_selector);
						ibtn.setTag(1);
					} else {
						if (i == 0) {
							ibtn.setBgId(R.drawable.menu_btn_left_selector);
							ibtn.setTag(-1);
						}
					}
				}
				ibtn.setOnClickListener(this.clickListener);
				ibtn.setOnLongClickListener(this.longClickListener);
				mLayout.addView(ibtn, param);
			}
		}
	}

	/**
	 * Clears the row first, then adds buttons with no background and no tag.
	 */
	public void show(int[] res, boolean flag) {
		mLayout.removeAllViews();
		if (res != null && res.length > 0) {
			int total = res.length;
			ImageButton ibtn;
			LinearLayout.LayoutParams param;
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.weight = 1;
			param.gravity = 15;

			for (int i = 0; i < total; i++) {
				ibtn = new ImageButton(this.getContext());
				ibtn.setSrcId(res[i]);
				ibtn.setOnClickListener(this.clickListener);
				ibtn.setOnLongClickListener(this.longClickListener);
				mLayout.addView(ibtn, param);
			}
		}
	}
}
