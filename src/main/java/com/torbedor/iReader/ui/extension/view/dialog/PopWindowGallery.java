/*
 * Shows a popup with three GroupGallery strips, one each for reading theme, typesetting and
 * layout. onCreate only finds the strips and sets their titles and spacing; each init*Gallery call
 * then fills one strip with an AdapterGalleryStyle built from a map of Config_Read_Summary. A
 * click marks the item in that strip's adapter and then forwards to the one shared
 * ListenerGalleryItemClick with a tag: 1 for theme, 2 for typesetting, 3 for layout. The
 * setDefault* methods read those adapters, so they must run after the matching init call. A touch
 * judged outside by isTouchOut closes the window.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.ui.extension.view.GroupGallery;
import com.torbedor.iReader.ui.extension.view.dialog.item.AdapterGalleryBase;
import com.torbedor.iReader.ui.extension.view.dialog.item.AdapterGalleryStyle;
import com.torbedor.iReader.ui.extension.view.listener.ListenerGalleryItemClick;

import java.util.Map;

/****
 * 
 * @作用:弹出pop界面
 */
public class PopWindowGallery extends PopWindowBase
{

	private GroupGallery						mThemeGallery;
	private GroupGallery						mTypesettingGallery;
	private GroupGallery						mLayoutGallery;

	private AdapterGalleryBase					mAdapterTheme;
	private AdapterGalleryBase					mAdapterType;
	private AdapterGalleryBase					mAdapterLayout;
	private ListenerGalleryItemClick			mThemeGalleryItemClick;
	
	private static final String STYLE_LAYOUT_OTHER = "iReader_layout_style";

	public PopWindowGallery(View contentView)
	{
		super(contentView);
		onCreate(contentView);
	}

	public PopWindowGallery(View contentView, int w, int h)
	{
		super(contentView, w, h);
		onCreate(contentView);
	}

	public PopWindowGallery(View contentView, int w, int h, boolean focusable)
	{
		super(contentView, w, h, focusable);
		onCreate(contentView);

	}

	/**
	 * Fills the width and wraps the height, like the other constructors, and then runs onCreate.
	 */
	public PopWindowGallery(View contentView, AdapterGalleryBase mAdapterTheme)
	{
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		onCreate(contentView);

	}

	/**
	 * The content view must contain all three gallery ids or the following calls fail. Only the
	 * theme strip gets a spacing of 10; the other two get 0.
	 */
	@Override
	public void onCreate(View contentView)
	{
		mThemeGallery = (GroupGallery) contentView.findViewById(R.id.style_gallery_Id);
		mTypesettingGallery = (GroupGallery)contentView.findViewById(R.id.style_setting_pb);
		mLayoutGallery = (GroupGallery)contentView.findViewById(R.id.style_setting_layout);
		mThemeGallery.setTitle(R.string.read_style_select);
		mTypesettingGallery.setTitle(R.string.read_style_type_title);
		mLayoutGallery.setTitle(R.string.read_style_layout_title);
		mThemeGallery.setSpaceWid(10);
		mTypesettingGallery.setSpaceWid(0);
		mLayoutGallery.setSpaceWid(0);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void dismissWindow(View v, MotionEvent event)
	{
		// Acts only on ACTION_DOWN while showing, and passes just the y coordinate to isTouchOut
		// to decide whether to dismiss.
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (isTouchOut((int) event.getY()))
			{
				dismiss();
			}
		}
	}
	
