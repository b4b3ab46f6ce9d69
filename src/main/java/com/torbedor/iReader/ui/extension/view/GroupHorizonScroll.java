/*
 * Shows a row of buttons inside a horizontal scroll, one per added name, and keeps each name's
 * value in an insertion-ordered map. The map's keys are the names' hash codes, which also serve as
 * the buttons' view ids. Clicking a button unchecks every button and finds the clicked one's
 * position. It then drops every button and entry added after it and reports the kept value, the
 * position and the id to the change listener. updateScroll moves the view to its right end, after
 * the newest button.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 横向滚动布局
 */
public class GroupHorizonScroll extends HorizontalScrollView{
	/**
	 * Key order matches button order because both grow together in put; removeByIndex depends on
	 * this to know which entries came after a given key.
	 */
	private LinkedHashMap<Integer, String> mMap;
	private LinearLayout mLinLayout;
	protected Listener_CompoundChange mChangeListener;
	
	/**
	 * select must run before removeByIndex so the position is taken from the full row; the value
	 * lookup afterwards still works because the clicked key itself is kept. A view that is not a
	 * child gets -1 and is ignored.
	 */
	protected OnClickListener mCompoundButtonOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			int index = select(v);
			if (index >= 0) {
				int viewId = v.getId();
				removeByIndex(viewId);
				if (mChangeListener != null) {
					mChangeListener.onCompoundChangeListener(
														GroupHorizonScroll.this,
														mMap.get(viewId),
														index, 
														viewId);
				}
			}
		}
	};
	
	public GroupHorizonScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChildView(context);
	}

	public GroupHorizonScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView(context);
	}

	public GroupHorizonScroll(Context context) {
		super(context);
		initChildView(context);
	}
	
	private void initChildView(Context context) {
		mLinLayout = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
															LayoutParams.WRAP_CONTENT,
															LayoutParams.WRAP_CONTENT);
		param.weight = 1.0f;
		mLinLayout.setLayoutParams(param);
		mMap = new LinkedHashMap<Integer, String>();
		addView(mLinLayout, param);
	}
	
	public void put(String name, String value) {
		// A name whose hash code is already present replaces the stored value, but another button
		// with the same id is still appended.
		mMap.put(name.hashCode(), value);
		addBtn2Layout(name);
	}
	
	public void remove(String name) {
		mMap.remove(name.hashCode());
		removeByLayout(name);
	}
	
	/**
	 * The argument is a key, that is a name's hash code or button id, not a position in the row.
	 */
	public void remove(int index) {
		mMap.remove(index);
		removeByLayout(index);
	}
	
	private void addBtn2Layout(String name) {
		CompoundButton conButton = new CompoundButton(getContext(), name);
		conButton.setMinimumWidth(Util.dipToPixel(getContext(), 80));
		conButton.setMaxHeight(Util.dipToPixel(getContext(), 40));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.weight = 1.0f;
		conButton.setId(name.hashCode());
		// The first button takes the left-edge background and every later one the middle
		// background.
		if (mLinLayout.getChildCount() > 0) {
			conButton.setBackgroundResourceId(R.drawable.setting_mid_button_unselector);
		} else {
			conButton.setBackgroundResourceId(R.drawable.setting_left_button_unselector);
		}
		conButton.setOnClickListener(mCompoundButtonOnClickListener);
		mLinLayout.addView(conButton, param);
		requestLayout();
	}
	
	private void removeByLayout(String name) {
		int size = mLinLayout.getChildCount();
		for (int index = 0; index < size; index++) {
			if (mLinLayout.getChildAt(index).getId() == name.hashCode()) {
				mLinLayout.removeViewAt(index);
				requestLayout();
				break;
			}
		}
	}
	
	/**
	 * The parameter is compared with view ids, so it must be a key, not a position.
	 */
	private void removeByLayout(int index) {
		int size = mLinLayout.getChildCount();
		for (int cIndex = 0; cIndex < size; cIndex++) {
			if (mLinLayout.getChildAt(cIndex).getId() == index) {
				mLinLayout.removeViewAt(cIndex);
				requestLayout();
				break;
			}
		}
	}
	
	/**
	 * Despite the parameter name this takes a key. Entries up to and including it are copied into
	 * a new map, and later ones lose their buttons. For keys A, B, C and index B the map ends as
	 * A, B and C's button is removed. If the key is absent, every entry is kept.
	 */
	public void removeByIndex(int index) {
		if (mMap == null || mMap.size() <= 0)		return;
		boolean isRemove = false;
		Iterator<Integer> iter = mMap.keySet().iterator();
		LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
		while (iter.hasNext() && mMap.size() > 0) {
			Integer in = iter.next();
			// The Integer is unboxed, so values are compared, not references.
			boolean bothEqua = in == index;
			if (isRemove && !bothEqua) {
				removeByLayout(in);
			} else {
				map.put(in, mMap.get(in));
			}
			if (bothEqua)	isRemove = true;
		}
		mMap = map;
	}
	
	/**
	 * Every child is cast to CompoundButton, so the row must hold only buttons made by
	 * addBtn2Layout.
	 */
	protected int select(View view) {
		int index = -1;
		for (int count = 0; count < mLinLayout.getChildCount(); count++) {
			final CompoundButton button = (CompoundButton) mLinLayout
					.getChildAt(count);
			if (view == button) {
				button.setChecked(false);
				index = count;
			} else {
				button.setChecked(false);
			}
		}
		return index;
	}
	
	public void setListener_CompoundChange(
			Listener_CompoundChange changeListener) {
		mChangeListener = changeListener;
	}
	
	/**
	 * 滚动到最右边
	 */
	public void updateScroll() {
		// HorizontalScrollView clamps the x offset to its largest scroll, so passing the inner
		// layout's right edge lands at the end.
		super.scrollTo(mLinLayout.getRight(), getPaddingTop());
	}
}
