/*
 * Paints a bookshelf background behind the list rows, each band built from a left, a middle and a
 * right bitmap laid side by side. The three resource ids come from bookShelfList style attributes,
 * and loadBitmaps fetches them from ThemeManager with BitmapMgr as fallback. onLayout stretches
 * the middle picture to fill the width between the other two. onDraw paints a band at each child's
 * top, with MsgItemView rows handled apart, then bands on down to the bottom of the view.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.bookshelf.msg.MsgItemView;

public class View_BookShelfList extends ListView {
	
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap middleBitmap;
	private int leftResId;
	private int rightResId;
	private int middleResId;

	//上次绘制背景的位置
	private int lastDrawPos = -1;
	
	public View_BookShelfList(Context context) {
		super(context);
		// This constructor reads no attributes, so no bitmaps load and onDraw paints no bands.
		super.setDivider(null);
		super.setDividerHeight(0);
	}

	public View_BookShelfList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs, defStyle);
	}

	/**
	 * Draws the three bitmaps at natural size from x = 0; e.g. widths 20, 440 and 20 put them at x
	 * 0, 20 and 460.
	 */
	private final void drawBackground(int y,Canvas canvas)
	{
		if(lastDrawPos != y)
		{
			int left = 0;			
			canvas.drawBitmap(leftBitmap,left,y,null);
			left += leftBitmap.getWidth();
			canvas.drawBitmap(middleBitmap,left,y,null);
			left += middleBitmap.getWidth();
			canvas.drawBitmap(rightBitmap,left,y,null);
			lastDrawPos = y;
		}
	}
	public View_BookShelfList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs, 0);
	}


	@SuppressWarnings("deprecation")
	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		super.setDivider(null);
		super.setDividerHeight(0);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.bookShelfList, defStyle, 0);
		// Indices 2, 3 and 4 hold the left, middle and right ids; an absent attribute gives 0.
		leftResId = typedArray.getResourceId(2, 0);
		middleResId = typedArray.getResourceId(3, 0);
		rightResId = typedArray.getResourceId(4, 0);
		loadBitmaps(false);
		typedArray.recycle();
		
		if(null != leftBitmap && null != rightBitmap){
			// 内容控件填充时，左右与背景对齐
			setPadding(leftBitmap.getWidth(), getPaddingTop(),
					rightBitmap.getWidth(), getPaddingBottom());
		}
	}
	
	public final int getLeftBitmapHeight()
	{
		return leftBitmap == null ? 0 : leftBitmap.getHeight();
	}

	/**
	 * 加载背景图片
	 * @param reset 为true时重新加载全部图片
	 */
	public final void loadBitmaps(boolean reset)
	{
		if(reset){
			middleBitmap = ThemeManager.getInstance().getBitmap(middleResId);
			leftBitmap = ThemeManager.getInstance().getBitmap(leftResId);
			rightBitmap = ThemeManager.getInstance().getBitmap(rightResId);
		}else{
			if(null == middleBitmap){
				middleBitmap = ThemeManager.getInstance().getBitmap(middleResId);
			}
			if(null == leftBitmap){
				leftBitmap = ThemeManager.getInstance().getBitmap(leftResId);
			}
			if(null == rightBitmap){
				rightBitmap = ThemeManager.getInstance().getBitmap(rightResId);
			}
		}
		// If any one is still missing, all three are replaced from BitmapMgr, even those the theme
		// supplied.
		if (null == middleBitmap || null == rightBitmap || null == leftBitmap) {
			middleBitmap = BitmapMgr.getInstance().getBitmap(middleResId);
			rightBitmap = BitmapMgr.getInstance().getBitmap(rightResId);
			leftBitmap = BitmapMgr.getInstance().getBitmap(leftResId);
		}
	}

	public final int getLeftBitmapWidth()
	{
		return leftBitmap != null ? leftBitmap.getWidth() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
			// Without the three pictures (none named, as with the one-argument constructor) the
			// rows are drawn without a shelf background.
			if (null == leftBitmap || null == middleBitmap || null == rightBitmap) {
				super.onDraw(canvas);
				return;
			}
			// Reset each pass so the first band is painted even if the last pass ended at the same
			// y.
			lastDrawPos = -1;
			Rect src;
			int children = getChildCount();
			View child = null;
			
			int t = 0;
			int childHeight = 0;
			int height = getHeight();
			
				for (int i = 0; i < children; i++) 
				{
					child = getChildAt(i);
					t = child.getTop();
					if (child instanceof MsgItemView) 
					{
						src = new Rect();
						src.right = middleBitmap.getWidth();
						// A MsgItemView's band is the bitmap height plus the child's height, e.g.
						// 120 plus 60 at top 300 spans 300 to 480, with the side pictures
						// stretched to match.
						src.bottom = middleBitmap.getHeight()
								+ child.getHeight();

						if (lastDrawPos != t) {
							// 中间
							src.top += t;
							src.bottom += t;
							Rect dst = new Rect();
							dst.left = 0;
							dst.top = t;
							dst.right = leftBitmap.getWidth();
							dst.bottom = src.bottom;
							canvas.drawBitmap(leftBitmap, null, dst, null);

							int left = leftBitmap.getWidth();
							src.left += left;
							src.right += left;
							canvas.drawBitmap(this.middleBitmap, null, src, null);

							// 右边
							left += (src.right - src.left);
							dst = new Rect();
							dst.left = left;
							dst.top = t;
							dst.right = left + this.rightBitmap.getWidth();
							dst.bottom = src.bottom;
							canvas.drawBitmap(this.rightBitmap, null, dst, null);
							lastDrawPos = t;
						}

						// Skips the following child, so no separate band is drawn at its top.
						i++;
					} 
					else 
					{
						drawBackground(t, canvas);
					}
				}

				childHeight = this.leftBitmap.getHeight();

				// t moves to the last child's bottom, plus one band for a MsgItemView, e.g. top
				// 600 and height 120 give 720.
				if (null != child && child.getHeight() != 0) {
					if (child instanceof MsgItemView) {
						t = child.getHeight() + this.leftBitmap.getHeight() + t;

					} else {
						t = child.getHeight() + t;
					}
				}
				
				childHeight = this.leftBitmap.getHeight();
				// Fills the space below the rows with bands one left-bitmap height apart up to the
				// view's height.
				while (t < height) {
					drawBackground(t, canvas);
					t += childHeight;
				}
				
			super.onDraw(canvas);
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getWidth();
		int height = getHeight();
		if (null != leftBitmap && null != rightBitmap
				&& null != this.middleBitmap) {
			int scaledSize = width - leftBitmap.getWidth()
					- rightBitmap.getWidth();
			// Rescales only when the space left is positive and differs, e.g. width 480 minus 20
			// and 20 gives 440; the old bitmap is then recycled.
			if (scaledSize > 0
					&& this.middleBitmap.getWidth() != scaledSize) {
				Bitmap bpTemp = this.middleBitmap;
				this.middleBitmap = Bitmap.createScaledBitmap(bpTemp,
						scaledSize, bpTemp.getHeight(), false);
				bpTemp.recycle();
			}
		}
	}

}
