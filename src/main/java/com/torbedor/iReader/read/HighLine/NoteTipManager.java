/*
 * Shows a tip pop-up just under a paint block on the reading page. tryTipNote maps the block's
 * top-left corner through the painter, puts the pop-up below the block, and fills it with the
 * block's tip string, anchored to the given view. The tip view, its text view and the window are
 * built once on first use. Because the manager is a shared singleton, later calls reuse them.
 */
package com.torbedor.iReader.read.HighLine;

import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowNote;

public final class NoteTipManager 
{
	class NoteLine
	{
		public byte mFontColWid;
		public int mStartIndex;
		public int mEndIndex;
	}
	
	private static final int POP_OFFSET = 10;
	
	private TextView mTextView;
	
	private static NoteTipManager mNoteTipManager;
	private View_TipNote mView_TipNote;
	private PopWindowNote mPopWindowNote;
	private Paint mPaint;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static NoteTipManager getInstance()
	{
		if( mNoteTipManager == null )
			mNoteTipManager = new NoteTipManager();
		return mNoteTipManager;
	}
	
	public void tryTipNote(View aAnchor, AbsPainter aAbsPainter, AbsPaintBlock aAbsPaintBlock)
	{
		initPaint();
		Point aPoint = new Point();
		aPoint.x = (int) aAbsPaintBlock.mLeft;
		aPoint.y = (int) aAbsPaintBlock.mTop;
		aPoint = aAbsPainter.fixForScreenPoint(aPoint);
		
		// Only the top-left corner goes through the painter; the block's height and width are
		// added to the mapped point unchanged.
		int aX = aPoint.x;
		int aY = (int) ( aPoint.y + aAbsPaintBlock.getPaintHeight());
		int aMaxWid = (int) aAbsPaintBlock.getPaintWidth();
		// The pop-up top is the block's bottom edge plus POP_OFFSET. For example, a mapped top of
		// 100 and a paint height of 30 give y = 140.
		aY += POP_OFFSET;
		
		// Built only on the first call: the text view is added to the tip view before
		// PopWindowNote wraps it, and later calls only change the text.
		if(mPopWindowNote == null)
		{
			mView_TipNote = new View_TipNote(APP.getAppContext());
			mView_TipNote.setBackgroundResource(R.drawable.pop_up_bg);
			mTextView = new TextView(APP.getAppContext());
			mTextView.setTextColor(APP.getAppContext().getResources().getColor( R.color.general__color__text ));
			mView_TipNote.addView(mTextView);
			
			mPopWindowNote = new PopWindowNote(mView_TipNote);
		}
		
		
		mTextView.setText(aAbsPaintBlock.getPaintBlockTipString());
		mPopWindowNote.showAtLocation(aAnchor, Gravity.NO_GRAVITY, aX, aY);
	}
	
	
	private void tryLayout(String aStr)
	{
		float[] aFlgs = new float[aStr == null ? 0 : aStr.length()];
		mView_TipNote.mPaint.getTextWidths(aStr, aFlgs);
		for(int i = 0 ; i < aFlgs.length ; i ++ )
		{
		}
	}
	
	/**
	 * Builds the Paint once, with anti-aliasing, the small pop-up font size and the general text
	 * colour.
	 */
	private void initPaint()
	{
		if(mPaint == null)
		{
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(APP.getAppContext().getResources().getDimension( R.dimen.pop__font_size__small ));
			mPaint.setColor(APP.getAppContext().getResources().getColor(R.color.general__color__text));
		}
	}
}
