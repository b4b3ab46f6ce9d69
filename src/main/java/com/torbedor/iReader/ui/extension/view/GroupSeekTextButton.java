/*
 * A variant of the seek row whose step buttons are text labels from a string-array resource
 * instead of images. showText rebuilds the row with CompoundButtons that reuse the inherited click
 * and long-click listeners. Range, step and listener handling therefore come unchanged from
 * GroupSeekImageButton.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

public class GroupSeekTextButton extends GroupSeekImageButton {
	public GroupSeekTextButton(Context context) {
		super(context);
	}

	public GroupSeekTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupSeekTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * arrayId names a string array, one button per entry. color is a colour id resolved through
	 * ThemeManager for every label. Backgrounds and tags follow the image version: first -1 with
	 * the left background, last 1 with the right, a single entry 0 with the right, and middle
	 * entries get neither.
	 */
	public void showText(int arrayId, int color) {
		mLayout.removeAllViews();
		Resources mRes = getContext().getResources();
		String[] ix = mRes.getStringArray(arrayId);
		if (ix != null && ix.length > 0) {
			int total = ix.length;
			CompoundButton cmp;
			LinearLayout.LayoutParams param;
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.weight = 1;
			param.gravity = 15;

			for (int i = 0; i < total; i++) {
				cmp = new CompoundButton(this.getContext());
				cmp.setText(ix[i]);
				cmp.setTextColor(ThemeManager.getInstance().getColor(color));
				cmp.setGravity(Gravity.CENTER);
				if (total == 1) {
					cmp.setBackgroundResourceId(R.drawable.menu_btn_right_selector);
					cmp.setTag(0);
				} else {
					if (i == (total - 1)) {
						cmp.setBackgroundResourceId(R.drawable.menu_btn_right_selector);
						cmp.setTag(1);
					} else {
						if (i == 0) {
							cmp.setBackgroundResourceId(R.drawable.menu_btn_left_selector);
							cmp.setTag(-1);
						}
					}
				}
				cmp.setOnClickListener(this.clickListener);
				cmp.setOnLongClickListener(this.longClickListener);
				mLayout.addView(cmp, param);
			}
		}
	}
}
