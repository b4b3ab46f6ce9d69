/*
 * Draws the two drag handles of a text selection and works out which handle a touch grabs. Handle
 * drags become handler messages that carry a proposed TwoPoint: 2002 for the start handle, 2003
 * for the end. setPoints takes in the updated selection, places the magnifier and, when
 * mShowWindow is set, shows the five-button action pop-up near it. While a handle is held, onDraw
 * also paints a magnifier built from the HighLighter. Lifting the finger drops the magnifier and
 * either shows the pop-up again or sends 2001 if no handle was held. setScreenWidOrHei supplies
 * the bounds used for placement.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.ui.extension.view.Button;
import com.torbedor.iReader.ui.extension.view.listener.Listener_HighLightPop;

public class View_HighLine extends View_HighLineBase
{
	/**
	 * Values kept in mWithRectType; 0 means the touch is on neither handle.
	 */
	private static final int MOVE_LEFT = -1;
	private static final int MOVE_RIGHT = 1;
	private Bitmap mLeftBitmap, mRightBitmap; // 控制点bitmap
	private TwoPoint mTwoPoint;// 选择区域两个点
	/**
	 * Handle bitmap sizes, read once in init. They are used both for drawing offsets and for hit
	 * testing.
	 */
	private int mLeftHandW = 0, mLeftHandH = 0, mRightHandW = 0, mRightHandH = 0;
	private int mWithRectType = 0;// 是否在滑动区域
	private Handler mHandler;
	public boolean mShowWindow = false;// 是否显示弹出框
	public boolean mShowHand = true; // 是否显示手柄
	private boolean isMoveLeft = false;

	protected HighMagnifierDrawable mHighLineMagnifierDrawable;// 放大镜
	private Point mMagnifierPoint;// 当前放大镜的位置
	private HighLighter mHighLighter;

	/**
	 * The handler and HighLighter are set only here; the other constructors leave them null.
	 */
	public View_HighLine(Context context, Handler aHandler, HighLighter aHighLighter)
	{
		super(context);
		mHandler = aHandler;
		mHighLighter = aHighLighter;
		mShowWindow = true;
		mShowHand = true;
		init(context);
	}

	public View_HighLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public View_HighLine(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		mLeftBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.copy_icon_up, null);
		mRightBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.copy_icon_down, null);
		mLeftHandW = mLeftBitmap.getWidth();
		mLeftHandH = mLeftBitmap.getHeight();
		mRightHandH = mRightBitmap.getHeight();
		mRightHandW = mRightBitmap.getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Needs mTwoPoint, so setPoints must run before the first draw with handles shown.
		if (mShowHand)
		{
			Rect rect = new Rect(0, 0, mLeftBitmap.getWidth(), mLeftBitmap.getHeight());
			// The magnifier is drawn only while a handle is held. It is created here when needed
			// and dropped on ACTION_UP. It draws only once setPoints has given it a point.
			if (mWithRectType != 0)// lupe
			{
				if (mHighLineMagnifierDrawable == null)
				{
					mHighLineMagnifierDrawable = new HighMagnifierDrawable(mHighLighter);
				}
				mHighLineMagnifierDrawable.mScreenWid = mScreenWid;
				mHighLineMagnifierDrawable.mScreenHei = mScreenHei;
				if (mMagnifierPoint != null)
				{
					mHighLineMagnifierDrawable.preparePoint(mMagnifierPoint.x, mMagnifierPoint.y, isMoveLeft);
					mHighLineMagnifierDrawable.draw(canvas);
				}
			}
			canvas.save();
			// The start handle is centred on point1 and sits fully above it. For example, point
			// (200,300) and a 40x50 bitmap give a top-left of (180,250).
			canvas.translate(mTwoPoint.mPoint1.x - (mLeftHandW >> 1), mTwoPoint.mPoint1.y - mLeftHandH);
			canvas.drawBitmap(mLeftBitmap, rect, rect, null);
			canvas.restore();
			canvas.save();
			// The end handle is centred on point2 and hangs below it.
			canvas.translate(mTwoPoint.mPoint2.x - (mRightHandW >> 1), mTwoPoint.mPoint2.y);
			canvas.drawBitmap(mRightBitmap, rect, rect, null);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Always returns true so the view keeps getting the rest of the gesture after ACTION_DOWN.
		super.onTouchEvent(event);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Which handle was hit is decided once, at ACTION_DOWN, and kept for the move
				// events. The pop-up is hidden while dragging.
				mWithRectType = withHandRect(x, y);
				dismissCopy();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mWithRectType != 0)// 滑动
				{
					switch (mWithRectType)
					{
						case MOVE_LEFT:
							tryMoveLeft(event);
							break;
						case MOVE_RIGHT:
							tryMoveRight(event);
							break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release the magnifier is dropped. A touch off the handles sends 2001, while a
				// finished drag shows the pop-up again at the current points. The handle state is
				// then reset.
				invalidateNomagnifier();
				if (mWithRectType == 0)
					mHandler.sendEmptyMessage(2001);
				else
					doDrawPopCopy();
				mWithRectType = 0;
				break;
		}
		return true;
	}

	// 判断触点落在哪个手柄上：左手柄返回MOVE_LEFT，右手柄返回MOVE_RIGHT，否则返回0
	private int withHandRect(int x, int y)
	{
		// The hit boxes reach WITH_RECT beyond each bitmap: up and left of point1, down and right
		// of point2. For example, point1 (200,300) with a 40x50 bitmap accepts x from 120 to 240
		// and y from 210 to 350. The left box is tested first, so an overlap counts as the left
		// handle.
		if ((x <= mTwoPoint.mPoint1.x + mLeftHandW && x >= mTwoPoint.mPoint1.x - WITH_RECT - mLeftHandW) && (y <= mTwoPoint.mPoint1.y + mLeftHandH && y >= mTwoPoint.mPoint1.y - WITH_RECT - mLeftHandH))
			return MOVE_LEFT;
		if ((x <= mTwoPoint.mPoint2.x + WITH_RECT + mRightHandW && x >= mTwoPoint.mPoint2.x - mRightHandW) && (y <= mTwoPoint.mPoint2.y + WITH_RECT + mRightHandH && y >= mTwoPoint.mPoint2.y - mRightHandH))
			return MOVE_RIGHT;
		return 0;
	}

	/**
	 * Returns true when (x, y) lies inside the rectangle from point1 to point2. Rect.contains is
	 * false whenever point2 is not below and to the right of point1, because that rectangle is
	 * empty.
	 */
	public boolean touchOutSize(int x, int y)
	{
		Rect rect = new Rect(mTwoPoint.mPoint1.x, mTwoPoint.mPoint1.y, mTwoPoint.mPoint2.x, mTwoPoint.mPoint2.y);
		return rect.contains(x, y);
	}

	/**
	 * The new TwoPoint holds the caller's own Point objects. The magnifier point is set before the
	 * pop-up is placed, and invalidate then redraws the handles.
	 */
	public void setPoints(TwoPoint aTwoPoint)
	{
		mTwoPoint = new TwoPoint();
		Point aPoint1 = aTwoPoint.mPoint1;
		Point aPoint2 = aTwoPoint.mPoint2;
		mTwoPoint.mPoint1 = aPoint1;
		mTwoPoint.mPoint2 = aPoint2;
		preperHighLineMagnifierPoint(mTwoPoint);
		preparePopCopyWindow();
		invalidate();
	}

	private void preparePopCopyWindow()
	{
		if (mShowWindow)
			doDrawPopCopy();
	}

	/**
	 * Sets mMagnifierPoint only when a magnifier exists. It follows the handle being dragged; with
	 * no handle held, the point stays at (0,0).
	 */
	private void preperHighLineMagnifierPoint(TwoPoint aTwoPoint)
	{
		if (mHighLineMagnifierDrawable != null)
		{
			mMagnifierPoint = new Point();
			switch (mWithRectType)
			{
				case MOVE_LEFT:
					mMagnifierPoint.x = aTwoPoint.mPoint1.x;
					mMagnifierPoint.y = aTwoPoint.mPoint1.y;
					break;
				case MOVE_RIGHT:
					mMagnifierPoint.x = aTwoPoint.mPoint2.x;
					mMagnifierPoint.y = aTwoPoint.mPoint2.y;
					break;
			}
		}
	}

	private android.view.View.OnClickListener mButtonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Button aButton = (Button) v;
			// Each button maps to an action code passed with its text: error 0, copy 1, light 2,
			// note 3, share 4. Nothing is sent without a listener.
			if (mListener_HighLightPop == null)
				return;

			int aIndex = v.getId();
			if (R.id.high_line_error == aIndex)
				mListener_HighLightPop.doHighLightPop((String)aButton.getText(), 0);
			else if (R.id.high_line_copy == aIndex)
				mListener_HighLightPop.doHighLightPop((String)aButton.getText(), 1);
			else if (R.id.high_line_light == aIndex)
				mListener_HighLightPop.doHighLightPop((String)aButton.getText(), 2);
			else if (R.id.high_line_note == aIndex)
				mListener_HighLightPop.doHighLightPop((String)aButton.getText(), 3);
			else if (R.id.high_line_share == aIndex)
				mListener_HighLightPop.doHighLightPop((String)aButton.getText(), 4);
		}
	};

	public Listener_HighLightPop mListener_HighLightPop;

	public void doDrawPopCopy()
	{
		Button buttonError = (Button) mPopLayout.findViewById(R.id.high_line_error);
		Button buttonCopy = (Button) mPopLayout.findViewById(R.id.high_line_copy);
		Button buttonLight = (Button) mPopLayout.findViewById(R.id.high_line_light);
		Button buttonNote = (Button) mPopLayout.findViewById(R.id.high_line_note);
		Button buttonShare = (Button) mPopLayout.findViewById(R.id.high_line_share);

		// The listeners are set again on every call.
		buttonError.setOnClickListener(mButtonClickListener);
		buttonCopy.setOnClickListener(mButtonClickListener);
		buttonLight.setOnClickListener(mButtonClickListener);
		buttonShare.setOnClickListener(mButtonClickListener);
		buttonNote.setOnClickListener(mButtonClickListener);

		// The width assumes every child of the layout is as wide as the copy button. For example,
		// 5 children of 100 px give 500.
		int aPopHei = buttonCopy.getBtnHei();
		int aPopWid = mPopLayout.getChildCount() * buttonCopy.getBtnWid();
		if (!mShowHand)
		{
			buttonLight.setText(R.string.high_line_delete);
		}
		int aXStart, aYStart;
		// The pop-up is centred on the midpoint of the two x values. If it would start at or
		// before 0, or its right edge would pass the screen width, it is centred on the screen
		// instead. For example, x 100 and 300 with width 500 give -50, so on a 1080 screen it
		// becomes (1080-500)>>1 = 290.
		aXStart = (mTwoPoint.mPoint1.x + mTwoPoint.mPoint2.x >> 1) - (aPopWid >> 1);
		if (aXStart <= 0 || aPopWid + aXStart > mScreenWid)
			aXStart = (mScreenWid - aPopWid >> 1);// 居中

		// When point2 is left of point1 by at least the pop-up width, x comes from their distance
		// instead. For example, x 600 and 100 with width 500 give (500-500)>>1 = 0.
		if (mTwoPoint.mPoint2.x - mTwoPoint.mPoint1.x < 0 && Math.abs(mTwoPoint.mPoint2.x - mTwoPoint.mPoint1.x) >= aPopWid)
		{
			aXStart = (Math.abs(mTwoPoint.mPoint2.x - mTwoPoint.mPoint1.x) - aPopWid >> 1);
		}
		aYStart = (mTwoPoint.mPoint2.y + mTwoPoint.mPoint1.y >> 1);
		// The vertical midpoint stays only if half the vertical span is at least the pop-up
		// height, or the pop-up still ends above point2. Otherwise it moves two handle heights
		// below point2, or above point1 if that would pass the screen bottom. For example, y 300
		// and 340, height 80 and handle 50: 320+80 > 340, so y becomes 440.
		if (!(Math.abs(mTwoPoint.mPoint2.y - mTwoPoint.mPoint1.y) >> 1 >= aPopHei || aYStart + aPopHei <= mTwoPoint.mPoint2.y))// 位置低了
		{
			aYStart = mTwoPoint.mPoint2.y + (mLeftHandH <<1 ) ;
			if (aYStart + aPopHei > mScreenHei)
				aYStart = mTwoPoint.mPoint1.y - (mLeftHandH <<1 ) - aPopHei;
		}
		mPopupWindow.showAtLocation(View_HighLine.this, Gravity.NO_GRAVITY, aXStart, aYStart);
	}

	private void tryMoveLeft(MotionEvent event)
	{
		isMoveLeft = true;
		if (mShowHand)
		{
			// Any pending 2002 is removed first, so only the latest drag position stays queued.
			mHandler.removeMessages(2002);
			TwoPoint point = new TwoPoint();
			point.mPoint1 = new Point();
			point.mPoint1.x = (int) event.getRawX();
			// The start handle is drawn above point1, so the touch y is shifted down by the handle
			// height.
			point.mPoint1.y = (int) event.getRawY() + mLeftHandH;
			point.mPoint2 = new Point();
			point.mPoint2.x = mTwoPoint.mPoint2.x;
			// Adding 1 lets a start up to one pixel below the old end still pass the check below.
			point.mPoint2.y = mTwoPoint.mPoint2.y + 1;
			boolean f = true;
			// When mScreenDirection is 1 and two-page mode is on, a start on the left half with
			// the end on the right half is sent without the ordering check.
			if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1 && ConfigMgr.getInstance().getReadConfig().mEnableTwoPage)
			{
				int aScreenHalf = mScreenWid >> 1;
				if (point.mPoint1.x < aScreenHalf && point.mPoint2.x > aScreenHalf)
				{
					f = false;
				}
			}
			if (!f || point.mPoint1.y <= point.mPoint2.y)
			{
				Message msg = new Message();
				msg.what = 2002;
				msg.obj = point;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The end handle has no ordering check. Any pending 2003 is dropped, and the raw touch becomes
	 * the new end while the start stays unchanged.
	 */
	private void tryMoveRight(MotionEvent event)
	{
		isMoveLeft = false;
		if (mShowHand)
		{
			mHandler.removeMessages(2003);
			TwoPoint point = new TwoPoint();
			point.mPoint1 = new Point();
			point.mPoint1.x = mTwoPoint.mPoint1.x;
			point.mPoint1.y = mTwoPoint.mPoint1.y;
			point.mPoint2 = new Point();
			point.mPoint2.x =  (int) event.getRawX();
			point.mPoint2.y = (int) event.getRawY();
			Message msg = new Message();
			msg.what = 2003;
			msg.obj = point;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Dropping the magnifier makes onDraw build a new one on the next drag. mMagnifierPoint is
	 * kept.
	 */
	private void invalidateNomagnifier()
	{
		if (mHighLineMagnifierDrawable != null)
			mHighLineMagnifierDrawable = null;
		invalidate();
	}

	/**
	 * Hit-tests raw touch coordinates against the handles and forwards to the matching drag. It
	 * returns false when neither handle is hit. mWithRectType is not changed, so onDraw shows no
	 * magnifier for these moves.
	 */
	public boolean tryMove(MotionEvent event)
	{
		boolean f = true;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int withRect = withHandRect(x, y);
		switch (withRect)
		{
		case MOVE_LEFT:
			tryMoveLeft(event);
			break;
		case MOVE_RIGHT:
			tryMoveRight(event);
			break;
		default:
			f = false;
			break;
		}
		return f;
	}

	private int mScreenWid;
	private int mScreenHei;

	/**
	 * These bounds are used for pop-up placement and copied to the magnifier on every draw.
	 */
	public void setScreenWidOrHei(int aScreenWid, int aScreenHei)
	{
		mScreenWid = aScreenWid;
		mScreenHei = aScreenHei;
	}

	/**
	 * Hides the pop-up, recycles both handle bitmaps and clears the magnifier's memory. Handles
	 * must not be drawn after this, because the bitmaps are null.
	 */
	public void clearMemery()
	{
		dismissCopy();
		if (mLeftBitmap != null)
			mLeftBitmap.recycle();
		if (mRightBitmap != null)
			mRightBitmap.recycle();
		mLeftBitmap = null;
		mRightBitmap = null;
		if (mHighLineMagnifierDrawable != null)
			mHighLineMagnifierDrawable.clearMemery();
	}

	public void setListener_HighLightPop(Listener_HighLightPop aListener_HighLightPop)
	{
		mListener_HighLightPop = aListener_HighLightPop;
	}
}
