/*
 * A Gallery adapter over a map of Config_Read_Summary entries, building one view per entry in the
 * map's iteration order. Each image shows the entry's thumbnail when BitmapMgr returns one.
 * Otherwise it shows a drawable built from the entry's config file, chosen by the style type: 1
 * theme, 2 style, 3 layout. The default position wraps modulo the map size, and that entry gets
 * its cover while the views are built. getItem recovers an entry by its index in the key set. That
 * matches the build order only while the map stays unchanged.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.Config.Config_Read_Layout;
import com.torbedor.iReader.read.Config.Config_Read_Style;
import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

public class AdapterGalleryStyle extends AdapterGalleryBase
{
	private Map<String, Config_Read_Summary> mMap;
	
	private FrameLayout[] mViews;
	
	private int mStyleType;

	private int mLeftImgID = -1;
	private int mMidImgID = -1;
	private int mRightImgID = -1;
	
	/**
	 * @param selectBGId : 选中时的，背景资源ID
	 */
	public AdapterGalleryStyle(Context ctx, Map<String, Config_Read_Summary> map, int defposition, int selectBGId, int styleType)
	{
		mMap = map;
		mSelectBGId  = selectBGId;
		mSelectPos = defposition % map.size();
		mStyleType = styleType;
		preperViews(ctx);
	}
	
	/**
	 * itemWidth and itemHeigth are in dp, and 0 selects the 60 or 50 dp default.
	 */
	public AdapterGalleryStyle(Context ctx, Map<String, Config_Read_Summary> map, int defposition, int selectBGId, int styleType, int itemWidth, int itemHeigth)
	{
		mItemHeigth = itemHeigth;
		mItemWidth = itemWidth;
		mMap = map;
		mSelectBGId  = selectBGId;
		mSelectPos = defposition % map.size();
		mStyleType = styleType;
		preperViews(ctx);
	}
	
	/**
	 * Uses the two-image background scheme: left for every entry except the last, which gets
	 * right.
	 */
	public AdapterGalleryStyle(Context ctx, Map<String, Config_Read_Summary> map, int defposition, int selectBGId, int styleType, int itemWidth, int itemHeigth, int LeftImgID, int RightImgID)
	{
		mItemHeigth = itemHeigth;
		mItemWidth = itemWidth;
		mLeftImgID = LeftImgID;
		mRightImgID = RightImgID;
		mMap = map;
		mSelectBGId  = selectBGId;
		mSelectPos = defposition % map.size();
		mStyleType = styleType;
		preperViewt(ctx);
	}

	public AdapterGalleryStyle(Context ctx, Map<String, Config_Read_Summary> map, int defposition, int selectBGId,int styleType, int itemWidth, int itemHeigth, int LeftImgID, int MidImgID, int RightImgID)
	{
		mItemHeigth = itemHeigth;
		mItemWidth = itemWidth;
		mLeftImgID = LeftImgID;
		mRightImgID = RightImgID;
		mMidImgID = MidImgID;
		mMap = map;
		mSelectBGId  = selectBGId;
		mSelectPos = defposition % map.size();
		mStyleType = styleType;
		preperViews(ctx);
	}

	@Override
	public int getCount()
	{
		return mMap.size();
	}

	@Override
	public Object getItem(int position)
	{
		long id = getItemId(position);
		// For example, with 3 entries, position 7 gives id 1 and returns the second key's summary.
		return mMap.get(mMap.keySet().toArray()[(int) id]);
	}

	@Override
	public long getItemId(int position)
	{
		return position % getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		position %= mImages.length;
		return mViews[position];
	}

	/**
	 * Same left/right assignment as AdapterGallery's two-image scheme, but the index i is counted
	 * manually over the map values.
	 */
	private void preperViewt(Context ctx)
	{
		int count = mMap.size();
		mImages = new GalleryImage[count];
		mViews  = new FrameLayout[count];

		int i = 0;
		for (Config_Read_Summary summary : mMap.values())
		{
			mViews[i] = new FrameLayout(ctx);
			mViews[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			
			if (count == 1)// 仅有一个
			{
				mImages[i] = new GalleryImage(ctx, mRightImgID);
			}
			else if (count > 1)
			{
				if (i == count - 1)
				{
					mImages[i] = new GalleryImage(ctx, mRightImgID);
				}
				else
				{
					mImages[i] = new GalleryImage(ctx, mLeftImgID);
				}
			}
			else
			{
				mImages[i] = new GalleryImage(ctx, mRightImgID);
			}
			
			initView(ctx, summary, i);
			
			i ++ ;
		}
	}
	
	
	/**
	 * First entry left, last entry right, others middle. One or two entries all get the middle
	 * image.
	 */
	private void preperViews(Context ctx)
	{
		int count = mMap.size();
		mImages = new GalleryImage[count];
		mViews  = new FrameLayout[count];

		int i = 0;
		for (Config_Read_Summary summary : mMap.values())
		{
			mViews[i] = new FrameLayout(ctx);
			mViews[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			
			if (count == 1)// 仅有一个
			{
				mImages[i] = new GalleryImage(ctx, mMidImgID);
			}
			else if (count > 2)
			{
				if (i == 0)
				{
					mImages[i] = new GalleryImage(ctx, mLeftImgID);
				}
				else if (i == count - 1)
				{
					mImages[i] = new GalleryImage(ctx, mRightImgID);
				}
				else
				{
					mImages[i] = new GalleryImage(ctx, mMidImgID);
				}
			}
			else
			{
				mImages[i] = new GalleryImage(ctx, mMidImgID);
			}
			
			initView(ctx, summary, i);
			
			i ++ ;
		}
	}
	
	/**
	 * Builds image i and adds it to view i. This has to run after mImages[i] is created.
	 */
	private void initView(Context ctx, Config_Read_Summary summary, int i)
	{
		Bitmap bt = BitmapMgr.getInstance().getBitmap(summary.thumb, null);
		
		// Converts the dp size to pixels. The pixel width also tells the text drawables where to
		// truncate.
		FrameLayout.LayoutParams imageLP = new FrameLayout.LayoutParams(Util.dipToPixel(ctx, mItemWidth == 0?60:mItemWidth), Util.dipToPixel(ctx, mItemHeigth == 0? 50:mItemHeigth));
		if(bt == null)
		{
			Drawable d = null;

			// For type 2 or 3, clearing mSelectBGId turns off cover backgrounds for the whole
			// adapter from then on, including the setCover call below. Any other type leaves d
			// null, so the image shows no drawable.
			switch (mStyleType)
			{
			case 1:
				Config_Read_Theme theme = Config_Read_Theme.load(summary.file);
				d = new Drawable_Theme(theme, imageLP.width);
				break;
			case 2:
				Config_Read_Style style = Config_Read_Style.load(summary.file);
				d = new Drawable_Style(style.mStyleName, R.color.box__color__content_s, imageLP.width);
				mSelectBGId = -1;
				break;
			case 3:
				Config_Read_Layout layout = Config_Read_Layout.load(summary.file, 0);
				d = new Drawable_Style(layout.mLayoutName, R.color.box__color__content_s, imageLP.width);
				mSelectBGId = -1;
				break;
			}
			mImages[i].setImageDrawable(d);
		}
		else
		{
			mImages[i].setImageBitmap(bt);

		}
		mImages[i].setScaleType(ImageView.ScaleType.CENTER);
		imageLP.gravity = Gravity.CENTER;
		
		// Marks the initial selection as the views are built, because setSelect has not run yet.
		if (mSelectPos == i)
		{
			mImages[i].setCover(true);
		}
		mViews[i].addView(mImages[i], imageLP);
	}
	
	
}
