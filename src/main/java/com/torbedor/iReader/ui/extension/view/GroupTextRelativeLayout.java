/*
 * A relative-layout row that shows a title and a current-value text, inflated from a fixed layout.
 * The one- and two-argument constructors chain to the three-argument one. That constructor reads
 * the title text and background from the GroupBox styleable. The setters then change the texts,
 * their sizes and a left icon on the title.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.BitmapMgr;

public class GroupTextRelativeLayout extends ThemeRelativeLayout {
	private TextView titleView;
	protected TextView valueView;

	public GroupTextRelativeLayout(Context context) {
		this(context, null);
	}

	public GroupTextRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupTextRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.default_group_textvalue, this, true);
		titleView = (TextView) findViewById(R.id.setting_soft_title_id);
		valueView = (TextView) findViewById(R.id.setting_soft_curr_id);
		// Reads two resource ids by index, 4 for the background and 2 for the title. The title is
		// set only when its id is nonzero, so the layout's own text remains otherwise. The
		// background id is applied even when it is 0.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GroupBox, defStyle, 0);
		int bgId = array.getResourceId(4, 0);
		int resId = array.getResourceId(2, 0);
		if (resId != 0) {
			titleView.setText(resId);
		}
		
		setBackgroundResourceId(bgId);
		// The TypedArray goes back to the pool after the reads and must not be touched afterwards.
		array.recycle();
	}

	public void setCurrTextSize(int size) {
		valueView.setTextSize(size);
	}
	
	/**
	 * The int goes to TextView.setText(int), which looks it up as a string resource id rather than
	 * printing the number.
	 */
	public void setCurrValue(int value) {
		valueView.setText(value);
	}
	
	public void setCurrValue(String value) {
		valueView.setText(value);
	}
	
	/**
	 * Has the same effect as setCurrValue(String).
	 */
	public void setDefaultValue(String value) {
		valueView.setText(value);
	}

	/**
	 * Puts the icon to the left of the title, sized to the bitmap's pixels, and zeroes the title's
	 * padding.
	 */
	public void setIcon(int resId) {
		if (titleView != null) {
			Bitmap map = BitmapMgr.getInstance().getBitmap(resId);
			BitmapDrawable drawable = new BitmapDrawable(map);
			drawable.setBounds(0, 0, map.getWidth(), map.getHeight());
			titleView.setCompoundDrawables(drawable, null, null, null);
			titleView.setPadding(0, 0, 0, 0);
		}
	}

	public void setShowTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitleTextSize(int size) {
		titleView.setTextSize(size);
	}
}
