/*
 * Lays out views made by a BaseAdapter in a row and reports taps on them to a
 * UIShare.OnItemClickListener. setAdapter builds every item view up front. Each click handler
 * reads the listener field only at click time, so setListener works before or after setAdapter.
 * After the normal LinearLayout pass, onLayout spreads the children out when the last one falls
 * short of the parent's width.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class AdapterLinearLayout extends LinearLayout {
	public UIShare.OnItemClickListener listener;
	public AdapterLinearLayout(Context context) {
		super(context);
	}
	public AdapterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	public AdapterLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(final BaseAdapter adapter) {
		// Old item views are removed first, so a null adapter leaves the layout empty.
		removeAllViews();
		if(adapter == null)
			return;
		
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {			
			// No convertView is passed, so a new view is built for every item on each call.
			final View child =adapter.getView(i, null, null);
			final int position = i;
			child.setOnClickListener(
				new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						if (null != listener){
							listener.onItemClick(child,position);
						}
					}
				}
			); 
			addView(child, i);
		}
	}

	// 子项未铺满父容器宽度时，将子项等间距分布，最后一项靠右
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() > 0) {
			View lastView = getChildAt(getChildCount() - 1);
			View parent = (View) getParent();
			if (parent != null) {
				if (lastView.getRight() < parent.getMeasuredWidth() - getPaddingRight()) {
					for (int i = 0; i < getChildCount(); i++) {
						View view = getChildAt(i);
						// The gap is the inner width minus n children of this child's width,
						// shared over n-1 gaps. For an inner width of 300 and three 60-wide
						// children, (300-180)/2 = 60, so lefts fall at padding and padding+120,
						// and the last child is right-aligned.
						int splitWidth = getChildCount() > 1 ? (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - view.getMeasuredWidth() * 2 - (getChildCount() - 2) * view.getMeasuredWidth()) / (getChildCount() - 1) : 0;
						int left = 0;
						int right = 0;
						if (i == getChildCount() - 1) {
							right = getMeasuredWidth() - getPaddingRight();
							left = right - view.getMeasuredWidth();

						} else {
							left =  getPaddingLeft() +splitWidth*i + ( view.getMeasuredWidth()  )*i;

							right = left + view.getMeasuredWidth();
						}

						view.layout(left, view.getTop(), right, view.getBottom());
					}
				}
			}
		}
	}
	
	public void setListener(UIShare.OnItemClickListener listener) {
		this.listener = listener;
	}
}
