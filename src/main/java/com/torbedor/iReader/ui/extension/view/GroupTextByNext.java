/*
 * A text row, inherited from GroupTextRelativeLayout, that is clickable as a whole and can show or
 * remove an icon to the right of its value label. Each constructor installs the same
 * NextClickListener instance. An OnPopListener can be stored on the row.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.torbedor.iReader.app.BitmapMgr;

public class GroupTextByNext extends GroupTextRelativeLayout {
	/**
	 * Field initializers run after the super constructor returns, so this is already non-null when
	 * each constructor passes it to setOnClickListener.
	 */
	private OnClickListener clickListener = new NextClickListener(this);
	OnPopListener popListener;
	public interface OnPopListener {
		public void popNext();
	}
	public GroupTextByNext(Context context) {
		super(context);
		setOnClickListener(clickListener);
	}

	public GroupTextByNext(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(clickListener);
	}

	public GroupTextByNext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(clickListener);
	}

	public void disableIconRight() {
		if (valueView != null) {
			valueView.setCompoundDrawables(null, null, null, null);
			invalidate();
		}
	}

	/**
	 * setCompoundDrawables uses the drawable's bounds as given, so they are set to the bitmap's
	 * pixel size. The icon goes in the right slot.
	 */
	public void enableIconRight(int resId) {
		if (valueView != null) {
			Bitmap map = BitmapMgr.getInstance().getBitmap(resId);
			BitmapDrawable drawable = new BitmapDrawable(map);
			drawable.setBounds(0, 0, map.getWidth(), map.getHeight());
			valueView.setCompoundDrawables(null, null, drawable, null);
			invalidate();
		}
	}

	/**
	 * Replaces any earlier listener.
	 */
	public void setOnPopListener(OnPopListener listener) {
		popListener = listener;
	}
}
