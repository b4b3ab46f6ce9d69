/*
 * Scrolls a reading page continuously under finger drags and flings by drawing a pair of cached
 * page pictures, the upper one shifted up by mYOffset and the lower one below it. Drag distances
 * are queued to ScrollRunnable on ScrollThread, and fling deltas come from FlingRunnable on
 * FlingThread; both call scrollByDistance, which moves mYOffset or swaps in the previous
 * TwoScrollItem and then redraws through drawToScreen. draw swaps in the next pair once the offset
 * passes the room left after both pages' fixed heights. ScrollCacheMgr supplies the pairs and must
 * be initialised first; until then, drag, fling and start calls only start its init. mYOffset and
 * mTwoScrollItem are changed both by draw and by the two worker threads.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.OverScroller;
import android.view.SurfaceHolder;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.INavigation;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Information;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.tools.LOG;

import java.util.LinkedList;
import java.util.Queue;

public class AutoScroll_HandPull implements IAutoScroll {
	protected int mScrollDistance;
	/**
	 * Assigned only in FlingRunnable's constructor, so it stays null until the first flipScroll
	 * creates that runnable.
	 */
	protected OverScroller mScroller;	
	/**
	 * Holds one of the SCROLL_STATUS_* codes: start sets START, breakScroll(true) sets SUSPEND and
	 * exit sets STOP.
	 */
	protected byte mState;
	protected int mLastDistance = 0;

	protected SurfaceHolder mHolder;
	protected CoreContext mCoreContext;
	/**
	 * Source of TwoScrollItem pairs; its getItem, getNextItem and getPreItem throw
	 * NotInitedException until init has been called.
	 */
	ScrollCacheMgr mScrollMgr;
	
	/**
	 * Reused clip path; it is rewound before each rectangle so the two clips never combine.
	 */
	private Path mPathScreen = new Path();
	private Information mInformation;
	/**
	 * Set by expireScroll and cleared after every drawToScreen; fixPage does nothing while it is
	 * set.
	 */
	protected boolean mExpired;
	FlingRunnable mFlingRunnable;
	ScrollRunnable mScrollRunnable;
	protected Thread mThread;
	protected Thread mThread2;
	TwoScrollItem mTwoScrollItem;
	/**
	 * Pixels by which item1's picture is shifted up; 0 shows it unshifted, and draw caps it at the
	 * paintable height minus both pages' fixed heights.
	 */
	protected int mYOffset;
	/**
	 * ScrollThread starts here and runs until exit stops its runnable; FlingThread waits until the
	 * first flipScroll.
	 */
	public AutoScroll_HandPull(INavigation navigation, CoreContext coreContext, SurfaceHolder holder, PictureFactory creater, ScrollCacheMgr.OnScrollInitListener listener) {
		mHolder = holder;
		mCoreContext = coreContext;
		mScrollMgr = new ScrollCacheMgr(navigation, coreContext,creater);
		mScrollMgr.setOnInitFinishListener(listener);
		mInformation = Information.getInstance();
		
		mScrollRunnable = new ScrollRunnable();
		mThread2 = new Thread(mScrollRunnable);
		mThread2.setName("ScrollThread");
		mThread2.start();
	}

	@Override
	public final boolean isStopped() {
		return mState == SCROLL_STATUS_STOP;
	}
	@Override
	public final boolean isSleeped() {
		return mState == SCROLL_STATUS_SLEEP;
	}
	@Override
	public final boolean isStarted() {
		return mState == SCROLL_STATUS_START;
	}
	@Override
	public final boolean isResumed() {
		return mState == SCROLL_STATUS_RESUME;
	}
	
	@Override
	public final boolean isSuspended() {
		return mState == SCROLL_STATUS_SUSPEND;
	}
	
	/**
	 * True for START and RESUME, and for any other code that is not STOP, SLEEP or SUSPEND.
	 */
	@Override
	public final boolean isRunning() {
		return mState != SCROLL_STATUS_STOP
				&& mState != SCROLL_STATUS_SLEEP && mState != SCROLL_STATUS_SUSPEND;
	}
	
	@Override
	public void draw(CoreContext context, Canvas canvas) {
		if(mTwoScrollItem != null) {

			Page pageBack = mTwoScrollItem.item1.mPage;
			Page pageFront = mTwoScrollItem.item2.mPage;
			AbsPainter painter = context.mPainter;
			/**
			 * The height of paintable area
			 */
			int paintablePageHeight = context.mPainter.getCanPaintHeight();
			int pageLeft = (int) pageBack.mRenderArea.left;
			int pageTop = painter.getRenderTop();
			int pageRight = (int) pageBack.mRenderArea.right;
			int fixHPageBack = pageBack.mRenderArea.mFixH;
			int fixHPageFront = pageFront.mRenderArea.mFixH;
			
			// Past the room left after both fixed areas the next pair is fetched; e.g. height 1000
			// with fixed heights 60 and 40 gives a limit of 900. With no next pair, or on any
			// failure, the offset is clamped back to that limit so the view stops at the end.
			if (mYOffset > paintablePageHeight - fixHPageBack - fixHPageFront) {
				try {
					TwoScrollItem item = mScrollMgr.getNextItem();
					if (item == null) {
						mYOffset = paintablePageHeight - fixHPageBack
								- fixHPageFront;
					} else {
						mYOffset = 0;
						mTwoScrollItem = item;
						mInformation.setChapNameStr(getPageChapterName());
						// Redraws with the new pair at offset 0 and returns, so the old pair's
						// pictures are not drawn over it.
						draw(context, canvas);
						return;
					}
				} catch (ScrollCacheMgr.NotInitedException e) {
					LOG.E("LOG","Not inited");
					// Init starts from the core front page with direction 1, the value
					// scrollByHand passes for a positive drag.
					mScrollMgr.init(context.getFrontPage(), 1);
					mYOffset = paintablePageHeight - fixHPageBack
							- fixHPageFront;
				} catch (ScrollCacheMgr.ReachException e) {
					// Reach side 2 stops queued drags and any fling while keeping the cache, then
					// sends the chapter index that was reached.
					if(e.getReachSide() == 2) {
						breakScroll(false);
						APP.sendMessage(362, e.getReachSideChapIndex());
					}else {
						APP.sendEmptyMessage(510);
					}
					mYOffset = paintablePageHeight - fixHPageBack
							- fixHPageFront;
				}
			}

			int border_one = pageTop + mYOffset;
			int pageBottom = paintablePageHeight + pageTop;
			int border_three = pageBottom - mYOffset;
			int border_four = pageBottom;

			//Draw top part of background
			mPathScreen.rewind();
			// The upper picture is clipped to the area above pageBottom minus mYOffset and shifted
			// up by mYOffset, so its top mYOffset pixels leave the screen.
			mPathScreen.addRect(pageLeft, pageTop, pageRight, border_three, Path.Direction.CCW);
			canvas.save();
			canvas.clipPath(mPathScreen);
			canvas.translate(0, -mYOffset);
			mTwoScrollItem.item1.mPicture.drawTo(canvas);
			canvas.restore();
			
			//Draw bottom part of front
			mPathScreen.rewind();
			// The lower picture is translated so its top sits at paintablePageHeight - mYOffset
			// and clipped to a band of height fixHPageFront + mYOffset ending at the page bottom.
			mPathScreen.addRect(pageLeft, border_four - fixHPageFront - mYOffset, pageRight, border_four, Path.Direction.CCW);
			canvas.save();
			canvas.clipPath(mPathScreen);
			canvas.translate(0, paintablePageHeight - mYOffset);
			mTwoScrollItem.item2.mPicture.drawTo(canvas);
			canvas.restore();
		}
		
	}
	@Override
	public void drawInfomationOnly() {
		drawToScreen();
	}
	/**
	 * An uninitialised cache, or a positive drag with no pair loaded, only starts init (direction
	 * 1 for positive distanceY, 2 otherwise) and the distance is dropped; otherwise it is queued
	 * for ScrollThread.
	 */
	@Override
	public void scrollByHand(CoreContext context,int distanceX, int distanceY) {
		if(!mScrollMgr.isInited() || (mTwoScrollItem == null && distanceY > 0)) {
			mScrollMgr.init(context.getFrontPage(), distanceY > 0 ? 1 : 2);
		}else {
			mScrollRunnable.addTask(distanceY);
		}
	}
	
	/**
	 * Interpolates between the page's start and end percent by mYOffset over the render area
	 * bottom; e.g. start 10, end 12, offset 300, bottom 1200 gives 10 + 2 * 0.25 = 10.5. Uses the
	 * core front page when no pair is loaded.
	 */
	@Override
	public float getPagePercent(CoreContext context) {
		Page page = mCoreContext.getFrontPage(); 
		if(mTwoScrollItem != null) {
			page = mTwoScrollItem.item1.mPage;
		}
		return page.mPagePercentStart + (page.mPagePercentEnd - page.mPagePercentStart) * (mYOffset / page.mRenderArea.bottom);
	}

	/**
	 * Looks up the chapter holding item1's read position; empty when no pair is loaded or no
	 * chapter matches.
	 */
	@Override
	public String getPageChapterName() {
		String line = "";
		if (mTwoScrollItem == null) {
			line = "";
		} else {
			AbsChapter chapter = mCoreContext.mParser
					.getChapterByPosition(mTwoScrollItem.item1.mPage.mReadPosition
							.getPosition(true));
			if (chapter == null) {
				line = "";
			} else {
				line = chapter.mName;
			}
		}
		return line;
	}
	
	/**
	 * On an uninitialised cache only init is started, and mState and mYOffset stay as they were
	 * until a later start succeeds.
	 */
	@Override
	public void start() {
		try {
			mTwoScrollItem = mScrollMgr.getItem();
			mState = SCROLL_STATUS_START;
			mYOffset = 0;
		} catch (ScrollCacheMgr.NotInitedException e) {
			mScrollMgr.init(mCoreContext.getFrontPage());
		}
	}
	
	/**
	 * Clears queued drags and aborts any fling; with giveUpCache it also marks the scroller
	 * suspended, aborts the cache and moves the core pages to the visible position through
	 * fixPage.
	 */
	@Override
	public synchronized void breakScroll(boolean giveUpCache) {
		if (mScrollRunnable != null)
			mScrollRunnable.abortScroll();
		if (mFlingRunnable != null)
			mFlingRunnable.abortFling();
		
		if(giveUpCache) {
			mState = SCROLL_STATUS_SUSPEND;
				if(mScrollMgr != null)
					mScrollMgr.abort();
			
			fixPage();
		}
	}
	
	/**
	 * Marks STOP and wakes both worker loops so they leave their while loops, then shuts down the
	 * cache manager.
	 */
	@Override
	public synchronized void exit() {
		mState = SCROLL_STATUS_STOP;
		if (mScrollRunnable != null)
			mScrollRunnable.stop();
		if (mFlingRunnable != null)
			mFlingRunnable.stop();
		if(mScrollMgr != null)
			mScrollMgr.exit();
	}
	
	
	@Override
	public boolean isExpired() {
		return mExpired;
	}
	
	@Override
	public void expireScroll() {
		mExpired = true;
	}
	
	/**
	 * Queued drags are dropped before a fling. The negation here and the last-minus-current delta
	 * in FlingRunnable.run cancel out, so a positive velocityY yields positive distances, the same
	 * sign as scrollByHand's distanceY.
	 */
	@Override
	public void flipScroll(Context context, float velocityY) {
		mScrollRunnable.abortScroll();
		if(!mScrollMgr.isInited()) {
			mScrollMgr.init(mCoreContext.getFrontPage());
			return;
		}
		if(mFlingRunnable == null) {
			mFlingRunnable = new FlingRunnable(context);
		}
		if(mThread == null) {
			mThread = new Thread(mFlingRunnable);
			mThread.setName("FlingThread");
			mThread.start();
		}
		
		mFlingRunnable.start((int) (-velocityY));
	}
	
	
	/**
	 * Notifies the scroll cache manager that chapter loading is finished
	 */
	@Override
	public void notifyLoadChapFinish() {
		mScrollMgr.loadChapFinish();
	}
	
	/**
	 * Copies onto the front page the position of the first line of item1 whose mLineY exceeds
	 * mYOffset, or item2's whole page when none does, then copies the front page to the back page
	 * so both agree.
	 */
	protected void fixPage() {
		if (mScrollMgr == null || mTwoScrollItem == null)
			return;
		if(mExpired)
			return;
		Page curPage = mCoreContext.getFrontPage();
		Page anotherPage = mCoreContext.getBackPage();
		
		Page p = mTwoScrollItem.item1.mPage;
		int yOffset = 0;
		float top = mYOffset; 
		boolean find = false;
		
		for(int i = p.mStartLineIndex; i <= p.mEndLineIndex; ++i, ++yOffset) {
			if(p.mLineY[yOffset] > top) {
				curPage.mReadPosition.setChapIndex(true, p.mLinePos_ChapIndex[yOffset]);
				curPage.mReadPosition.setStreamBlockIndex(true, p.mLinePos_STMBIndex[yOffset]);
				curPage.mReadPosition.setOffset(true, p.mLinePos_Offset[yOffset]);
				find = true;
				break;
			}
		}
		
		if(!find) {
			curPage.toPage(mTwoScrollItem.item2.mPage);
		}
		
		anotherPage.toPage(curPage);
		
		LOG.E("LOG", "FIX后:");
		curPage.printPageStr();
	}
	
	/**
	 * Passes this scroller, the surface holder and the core context to the painter and clears the
	 * expired flag; skipped while no pair is loaded.
	 */
	protected synchronized void drawToScreen() {
		if (mTwoScrollItem != null) {
			mCoreContext.mPainter.drawBitmapToScreen_AutoScroller(this, mHolder, mCoreContext);
			mExpired = false;
		}
	}
	
	/**
	 * Runs only on the worker threads. Only the top edge is handled here; the bottom limit is
	 * enforced in draw.
	 */
	private synchronized void scrollByDistance(int distance) {
		if(distance == 0)
			return;
		
		int result = 0;
		result = mYOffset + distance;
		// Reaching the painter's top switches to the previous pair instead of letting the offset
		// go lower.
		if (result <= mCoreContext.mPainter.mTop) {
			try {
				TwoScrollItem item = mScrollMgr.getPreItem();
				// With no previous pair, scrolling stops and nothing is redrawn.
				if(item == null) {
					breakScroll(false);
					return;
				}
				int paintablePageHeight = mCoreContext.mPainter.getCanPaintHeight();
				// The negative distance is applied from draw's limit for the previous pair; e.g.
				// height 1000, fixed heights 60 and 40 and distance -30 give 870.
				mYOffset = paintablePageHeight - item.item1.mPage.mRenderArea.mFixH
						- item.item2.mPage.mRenderArea.mFixH + distance;
				mTwoScrollItem = item;
				mInformation.setChapNameStr(getPageChapterName());
			} catch (ScrollCacheMgr.NotInitedException e) {
				mScrollMgr.init(mCoreContext.getFrontPage(), 2);
				breakScroll(false);
				return;
			} catch (ScrollCacheMgr.ReachException e) {
				if(e.getReachSide() == 2) {
					breakScroll(false);
					APP.sendMessage(362, e.getReachSideChapIndex());
				}else {
					breakScroll(false);
					APP.sendEmptyMessage(511);
				}
			}
		} else {
			// Before any pair exists, distances are ignored.
			if(mTwoScrollItem == null)
				return;
			mYOffset += distance;
		}
		drawToScreen();
	}
	
	/**
	 * Queue of drag distances consumed on ScrollThread; queue access is synchronized on the
	 * runnable, while sleeping and waking use mWaiterObject.
	 */
	private class ScrollRunnable implements Runnable {
		private boolean mStop;
		private boolean mNotified;
		private Queue<Integer> mInitTasks = new LinkedList<Integer>();
		private Object mWaiterObject = new Object();
		/**
		 * Merges the new distance with the oldest queued one; a sum above 20 is split into two
		 * halves applied over two steps, e.g. 15 queued plus 14 gives 29, queued as 14 and 14.
		 * Then the waiting thread is woken.
		 */
		public synchronized void addTask(int distance) {
			if(!mInitTasks.isEmpty()) {
				distance += mInitTasks.poll();
				if(distance > 20) {
					distance = distance / 2;
					mInitTasks.add(distance);
				}
			}
			mInitTasks.add(distance);
			
			synchronized (mWaiterObject) {
				mNotified = true;
				mWaiterObject.notifyAll();
			}
		}
		
		private Integer mLastTask;
		
		public synchronized Integer obtainTask() {
			return mInitTasks.poll();
		}
		
		/**
		 * After the queue is cleared the next poll returns null and the loop goes back to waiting.
		 */
		public synchronized void abortScroll() {
			mInitTasks.clear();
		}
		
		public void stop() {
			mStop = true;
			synchronized (mWaiterObject) {
				mWaiterObject.notifyAll();
			}
		}

		@Override
		public void run() {
			// An empty queue makes the thread wait until addTask or stop notifies; exceptions are
			// printed and the loop continues.
			while (!mStop) {
				try {
					Integer task = obtainTask();
					if(task == null) {
						try {
							synchronized (mWaiterObject) {
								while (!mNotified && !mStop)
									mWaiterObject.wait();
								mNotified = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						scrollByDistance(task);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * Fling animation on FlingThread: each pass reads OverScroller's current y and scrolls by the
	 * change since the last pass; mWaiterLastFlingy guards mLastFlingY between start and run.
	 */
	private class FlingRunnable implements Runnable {
		private boolean mStop;
		private boolean mNotified;
		private int mLastFlingY;
		private Object mWaiterObject = new Object();
		
		private Object mWaiterLastFlingy = new Object();
		public FlingRunnable(Context context) {
			mScroller = new OverScroller(context);
		}

		void start(int velocityY) {
			// Negative velocity starts at Integer.MAX_VALUE and positive at 0, so the fling has
			// the whole 0 to MAX_VALUE range to move in.
			int initialY = velocityY < 0 ? Integer.MAX_VALUE : 0;
			
			synchronized (this.mWaiterLastFlingy) {
				this.mLastFlingY = initialY;

			}
			mScroller.fling(0, initialY, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

			synchronized (mWaiterObject) {
				mNotified = true;
				mWaiterObject.notifyAll();
			}
		}

		void stop() {
			mStop = true;
			synchronized (mWaiterObject) {
				mWaiterObject.notifyAll();
			}
		}

		void abortFling() {
		mScroller.abortAnimation();		
		}

		@Override
		public void run() {

			while (!mStop) {
				try {
					int delta;
					boolean more;
					synchronized (this.mWaiterLastFlingy) {
						more = mScroller.computeScrollOffset();
						int y = mScroller.getCurrY();
						// Previous minus current, so a falling y gives positive distances.
						delta = (this.mLastFlingY - y);
						this.mLastFlingY = y;

					}
					// When the fling ends, renderTask is called on the cache manager and the
					// thread waits for the next start or stop.
					if (!more) {
						mScrollMgr.renderTask();
						try {
							synchronized (mWaiterObject) {
								while (!mNotified && !mStop)
									mWaiterObject.wait();
								mNotified = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					} else {
						scrollByDistance( delta);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
