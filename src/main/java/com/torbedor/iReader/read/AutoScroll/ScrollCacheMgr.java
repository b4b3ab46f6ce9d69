/*
 * Keeps a ring of eight pre-rendered pages around the reading position for auto-scroll, filled by
 * a background render thread. Logical pointers grow without bound and map to ring slots through
 * getItemIndex. mMinGetPtr..mMaxGetPtr spans the rendered pages, and mGetPtr is the first of the
 * two pages handed out. init, getNextItem and getPreItem queue render tasks. The worker runs one
 * task at a time, then moves the window bounds and, during initialization, pops the next step of
 * mInitTasks until onInitFinish fires.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torbedor.iReader.read.Book.INavigation;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.Page;

import java.util.LinkedList;
import java.util.Queue;

public class ScrollCacheMgr {
	private INavigation mNavigation;
	ScrollItem[] mItems = new ScrollItem[8];
	private boolean mInited;
	private boolean mIniting;
	private int mGetPtr;
	private int mMaxGetPtr;
	private int mMinGetPtr;
	private boolean mAbort;
	private RenderWorker mWorker;
	private Queue<RenderTask> mTasks = new LinkedList<RenderTask>();
	/**
	 * Directions of the init steps after the first page: 1 renders one page forward and -1 one
	 * page backward. An empty queue marks init as done.
	 */
	private Queue<Integer> mInitTasks = new LinkedList<Integer>();
	private Object mWorkWaiter = new Object();
	private boolean mWorkPending;
	public Object mBlockWaiter = new Object();
	/**
	 * Set when navigation reports no more pages in that direction; getNextItem or getPreItem then
	 * throws a reach-start or reach-end exception at the window edge.
	 */
	private boolean mErrorPre;
	private boolean mErrorNext;

	/**
	 * Set when the adjacent chapter must be loaded; the next edge call throws
	 * REACH_SIDE_NEED_LOAD_NOW once and clears the flag.
	 */
	private boolean mNeedPreNow;
	private boolean mNeedNextNow;
	private int mInitPtr;

	private int mInitDir;

	public class NotInitedException extends Exception {

	}

	public class ReachException extends Exception {
		private int mReachSide;
		private int mSideChapIndex;

		public final static int REACH_SIDE_END = 0;
		public final static int REACH_SIDE_START = 1;
		public final static int REACH_SIDE_NEED_LOAD_NOW = 2;

		public ReachException(int side) {
			mReachSide = side;
		}

		public ReachException(int side, int sideChapIndex) {
			mReachSide = side;
			mSideChapIndex = sideChapIndex;
		}

		public int getReachSide() {
			return mReachSide;
		}

		/**
		 * 返回需要加载的本章，调用方法前 REACH_SIDE 必须为 REACH_SIDE_NEED_LOAD_NOW
		 */
		public int getReachSideChapIndex() {
			return mSideChapIndex;
		}
	}

	OnScrollInitListener mOnInitListener;

	public interface OnScrollInitListener {
		/**
		 * 滚屏初始化开始回调接口
		 */
		void onInitStart();

		/**
		 * 滚屏初始化完成回调接口
		 */
		void onInitFinish();

		/**
		 * 通知需要加载本章
		 * 
		 * @param chapIndex 本章
		 */
		void onInitNeedChapNow(int chapIndex);
	}

	/**
	 * Each slot gets its own picture from the factory. The worker starts at once but sleeps until
	 * renderTask() wakes it.
	 */
	public ScrollCacheMgr(INavigation navigation, CoreContext context,
			PictureFactory creater) {
		for (int i = 0; i < mItems.length; ++i) {
			mItems[i] = new ScrollItem();
			mItems[i].mPicture = creater.createPicture();
		}

		mWorker = new RenderWorker(navigation, context);
		mWorker.start();
	}

	public void exit() {
		mItems = null;
		mOnInitListener = null;
		if (mWorker != null) {
			mWorker.stopWork();
		}
		mGetPtr = 0;
		mMaxGetPtr = 0;
		mMinGetPtr = 0;
	}

	/**
	 * Re-entry is ignored while an init is running. Slot 0 is seeded with the given page, then a
	 * direction-0 task draws it, followed by four forward steps and one backward step. A finished
	 * init therefore holds pointers -1..4 with mGetPtr at 0.
	 */
	public synchronized void init(Page frontPage) {
		if (mIniting) {
			return;
		}

		if (null != mOnInitListener) {
			mOnInitListener.onInitStart();
		}

		mInited = false;
		mIniting = true;
		mAbort = false;
		mInitDir = 0;
		mGetPtr = 0;
		mMaxGetPtr = 0;
		mMinGetPtr = 0;
		mInitPtr = 0;
		mItems[0].mPage.toPage(frontPage);
		mInitTasks.add(1);
		mInitTasks.add(1);
		mInitTasks.add(1);
		mInitTasks.add(1);
		mInitTasks.add(-1);
		addTask(0, 0);
		renderTask();
	}

	/**
	 * @param newChapPage
	 * @param dir initial scroll direction
	 */
	public synchronized void init(Page newChapPage, int dir) {
		init(newChapPage);
		mInitDir = dir;
	}

	/**
	 * Returns null unless the page after mGetPtr is already rendered, so both pages of the pair
	 * are valid.
	 */
	public synchronized TwoScrollItem getItem() throws NotInitedException {
		if (!mInited) {
			throw new NotInitedException();
		}

		TwoScrollItem item = null;
		if (mGetPtr < mMaxGetPtr) {
			item = new TwoScrollItem();
			item.item1 = mItems[getItemIndex(mGetPtr)];
			item.item2 = mItems[getItemIndex(mGetPtr + 1)];
		}

		return item;
	}

	public synchronized TwoScrollItem getNextItem()
			throws NotInitedException, ReachException {
		if (!mInited) {
			throw new NotInitedException();
		}

		TwoScrollItem item = null;

		// The pointer advances only if the new pair (mGetPtr+1, mGetPtr+2) is still inside the
		// window; for example, mGetPtr 0 with mMaxGetPtr 4 moves to 1. Every call queues one more
		// forward render, which the worker takes on its next poll; renderTask() must wake the
		// worker if it is waiting.
		if (mGetPtr < mMaxGetPtr - 1) {
			item = new TwoScrollItem();
			mGetPtr++;
			item.item1 = mItems[getItemIndex(mGetPtr)];
			item.item2 = mItems[getItemIndex(mGetPtr + 1)];

			addTask(mMaxGetPtr + 1, 1);
		} else {
			if (mErrorNext) {
				throw new ReachException(ReachException.REACH_SIDE_END);
			}
			// The chapter to load is the one after the chapter of the page at mGetPtr+1.
			if (mNeedNextNow) {
				mNeedNextNow = false;
				throw new ReachException(
						ReachException.REACH_SIDE_NEED_LOAD_NOW,
						mItems[getItemIndex(mGetPtr + 1)].mPage.mReadPosition
								.getPosition(false).mChapIndex + 1);
			}
			addTask(mMaxGetPtr + 1, 1);
		}

		return item;
	}

	public synchronized TwoScrollItem getPreItem()
			throws NotInitedException, ReachException {
		if (!mInited) {
			throw new NotInitedException();
		}

		TwoScrollItem item = null;

		// Moving back only needs mGetPtr to stay at or above mMinGetPtr, because mGetPtr+1 is
		// already rendered.
		if (mGetPtr > mMinGetPtr) {
			item = new TwoScrollItem();
			mGetPtr--;
			item.item1 = mItems[getItemIndex(mGetPtr)];
			item.item2 = mItems[getItemIndex(mGetPtr + 1)];

			addTask(mMinGetPtr - 1, 2);
		} else {
			if (mErrorPre) {
				throw new ReachException(ReachException.REACH_SIDE_START);
			}
			if (mNeedPreNow) {
				mNeedPreNow = false;
				throw new ReachException(
						ReachException.REACH_SIDE_NEED_LOAD_NOW,
						mItems[getItemIndex(mGetPtr)].mPage.mReadPosition
								.getPosition(true).mChapIndex - 1);
			}
			addTask(mMinGetPtr - 1, 2);
		}

		return item;
	}

	/**
	 * Holds mBlockWaiter, the lock the worker keeps during doWork, so an abort never interrupts a
	 * render. mAbort makes the worker drop a task it already took and clear mIniting; init()
	 * clears mAbort again.
	 */
	public void abort() {
		synchronized (mBlockWaiter) {
			synchronized (this) {
				mTasks.clear();
				mInitTasks.clear();
				mGetPtr = 0;
				mMaxGetPtr = 0;
				mMinGetPtr = 0;
				mInited = false;
				mAbort = true;
				mIniting = false;
			}
		}
	}

	public synchronized boolean isInited() {
		return mInited;
	}

	public void renderTask() {
		synchronized (mWorkWaiter) {
			mWorkPending = true;
			mWorkWaiter.notifyAll();
		}
	}

	public void setOnInitFinishListener(OnScrollInitListener listener) {
		mOnInitListener = listener;
	}

	/**
	 * Clears pending chapter-load states, so the edge calls queue renders instead of throwing.
	 */
	public synchronized void loadChapFinish() {
		mNeedNextNow = false;
		mNeedPreNow = false;
	}

	private void initNext() {
		addTask(mInitPtr + 1, 1);
	}

	private void initPre() {
		mInitPtr = 0;
		addTask(mInitPtr - 1, 2);
	}

	/**
	 * Loops over mTasks. When the queue is empty, it sleeps on mWorkWaiter until renderTask() or
	 * stopWork() notifies it.
	 */
	private class RenderWorker extends Thread {
		private boolean mStop;
		private Page mRenderPage;
		private IPicture mRenderPicture;
		private RenderTask mTask;
		private CoreContext mCoreContext;
		private Page mTempPage = new Page();
		private Paint mPaint;
		private Canvas mCanvas;

		public RenderWorker(INavigation nav, CoreContext context) {
			// Sets the outer manager's navigation, which doWork uses to reach neighbouring pages.
			mNavigation = nav;
			mCoreContext = context;
			mPaint = new Paint();
			mPaint.setTextSize(40);
			mPaint.setColor(Color.GREEN);
			mCanvas = new Canvas();
			setName("RenderThread");
		}

		@Override
		public void run() {
			while (!mStop) {
				mTask = obtainTask();
				if (mTask == null) {
					try {
						synchronized (mWorkWaiter) {
							if (!mWorkPending && !mStop) {
								mWorkWaiter.wait();
							}
							mWorkPending = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					synchronized (mBlockWaiter) {
						if (!mAbort) {
							doWork();
						} else {
							mIniting = false;
						}
					}
				}
			}
		}

		/**
		 * Works on mTempPage, a copy, so a failed navigation leaves stored pages untouched. Only
		 * on success is the result copied into the target slot and drawn into its picture.
		 * Direction 0 redraws the page at mGetPtr, 1 builds the page after mMaxGetPtr, and 2
		 * builds the page before mMinGetPtr.
		 */
		public void doWork() {
			int ret = 0;
			int renderPtr = 0;
			int getPtr = 0;
			try {
				switch (mTask.mRenderDircation) {
				case 0:
					getPtr = mGetPtr;
					renderPtr = mGetPtr;
					int index = getItemIndex(renderPtr);
					mRenderPage = mItems[index].mPage;
					mTempPage.toPage(mRenderPage);
					mRenderPicture = mItems[index].mPicture;
					if (mTempPage.draw(mCoreContext)) {
						ret = 1;
					} else {
						ret = -1;
					}
					break;
				case 1:
					// During init, a pending chapter load stops forward steps. The throw is
					// handled as a render error, so the init sequence still advances.
					if (mIniting && mNeedNextNow) {
						throw new Exception();
					}
					getPtr = mMaxGetPtr;
					renderPtr = mMaxGetPtr + 1;
					index = getItemIndex(renderPtr);
					// Forward renders stop four pages ahead of mGetPtr. Past that, ret stays 0 and
					// the task ends as an error without setting any flag.
					if (renderPtr - mGetPtr <= 4) {
						Page lastPage = mItems[getItemIndex(mMaxGetPtr)].mPage;
						mRenderPage = mItems[index].mPage;
						mRenderPicture = mItems[index].mPicture;
						mTempPage.toPage(lastPage);
						ret = mNavigation.onNextPageForScroll(mTempPage);
					}
					break;
				case 2:
					if (mIniting && mNeedPreNow) {
						throw new Exception();
					}

					getPtr = mMinGetPtr;
					renderPtr = mMinGetPtr - 1;
					index = getItemIndex(renderPtr);
					// Backward renders reach at most two pages behind mGetPtr.
					if (mGetPtr - renderPtr <= 2) {
						Page firstPage = mItems[getItemIndex(mMinGetPtr)].mPage;
						mRenderPage = mItems[index].mPage;
						mRenderPicture = mItems[index].mPicture;
						mTempPage.toPage(firstPage);
						ret = mNavigation.onPrePageForScroll(mTempPage);
					}
					break;
				default:
					break;
				}

				// A success clears all edge flags, so earlier end or load-chapter states no longer
				// block the getters.
				if (ret > 0) {
					mErrorNext = false;
					mErrorPre = false;
					mNeedPreNow = false;
					mNeedNextNow = false;
					mRenderPage.toPage(mTempPage);
					Canvas canvas = mRenderPicture.getCanvas(true);
					mCoreContext.drawPageToCanvas(mRenderPage, canvas, false);
					mRenderPicture.finish();
					notifyRenderOver(renderPtr, mTask.mRenderDircation);
				} else {
					// -2: no more pages in this direction; -3: the adjacent chapter must be loaded first
					if (mTask.mRenderDircation == 1
							&& ret == -2) {
						mErrorNext = true;
					}
					if (mTask.mRenderDircation == 2
							&& ret == -2) {
						mErrorPre = true;
					}
					if (mTask.mRenderDircation == 1
							&& ret == -3) {
						mNeedNextNow = true;
						// Only the first forward init page (pointer 1), with a forward initial
						// direction, reports the chapter after the temp page's chapter to the
						// listener.
						if (mIniting
								&& renderPtr == 1
								&& mInitDir == 1) {
							mOnInitListener.onInitNeedChapNow(mTempPage.mReadPosition
									.getChapIndex(false) + 1);
						}
					}
					if (mTask.mRenderDircation == 2
							&& ret == -3) {
						mNeedPreNow = true;
						if (mIniting
								&& renderPtr == -1
								&& mInitDir == 2) {
							mOnInitListener.onInitNeedChapNow(mTempPage.mReadPosition
									.getChapIndex(true) - 1);
						}
					}
					notifyRenderError(renderPtr, mTask.mRenderDircation);
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyRenderError(renderPtr, mTask.mRenderDircation);
			}
		}

		/**
		 * The loop exits after the current task. The notify wakes a sleeping worker so it sees
		 * mStop.
		 */
		public void stopWork() {
			mStop = true;
			synchronized (mWorkWaiter) {
				mWorkWaiter.notifyAll();
			}
		}
	}

	private synchronized void addTask(int renderPtr, int dir) {
		mTasks.add(new RenderTask(renderPtr, dir));
	}

	private synchronized RenderTask obtainTask() {
		RenderTask task = null;
		try {
			task = mTasks.poll();
		} catch (Exception e) {
		}

		return task;
	}

	/**
	 * Extends the window by one page. If the new page lands in the slot of the far-side end page,
	 * that end shrinks by one. For example, with min -1 (slot 7), max becoming 7 (also slot 7)
	 * pushes min to 0.
	 */
	private synchronized void notifyRenderOver(int finishPtr, int ptrType) {
		int curIndex;
		switch (ptrType) {
		case 1:
			mMaxGetPtr++;
			curIndex = getItemIndex(mMaxGetPtr);
			if (getItemIndex(mMinGetPtr) == curIndex) {
				mMinGetPtr++;
			}
			break;
		case 2:
			mMinGetPtr--;
			curIndex = getItemIndex(mMinGetPtr);
			if (getItemIndex(mMaxGetPtr) == curIndex) {
				mMaxGetPtr--;
			}
			break;
		default:
			break;
		}

		initOne(finishPtr, ptrType);
	}

	private synchronized void notifyRenderError(int finishPtr, int ptrType) {
		initOne(finishPtr, ptrType);
	}

	/**
	 * Floor modulo for negative pointers: -1 % 8 is -1, which is shifted to slot 7.
	 */
	private int getItemIndex(int ptr) {
		int index = ptr % mItems.length;
		if (index < 0) {
			index += mItems.length;
		}

		return index;
	}

	/**
	 * Does nothing once init is done, so normal renders never consume mInitTasks. Success and
	 * failure both advance the sequence, so a failed step does not stall init.
	 */
	private void initOne(int ptr, int ptrType) {
		if (mInited) {
			return;
		}

		mInitPtr = ptr;

		Integer task = mInitTasks.poll();
		if (task == null) {
			mInited = true;
			mIniting = false;
			if (null != mOnInitListener) {
				mOnInitListener.onInitFinish();
			}
		} else if (task > 0) {
			initNext();
		} else if (task < 0) {
			initPre();
		}
	}
}
