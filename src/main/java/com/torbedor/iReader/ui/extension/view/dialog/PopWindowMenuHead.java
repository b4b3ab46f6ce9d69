/*
 * Extends the menu popup with a head view above the GroupCompLayout, placed by showWindow.
 * onCreate turns off the window animation, pushes the head down by MenuID.MENU_HEAD_HEI, and
 * starts push-up animations on both head and group. A touch-down in the gap between the head and
 * the bottom group dismisses the menu.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupCompLayout;
import com.torbedor.iReader.ui.extension.view.dialog.item.MenuID;
import com.torbedor.iReader.ui.extension.view.listener.Listener_GroupItemClick;

/***
 * 带头部的菜单
 */
public class PopWindowMenuHead extends PopWindowMenu
{
	protected View		mHeadLayout;

	public PopWindowMenuHead(View contentView, int width, int height,
			boolean focusable)
	{
		super(contentView, width, height, focusable);
	}

	public PopWindowMenuHead(View contentView, int width, int height)
	{
		super(contentView, width, height);
	}

	public PopWindowMenuHead(View contentView)
	{
		super(contentView);
	}

	public PopWindowMenuHead(View contentView, int[] itemImagesResId,
			int[] itemTextsId, Listener_GroupItemClick listener)
	{
		// The parent's three-argument constructor does not run onCreate, so the arrays are stored
		// first and onCreate runs just once, here.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mItemImagesId = itemImagesResId;
		this.mItemsId = itemTextsId;
		this.mGroupItemClickListener = listener;
		onCreate(contentView);
	}

	public PopWindowMenuHead(View contentView, int[] itemImagesResId,
			int[] itemTextsId, int[] itemTextsName,
			Listener_GroupItemClick listener)
	{
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mItemImagesId = itemImagesResId;
		this.mItemsId = itemTextsId;
		this.mItemNamesID = itemTextsName;
		this.mGroupItemClickListener = listener;
		onCreate(contentView);
	}

	@Override
	public void onCreate(View contentView)
	{
		if (contentView != null)
		{
			// The animation style is disabled because showHead plays its own view animations.
			setAnimationStyle(-1);
			mGroupCompLayout = (GroupCompLayout) contentView
					.findViewById(R.id.menu_buttom_id);
			mHeadLayout = contentView.findViewById(R.id.default_menu_head_ID);
			mGroupCompLayout.setShowItem(mItemImagesId, mItemsId, mItemNamesID);
			mGroupCompLayout
					.setGroupItemClickListener(mGroupItemClickListener);
			// The cast needs the head's parent in the layout to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadLayout
					.getLayoutParams();
			params.topMargin = MenuID.MENU_HEAD_HEI;
			mHeadLayout.setLayoutParams(params);
			showHead();
		}
	}

	private void showHead()
	{

		if (mHeadLayout != null)
		{
			mHeadLayout.setVisibility(View.VISIBLE);
			mHeadLayout.setAnimation(AnimationUtils.loadAnimation(
					mHeadLayout.getContext(), R.anim.menu_push_up_head_in));
			mGroupCompLayout.setAnimation(AnimationUtils.loadAnimation(
					mHeadLayout.getContext(), R.anim.menu_push_up_in));
		}

	}

	@Override
	public void dismissWindow(View v, MotionEvent event)
	{
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			float y = event.getY();
			int top = mHeadLayout.getHeight();
			// Example: viewHeight 800, head height 100 and group height 200 give a dismiss band of
			// y between 100 and 600.
			int bottom = viewHeight() - mGroupCompLayout.getHeight();
			if (y > top && y < bottom)
			{
				dismiss();
			}
		}
	}

	@Override
	public void showWindow(View parentLayout)
	{
		if (parentLayout != null)
		{
			// super resolves to PopWindowMenu.showAtLocation, so the MEIZU check applies there
			// along with that method's own handling of gravity.
			super.showAtLocation(parentLayout, Gravity.TOP, 0, 0);
		}
	}

	public View getHeadLayout()
	{
		return mHeadLayout;
	}
}
