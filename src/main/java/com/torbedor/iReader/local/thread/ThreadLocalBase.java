/*
 * Shared base for worker jobs. The constructor binds a new Thread to this Runnable, and startRun
 * launches it. stop sets a flag that the subclasses' run loops poll so they can end early.
 */
package com.torbedor.iReader.local.thread;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

public abstract class ThreadLocalBase implements Runnable{

	protected Handler mHandler;
	protected ArrayList<FileItem> mItems = null;
	protected Thread mThread;
	protected volatile boolean mStop = false;
	/**被成功处理的TXT item数量*/
	public int mItemSuccessCount = 0;
	
	public ThreadLocalBase(Handler handler)
	{
		mStop = false;
		mHandler = handler;
		mThread = new Thread(this);
		
		mItemSuccessCount = 0;
	}
	
	public void stop()
	{
		mStop = true;
	}
	
	/**
	 * Thread.start throws IllegalThreadStateException on a second call, so an instance can be
	 * started only once.
	 */
	public void startRun()
	{
		mStop = false;
		if(mThread != null)
			mThread.start();
	}
}
