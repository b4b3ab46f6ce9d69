/*
 * Contract for a scroller that draws a reading page while it moves: state queries over the
 * SCROLL_STATUS_* codes, start, break and exit control, drawing, position and chapter reporting,
 * and drag and fling input.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.content.Context;
import android.graphics.Canvas;

import com.torbedor.iReader.read.Core.CoreContext;

public interface IAutoScroll {
	public static final byte SCROLL_TYPE_1 = 0; 
	public static final byte SCROLL_TYPE_2 = 1; 
	
	/**
	 * Byte status codes; in AutoScroll_HandPull every code except STOP, SLEEP and SUSPEND counts
	 * as running.
	 */
	public static final byte SCROLL_STATUS_STOP = 0;
	public static final byte SCROLL_STATUS_START = 1;
	public static final byte SCROLL_STATUS_RESUME = 2;
	public static final byte SCROLL_STATUS_SLEEP = 3;
	public static final byte SCROLL_STATUS_SUSPEND = 4;
	
	boolean isStopped();
	boolean isSleeped();
	boolean isStarted();
	boolean isResumed();
	boolean isSuspended();
	boolean isRunning();

	void start();
	/**
	 * In AutoScroll_HandPull, true also suspends the scroller and drops its cache.
	 */
	void breakScroll(boolean stopCompletely);
	void exit(); 

	void draw(CoreContext context, Canvas canvas);
	void drawInfomationOnly();
	float getPagePercent(CoreContext coreContext);
	String getPageChapterName();
	void scrollByHand(CoreContext context, int deltaX, int deltaY);
	void flipScroll(Context context, float velocityY);
	
	/**
	 * Sets the flag which indicates the auto scroller's expiration status
	 */
	void expireScroll();

	/**
	 * Indicates whether this scroller is expired
	 * 
	 * @return true when this scroller is expired
	 */
	boolean isExpired();
	
	
	void notifyLoadChapFinish();
	
}