	/**
	 * Builds the typesetting adapter with tag 2, the select drawable, and left and right
	 * page-button drawables. It then wires the click and long-click handlers to the shared
	 * listener.
	 */
	public void initTypeGallery(Context context, Map<String,Config_Read_Summary> map)
	{
		
		mAdapterType = new AdapterGalleryStyle(context,map, 0,
				R.drawable.style_select, 2,80,40,R.drawable.page_button_left,R.drawable.page_button_right);
		mTypesettingGallery.setAdapter(mAdapterType);
		mTypesettingGallery.setOnItemListener(new AdapterView.OnItemClickListener()
										     {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id)
				{
					// The selection is updated before the listener is told, so the listener sees
					// the adapter already pointing at the new item.
					mAdapterType.setSelect(position);
					if (mThemeGalleryItemClick != null)
					{
						mThemeGalleryItemClick.onItemClick(parent, view, position, id,
								2, mAdapterType);
					}
				}
									}, new AdapterView.OnItemLongClickListener()
									      {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id)
						{
							
							if (mThemeGalleryItemClick != null)
							{
								mThemeGalleryItemClick.onItemLongClick(parent, view, position,
										id, 2, mAdapterType);
							}
							// Returning true consumes the long press, whether or not a listener is
							// set.
							return true;
						}
									      });
		mTypesettingGallery.pointToPosition();

	}
	
	public void initLayoutGallery(Context context, Map<String,Config_Read_Summary> map)
	{
		// Same setup as the typesetting strip, but with tag 3 so the listener can tell layout
		// picks apart.
		mAdapterLayout = new AdapterGalleryStyle(context,map, 0,
				R.drawable.style_select, 3,80,40,R.drawable.page_button_left,R.drawable.page_button_right);
		
		mLayoutGallery.setAdapter(mAdapterLayout);
		mLayoutGallery.setOnItemListener(new AdapterView.OnItemClickListener()
										     {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id)
				{
					mAdapterLayout.setSelect(position);
					if (mThemeGalleryItemClick != null)
					{
						mThemeGalleryItemClick.onItemClick(parent, view, position, id,
								3, mAdapterLayout);
					}
				}
									}, new AdapterView.OnItemLongClickListener()
									      {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id)
						{
							
							if (mThemeGalleryItemClick != null)
							{
								mThemeGalleryItemClick.onItemLongClick(parent, view, position,
										id, 3, mAdapterLayout);
							}
							return true;
						}
									      });
		mLayoutGallery.pointToPosition();

	}
	
	
	public void initThemeGallery(Context context, Map<String,Config_Read_Summary> map)
	{
		// The theme adapter uses the shorter constructor, with tag 1 and no size or page-button
		// arguments.
		mAdapterTheme = new AdapterGalleryStyle(context,map, 0,
				R.drawable.style_select, 1);
		mThemeGallery.setAdapter(mAdapterTheme);
		mThemeGallery.setOnItemListener(new AdapterView.OnItemClickListener()
										     {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id)
				{
					mAdapterTheme.setSelect(position);
					if (mThemeGalleryItemClick != null)
					{
						mThemeGalleryItemClick.onItemClick(parent, view, position, id,
								1, mAdapterTheme);
					}
				}
									}, new AdapterView.OnItemLongClickListener()
									      {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id)
						{
							
							if (mThemeGalleryItemClick != null)
							{
								mThemeGalleryItemClick.onItemLongClick(parent, view, position,
										id, 1, mAdapterTheme);
							}
							return true;
						}
									      });

	}

	/**
	 * One listener serves all three strips; the tag passed with each call tells them apart.
	 */
	public void setListenerGalleryItemClick(ListenerGalleryItemClick mThemeGalleryItemClick)
	{

		this.mThemeGalleryItemClick = mThemeGalleryItemClick;
	}

	@Override
	public void setTheme()
	{

	}
	
	/**
	 * mAdapterTheme is null until initThemeGallery runs, and currTheme must not be null. Every
	 * item whose file equals currTheme is selected in turn, so the last match wins. If nothing
	 * matches, the current selection stays as it is.
	 */
	public void setDefaultTheme(String currTheme)
	{
		int count = mAdapterTheme.getCount();
		Config_Read_Summary sunmmary;
		for(int i=0; i<count; i++)
		{
			sunmmary = (Config_Read_Summary) mAdapterTheme.getItem(i);
			if(currTheme.equals(sunmmary.file))
			{
				mThemeGallery.setSelection(i);
				mAdapterTheme.setSelect(i);
			}
		}
	}
	
	/**
	 * Needs initTypeGallery first. It matches type against each summary's file, and the last equal
	 * entry ends up selected.
	 */
	public void setDefaultType(String type)
	{
		int count = mAdapterType.getCount();
		Config_Read_Summary sunmmary;
		for(int i=0; i<count;i++)
		{
			sunmmary = (Config_Read_Summary) mAdapterType.getItem(i);
			if(type.equals(sunmmary.file))
			{
				mTypesettingGallery.setSelection(i);
				mAdapterType.setSelect(i);
			}
		}
	}
	
	/**
	 * Needs initLayoutGallery first. It matches layout against each summary's file, and the last
	 * equal entry ends up selected.
	 */
	public void setDefaultLayout(String layout)
	{
		int count = mAdapterLayout.getCount();
		Config_Read_Summary sunmmary;
		for(int i=0; i<count; i++)
		{
			sunmmary = (Config_Read_Summary) mAdapterLayout.getItem(i);
			if(layout.equals(sunmmary.file))
			{
				mLayoutGallery.setSelection(i);
				mAdapterLayout.setSelect(i);
			}
		}
	}
}
