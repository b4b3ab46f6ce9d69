/*
 * A text view that can add a fixed 15dp of height after each normal measure pass. The pixel amount
 * is worked out once in every constructor. The extra height is off by default and is switched on
 * through setExtraHeightEnabled. The new value applies at the next measure pass.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyTextView;

public class ShareTextView extends ZyTextView {
	private boolean extraHeightEnabled;

	private int extraHeight;
	
	
	public ShareTextView(Context context) {
		super(context);
		initExtraHeight(context);
	}


	public ShareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initExtraHeight(context);
	}


	public ShareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initExtraHeight(context);
	}


	private void initExtraHeight(Context context) {
		extraHeight = Util.dipToPixel(context, 15);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(extraHeightEnabled){
			// Width comes from the spec size, not from the measured width. For example, if 15dp
			// converts to 30px, a measured height of 100px becomes 130px.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight() + extraHeight);
		}
	}
	
	/**
	 * 是否开启高度补偿处理,打开后textview高度每次测量之后都会+15dp
	 * @param enabled
	 */
	public void setExtraHeightEnabled(boolean enabled){
		this.extraHeightEnabled = enabled;
	}

}
