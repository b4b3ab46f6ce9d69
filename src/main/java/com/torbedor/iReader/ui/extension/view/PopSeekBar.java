/*
 * SeekBar that computes where its thumb's center sits, in the parent's coordinates, because the
 * result starts from getLeft().
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PopSeekBar extends SeekBar{

	public PopSeekBar(Context context) {
		super(context);
	}
	
	public PopSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PopSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 计算滑动位置
	 */
	public int getThumbCenter(){
		int thumOffset = getThumbOffset();
        int seekBar_w = getWidth()-getPaddingLeft()-getPaddingRight();
        // The thumb travels the padded width minus two offsets. For example, with width 300,
        // paddings 10, offset 8 and progress 50 of 100, (280-16)*50/100 = 132, giving
        // getLeft()+150.
        int progress_x = (seekBar_w-(thumOffset<<1))*getProgress()/getMax();
        return getLeft()+getPaddingLeft()
        +progress_x+thumOffset;
	}
}
