/*
 * A Gallery adapter that builds every item view up front, one FrameLayout per string. Each
 * FrameLayout holds a GalleryImage that draws the string with Drawable_Font. A background image id
 * is picked for each item from its position in the list. Each constructor uses its own scheme: one
 * uses left, middle and right ids, the other uses only left and right. getView wraps any position
 * onto the prebuilt views and ignores convertView, so the same view objects are always returned.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class AdapterGallery extends AdapterGalleryBase
{
	private List<String> mItems;
	private FrameLayout[] mViews;
	
	private int mLeftImgID = -1;
	private int mMidImgID = -1;
	private int mRightImgID = -1;
	
	/**
	 * mItems refers to the caller's list, so a non-empty addItem is appended to that list itself.
	 * mSelectBGId is -1, so selecting an item never loads a cover background.
	 */
	public AdapterGallery(Context ctx, List<String> items, int defposition, int LeftImgID, int MidImgID, int RightImgID, String addItem)
	{
		mLeftImgID  = LeftImgID;
		mRightImgID = RightImgID;
		mMidImgID = MidImgID;
		mItems = items;
		if (addItem != null && !addItem.equals(""))
		{
			mItems.add(addItem);
		}
		mSelectPos  = defposition;
		mSelectBGId = -1;
		preperViews(ctx);
	}
	
	public AdapterGallery(Context ctx, List<String> items, int defposition, int LeftImgID, int RightImgID, String addItem)
	{
		mLeftImgID  = LeftImgID;
		mRightImgID = RightImgID;
		mItems = items;
		if (addItem != null && !addItem.equals(""))
		{
			mItems.add(addItem);
		}
		mSelectPos  = defposition;
		mSelectBGId = -1;
		preperViewt(ctx);
	}

	@Override
	public int getCount()
	{
		return mItems == null ? 0 :mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Wraps positions for endless scrolling. For example, with 3 items, position 7 gives 7 % 3
		// = 1.
		position %= mImages.length;
		return mViews[position];
	}

	/**
	 * Two-image scheme: the last item gets the right image and all others get the left one. For
	 * example, 3 items give left, left, right, and a single item gets right.
	 */
	private void preperViewt(Context ctx)
	{
		int count = mItems.size();
		mImages = new GalleryImage[count];
		mViews  = new FrameLayout[count];
		
		for (int i = 0; i < count; i ++)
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
			// A fixed 120x40 dp box. Its pixel width is given to Drawable_Font so that long names
			// get cut to fit.
			FrameLayout.LayoutParams imageLP = new FrameLayout.LayoutParams(
					Util.dipToPixel(ctx, 120),
					Util.dipToPixel(ctx, 40));
			mImages[i].setImageDrawable(new Drawable_Font(mItems.get(i), R.color.box__color__content_s, imageLP.width));
			mImages[i].setScaleType(ImageView.ScaleType.CENTER);
			imageLP.gravity = Gravity.CENTER;
			mViews[i].addView(mImages[i], imageLP);
		}
	}
	
	/**
	 * Three-image scheme: first is left, last is right, and the rest are middle. For example, 4
	 * items give left, mid, mid, right. Exactly two items both get the middle image.
	 */
	private void preperViews(Context ctx)
	{
		int count = mItems.size();
		mImages = new GalleryImage[count];
		mViews  = new FrameLayout[count];
		
		for (int i = 0; i < count; i ++)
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
			FrameLayout.LayoutParams imageLP = new FrameLayout.LayoutParams(
					Util.dipToPixel(ctx, 120),
					Util.dipToPixel(ctx, 40));
			mImages[i].setImageDrawable(new Drawable_Font(mItems.get(i), R.color.box__color__content_s, imageLP.width));
			mImages[i].setScaleType(ImageView.ScaleType.CENTER);
			imageLP.gravity = Gravity.CENTER;
			mViews[i].addView(mImages[i], imageLP);
		}
	}
}
