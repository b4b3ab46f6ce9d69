/*
 * Shared base for the gallery adapters. Subclasses fill mImages and set mSelectPos and
 * mSelectBGId. setSelect then moves the highlight from the old index to the new one. Each
 * GalleryImage draws its own background bitmap as a nine-patch when the bitmap carries a chunk. On
 * top it draws the cover drawable while selected, or a one-pixel stroked border otherwise.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.Config.ConfigMgr;

public abstract class AdapterGalleryBase extends BaseAdapter
{
	protected GalleryImage[ ] mImages;
	
	public int mItemWidth = 0;
	public int mItemHeigth = 0;
	
	/**
	 * -1 means no cover background is loaded on selection.
	 */
	protected int mSelectBGId = -1;
	protected int mSelectPos  = -1;
	
	/**
	 * Clears the old selection's cover and drawable state, then marks the new one. Only an image
	 * drawable that is an AbsDrawAble gets a selection state. pos wraps, so 7 with 5 images selects 2.
	 */
	public void setSelect(int pos)
	{
		if (mSelectPos != -1)
		{
			mImages[mSelectPos].setCover(false);
			
			// 设置为“未选中”
			AbsDrawAble d = mImages[mSelectPos].getDrawable() instanceof AbsDrawAble ? (AbsDrawAble)mImages[mSelectPos].getDrawable() : null;
			if (d != null)
			{
				d.setNoSelected();
			}
		}
		
		mSelectPos = pos % mImages.length;
		
		mImages[mSelectPos].setCover(true);
		
		// 设置为“选中”
		AbsDrawAble d = mImages[mSelectPos].getDrawable() instanceof AbsDrawAble ? (AbsDrawAble)mImages[mSelectPos].getDrawable() : null;
		if (d != null)
		{
			d.setSelected();
		}
	}

	protected class GalleryImage extends ImageView
	{
		private Drawable coverDrawable;
		private Paint mPaint;
		
		private int mBgImgID = -1;

		public GalleryImage(Context context, int BgImgID)
		{
			super(context);
		
			mBgImgID = BgImgID;
			
			mPaint = new Paint();
			mPaint.setColor(this.getResources().getColor(R.color.gallery_item_stoken));//边框线颜色
		    mPaint.setStyle(Paint.Style.STROKE);
		}

		/**
		 * The cover is loaded only once per selection. It is looked up first through the theme for
		 * the current reader skin and then as a plain resource. Deselecting drops it, so the next
		 * selection reloads it under whatever skin is current.
		 */
		public void setCover(boolean iscover)
		{
			if (iscover)
			{
				if (coverDrawable == null && mSelectBGId != -1)
				{
					coverDrawable = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin,
							mSelectBGId);
					if(coverDrawable == null)
						coverDrawable = getResources().getDrawable(mSelectBGId);
				}
			}
			else
			{
				coverDrawable = null;
			}
			
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{

			super.onDraw(canvas);
			
			// The background bitmap is fetched from BitmapMgr on every draw and stretched to the
			// clip bounds.
			if (mBgImgID != -1)
			{
				// 加载背景 配置：(name.9.png)
				Bitmap bmp = BitmapMgr.getInstance().getBitmap(mBgImgID, null);
				byte[] chunk = bmp.getNinePatchChunk();
				Drawable d = null;
				if (chunk != null)
				{
					d = new NinePatchDrawable(bmp, chunk, new Rect(), "XML 9-patch");
				}
				else
				{
					d = new BitmapDrawable(bmp);
				}
				if (d != null)
				{
					d.setBounds(canvas.getClipBounds());
					d.draw(canvas); // 绘制背景
				}
			}
			
			if (coverDrawable != null)
			{
				coverDrawable.setBounds(canvas.getClipBounds());
				coverDrawable.draw(canvas);
			}
			else
			{
			    // 画一个四边形
				Rect rect = canvas.getClipBounds();
				// Pulls the right and bottom edges in by one pixel so the stroke stays inside the
				// clip. For example, a 0..120 clip draws its edge at 119.
				rect.right  --;
				rect.bottom --;
				canvas.drawRect(rect, mPaint);
			}
		}

	}
}
