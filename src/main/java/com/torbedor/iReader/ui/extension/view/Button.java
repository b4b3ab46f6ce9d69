/*
 * Button subclass that, when inflated from XML, applies the menu text colors, a text size of 15
 * and centred text. It also computes a fixed pixel size from the screen resolution, which
 * getBtnWid and getBtnHei expose.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

public class Button extends android.widget.Button {
	
	private int btnWid;
	private int btnHei;	
	
	/**
	 * Skips initView, so no styling is applied and both size getters return 0.
	 */
	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {	
		setTextColor(context.getResources().getColorStateList(
				R.color.menu__color__content));
		setTextSize(15);
		setGravity(Gravity.CENTER);	
		// 大屏幕使用更大的按钮尺寸
		int wid = 50;
		int hei = 40;
		// Either dimension above 480 by 800 picks the larger size: a 480x854 screen gets 65x55
		// dip, while a 480x800 screen gets 50x40.
		if (Device.getScreenWidth() > 480
				|| Device.getScreenHeight() > 800) {
			wid = 65;
			hei = 55;
		}

		// The stored values are pixels, converted from the dip sizes chosen above.
		btnWid = Util.dipToPixel(getContext(), wid);
		btnHei = Util.dipToPixel(getContext(), hei);

		measure(btnWid, btnHei);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 按钮高度
	 */
	public int getBtnHei() {
		return btnHei;
	}

	
	
	/**
	 * 按钮宽度
	 */
	public int getBtnWid() {
		return btnWid;
	}		
}
