/*
 * Draws the normal image, then an optional overlay bitmap, then a fixed recommend-books picture
 * from BitmapMgr over the whole clip area, so that picture sits on top; setOverlayBitmap only
 * stores the bitmap for the next draw.
 */
package com.torbedor.iReader.Recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.BitmapMgr;

public class RecommendImageView_EX extends ImageView 
{
	private Bitmap overlayBitmap;
	public RecommendImageView_EX(Context context) {
		super(context);
	}

	public RecommendImageView_EX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendImageView_EX(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setOverlayBitmap(Bitmap bmp)
	{
		overlayBitmap = bmp;
	}
	
	 protected void onDraw(Canvas canvas) 
	 {
		Rect src;
		// Clip bounds are read before the base image draws and are used for both extra layers.
		Rect clipRect = canvas.getClipBounds();
		super.onDraw(canvas);			
		
		if(overlayBitmap != null)
		{
			int top = 5;
			int bottom = 0;
		
			// The overlay is inset 5 pixels at the top and right, e.g. clip 0,0,100,150 gives
			// 0,5,95,150, and the whole bitmap is scaled into it.
			Rect dst = new Rect(clipRect.left,clipRect.top + top,clipRect.right - 5,clipRect.bottom + bottom);
			src = new Rect(0,0,overlayBitmap.getWidth(),overlayBitmap.getHeight());
			canvas.drawBitmap(overlayBitmap, src, dst,null);
		}
		
		//新书图层
		Bitmap b1 = BitmapMgr.getInstance().getBitmap(R.drawable.recommend_books);
		src = new Rect(0,0,b1.getWidth(),b1.getHeight());
		canvas.drawBitmap(b1, src, clipRect,null);	   
     }	
}
