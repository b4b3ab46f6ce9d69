/*
 * Plays the open and close book animations over a cover image and a content image held in an
 * AbsoluteLayout container. Callers must assign the three view fields, and mPoint for the resting
 * position, before either method runs. Both directions pick a slide animation when the container
 * is wider than it is tall and a flip animation otherwise. They pass true for opening and false
 * for closing, then attach a listener that takes this instance. mOpenBook records which direction
 * was started last.
 */
package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * 开书动画类;
 * */
public final class OpenBookAnimation 
{	
	public ImageView mDisplay_cover_imgv = null;
	public ImageView mDisplay_content_imgv = null;
	public AbsoluteLayout mCoverContainer = null;
	
	public BitmapDrawable mBookCoverBitmap = null;
	public Handler mHandler;
	public AnimationListener mAnimationListener = null;
	// 是否处于打开书状态;
	public boolean mOpenBook = false;
	
	// 开始动画前保存的位置;
	public Point mPoint = null;
	
	public OpenBookAnimation(Handler handler, Context context)
	{
		mHandler = handler;
		mPoint = new Point();
		this.context = context;
	}
	
    public final void endBookAnimation()
    {
    	// 标注为关闭状态;
    	mOpenBook = false;
    	
    	// 清除动画
    	mDisplay_cover_imgv.clearAnimation();
    	mDisplay_content_imgv.clearAnimation();
		
    	// 回到原地;
    	AbsoluteLayout.LayoutParams cover_lp = (AbsoluteLayout.LayoutParams)mDisplay_cover_imgv.getLayoutParams();
		AbsoluteLayout.LayoutParams content_lp = (AbsoluteLayout.LayoutParams)mDisplay_content_imgv.getLayoutParams();
		
		// 执行回位操作
		cover_lp.x = mPoint.x;
		content_lp.x = mPoint.x;
		cover_lp.y = mPoint.y;
		content_lp.y = mPoint.y;
		
		mDisplay_cover_imgv.setLayoutParams(cover_lp);
		mDisplay_content_imgv.setLayoutParams(content_lp);

		IOpenBookAnimation anim = null;
		
		// 如果是横屏  会比较宽;
		if(mCoverContainer.getWidth() > mCoverContainer.getHeight())
		{
			anim = new CoverSlideAnimation(mCoverContainer.getWidth(),
					mCoverContainer.getHeight(),
				 mDisplay_cover_imgv,
				 mDisplay_content_imgv,
				 false,
				 this.context,
				 mBookCoverBitmap);
		}
		else// 竖屏
		{
			anim = new CoverFlipAnimation(mCoverContainer.getWidth(),
					mCoverContainer.getHeight(),mDisplay_cover_imgv,mDisplay_content_imgv, false);
		}
		anim.start();
		anim.setListener(new CloseBookEndListener(this));
		
		// Clicks on the container are switched off once closing starts.
		mCoverContainer.setOnClickListener(null);
    }
    
    public interface AnimationListener{
    	void onAnimationStart();
    	void onAnimationEnd();
    }
    
    /**
     * 功能:打开书动画;
     * **/
    public final void openBookAnimation(int book_cover_touch_y)
	{
    	mOpenBook = true;
    	
    	mCoverContainer.setVisibility(View.VISIBLE);
    	
		IOpenBookAnimation anim = null;
		// Equal width and height fall to the flip branch, as in endBookAnimation.
		if(mCoverContainer.getWidth() > mCoverContainer.getHeight())
		{
			// Opening passes no cover bitmap; closing passes mBookCoverBitmap.
			anim = new CoverSlideAnimation(
					mCoverContainer.getWidth(),
					mCoverContainer.getHeight(),
					mDisplay_cover_imgv,
					mDisplay_content_imgv,
					true,
					this.context,
					null);
		}
		else
		{
			anim = new CoverFlipAnimation(mCoverContainer.getWidth(),
					mCoverContainer.getHeight(),mDisplay_cover_imgv,mDisplay_content_imgv, true);
		}
        
		anim.start(); // 启动该动画;
      
		anim.setListener(new OpenBookStartListener(this));
	}
    
    
    private Context context = null;
}
