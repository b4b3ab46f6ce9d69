package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** A gallery cell drawn by a subclass; the gallery marks the chosen cell selected. */
public abstract class AbsDrawAble extends Drawable
{
	protected boolean mIsSelected;
	protected int mSelectFontColor;

	public void setSelected()
	{
		mIsSelected = true;
		invalidateSelf();
	}

	public void setNoSelected()
	{
		mIsSelected = false;
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
