/*
 * Shows a menu popup whose GroupCompLayout is filled from arrays of icon, item and name resource
 * ids, with clicks routed to a Listener_GroupItemClick. Only the constructors that take arrays
 * call onCreate. The others leave mGroupCompLayout null, so the update and clickEnable methods
 * depend on onCreate having run. Every show path first asks dispathMeiZu and stays hidden when it
 * returns true. A touch-down judged outside by isTouchOut dismisses the menu.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.extension.view.GroupCompLayout;
import com.torbedor.iReader.ui.extension.view.listener.Listener_GroupItemClick;

import java.util.Map;

/**
 * 普通菜单
 */
public class PopWindowMenu extends PopWindowBase
{

	protected int[]					mItemImagesId;
	protected int[]					mItemsId;
	protected int[]					mItemNamesID;
	protected GroupCompLayout	mGroupCompLayout;
	protected Listener_GroupItemClick mGroupItemClickListener;

	public PopWindowMenu(View contentView, int width, int height,
			boolean focusable)
	{
		super(contentView, width, height, focusable);
	}

	public PopWindowMenu(View contentView, int width, int height)
	{
		super(contentView, width, height);
	}

	public PopWindowMenu(View contentView)
	{
		super(contentView);
	}

	public PopWindowMenu(View contentView, int[] itemImagesResId,
			int[] itemTextsId, Listener_GroupItemClick listener)
	{
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mItemImagesId = itemImagesResId;
		this.mItemsId = itemTextsId;
		this.mGroupItemClickListener = listener;
		onCreate(contentView);
	}

	public PopWindowMenu(View contentView, int[] itemImagesResId,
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
		// With a null content view nothing is set up, and mGroupCompLayout stays null.
		if (contentView != null)
		{
			mGroupCompLayout = (GroupCompLayout) contentView
					.findViewById(R.id.menu_buttom_id);
			// mItemNamesID is still null when the four-argument constructor is used.
			mGroupCompLayout.setShowItem(mItemImagesId, mItemsId, mItemNamesID);
			mGroupCompLayout
					.setGroupItemClickListener(mGroupItemClickListener);
		}
	}

	public void updateItemID(int pos, int itemID, int itemImageId)
	{
		mGroupCompLayout.updateItemID(pos, itemID, itemImageId);
	}

	public void updateItemID(int pos, int imageID)
	{
		mGroupCompLayout.updateItemID(pos, imageID);
	}

	public void clickEnable(int pos)
	{
		mGroupCompLayout.clickEnable(pos);
	}

	@Override
	public void dismissWindow(View v, MotionEvent event)
	{
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN && isTouchOut((int) event.getY()))
		{
			dismiss();
		}
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void showWindow(View parentLayout)
	{
		if (!dispathMeiZu())
		{
			super.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void showAtLocation(View parentLayout, int gravity, int x, int y)
	{
		if (!dispathMeiZu())
		{
			// The gravity argument is ignored: the menu always goes bottom-center, and only x and
			// y are honoured.
			super.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
		}
	}

	@Override
	public void showAsDropDown(View anchor)
	{
		if (!dispathMeiZu())
		{
			super.showAsDropDown(anchor);
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xOff, int yOff)
	{
		if (!dispathMeiZu())
		{
			super.showAsDropDown(anchor, xOff, yOff);
		}
	}

	public int[] getItemImagesId()
	{
		return mItemImagesId;
	}

	/**
	 * Only replaces the field. Items already shown by onCreate are not rebuilt.
	 */
	public void setItemImagesId(int[] mItemImagesId)
	{
		this.mItemImagesId = mItemImagesId;
	}

	public int[] getItemsId()
	{
		return mItemsId;
	}

	public void setItemsId(int[] mItemsId)
	{
		this.mItemsId = mItemsId;
	}

	public Listener_GroupItemClick getGroupItemClickListener()
	{
		return mGroupItemClickListener;
	}

	public void setGroupItemClickListener(
			Listener_GroupItemClick mGroupItemClickListener)
	{
		this.mGroupItemClickListener = mGroupItemClickListener;
	}



	@Override
	public void setTheme()
	{
	}
	
	/**
	 * 魅族设备上，若当前调用栈来自 updateLed，则不显示菜单
	 */
	private boolean dispathMeiZu()
	{
		try
		{
			// The check is a case-sensitive substring test on the model string, for example "MEIZU
			// M9".
			String device = Device.getModelNumber();
			if (device.indexOf("MEIZU") >= 0)
			{
				// Takes a snapshot of every thread's stack, then reads the current thread's frames
				// and compares method names in lowercase.
				Map<Thread, StackTraceElement[]> ste = Thread.getAllStackTraces();
				
				if (ste.containsKey(Thread.currentThread()))
				{
					StackTraceElement[] stes = ste.get(Thread.currentThread());
					for (StackTraceElement elements : stes)
					{
						if (elements.getMethodName().toLowerCase().contains("updateled"))
						{
							return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a null model string, falls through to false, so the menu is
			// shown.
			e.printStackTrace();
		}
		return false;
	}
	
	

}
