/*
 * Keeps download tasks in an insertion-ordered map keyed by file path and forwards start, pause,
 * wait, cancel and query calls to the matching Download. Every public method except getMAXExecNum
 * is synchronized on the manager, so map changes and status checks do not interleave across
 * threads. getMAXExecNum caps how many tasks may run, and startWaitingTask and changeTaskStatus
 * use it to move tasks between running, waiting and paused.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.online.core.FeeManager;
import com.torbedor.iReader.tools.LOG;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager
{
	private Map<String, Download> 		mTasks;				//任务
	private boolean						mIsPauseAll;		//暂停所有

	public void init()
	{
		// LinkedHashMap keeps the order in which tasks were added, and that order decides which
		// waiting task startWaitingTask picks first.
		mTasks = new LinkedHashMap<String, Download>();
		mIsPauseAll		= false;
	}

	//------------------------------------------------------------------------------------------
	
	public synchronized void addTask(Download dl)
	{
		// A second task with the same path replaces the first in the map without cancelling it.
		mTasks.put(dl.getFilePathName(), dl);
	}
	
	public synchronized void setTaskURL(String filePathName, String url)
	{
		Download dl = mTasks.get(filePathName);
		if (dl != null)
			dl.setURL(url);
	}

	public synchronized void startTask(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		if (dl != null)
			dl.start();			
	}
	
	public synchronized void startTask(String filePathName, String url)
	{
		Download dl = mTasks.get(filePathName);
		if (dl != null)
		{
			if (url != null)
				dl.setURL(url);
			
			dl.start();			
		}
	}
	
	public synchronized void pauseTask(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		if (dl != null)
			dl.pause();			
	}

	public synchronized void waitingTask(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		if (dl != null)
			dl.waiting();			
	}
		
	public synchronized void cancelTask(String filePathName)
	{
		// The fee for this path is cancelled even when no task is registered for it.
		FeeManager.getInstance().cancelFee(filePathName);		
		
		Download dl = mTasks.get(filePathName);
		if (dl != null)
			dl.cancel();
		
		mTasks.remove(filePathName);
	}
	
	public synchronized void cancelAllTask()
	{
		Iterator<String> it = mTasks.keySet().iterator();
		while (it.hasNext())
		{
			String key 	= it.next();
			Download dl = mTasks.get(key);
			if (dl != null)	
				dl.cancel();
		}
								
		mTasks.clear();
	}

	public synchronized void removeTask(String filePathName)
	{
		// Only drops the entry; unlike cancelTask, Download.cancel is not called.
		mTasks.remove(filePathName);
	}
	
	public synchronized void removeAllTask()
	{
		mTasks.clear();
	}

	public synchronized void pauseAll()
	{
		// While this is true, startWaitingTask returns at once, so a call to it made from inside a
		// pause() during this loop starts nothing; the lock is reentrant, so such calls run here.
		mIsPauseAll = true;
		
		Iterator<String> it = mTasks.keySet().iterator();
		while (it.hasNext())
		{
			String key 	= it.next();
			Download dl = mTasks.get(key);
			// Running, waiting and stopped tasks are paused; tasks that are already paused or
			// finished are left alone.
			if (dl != null && dl.getRunStatus() != Download.STATUS_PAUSE && 
					          dl.getRunStatus() != Download.STATUS_FINISH)
			{
				dl.pause();
			}
		}

		mIsPauseAll = false;
	}
	
	public synchronized DOWNLOAD_INFO getDownloadInfo(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		if (dl == null)
			return null;
		
		return dl.getDownloadInfo();
	}
	
	public synchronized void saveTask(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		if (dl != null)
			dl.save();
	}
	
	//--------------------------------------------------------------------------------------------
	
	public synchronized boolean isHaveTask(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		return (dl != null);
	}

	public synchronized boolean isTaskRun(String filePathName)
	{
		boolean isRun = false;
		Download dl = mTasks.get(filePathName);
		if (dl != null && dl.getRunStatus() == Download.STATUS_RUN)
			isRun = true;

		return isRun;
	}

	public synchronized boolean isTaskWaiting(String filePathName)
	{
		boolean b = false;
		Download dl = mTasks.get(filePathName);
		if (dl != null && dl.getRunStatus() == Download.STATUS_WAIT)
			b = true;

		return b;
	}
	
	public synchronized int getTaskCount()
	{
		return mTasks.size();
	}
	
	public synchronized int getRunTaskCount()
	{
		int cnt = 0;
		Iterator<String> it = mTasks.keySet().iterator();
		while (it.hasNext())
		{
			String key	= it.next();
			Download dl = mTasks.get(key);
			if (dl.getRunStatus() == Download.STATUS_RUN)
				cnt ++;
		}
		
		return cnt;
	}
	
	//----------------------------------------------------------------------------------------------
	
	//启动等待中的任务
	public synchronized void startWaitingTask()
	{
		if (mIsPauseAll)
			return;
		
		// With getMAXExecNum returning 1, nothing starts while any task runs; otherwise only the
		// first waiting task in map order is started.
		if (getRunTaskCount() >= getMAXExecNum())
			return;
		
		Iterator<String> it = mTasks.keySet().iterator();
		while (it.hasNext())
		{
			String key 	= it.next();
			Download dl = mTasks.get(key);
			
			if (dl.getRunStatus() == Download.STATUS_WAIT)
			{
				dl.start();
				LOG.I("ebk3", "startWaitingTask:" + dl.getFilePathName());
				break;			
			}
		}
	}
	
	public int getMAXExecNum()
	{
		// At most one concurrent download unless a subclass overrides this.
		return 1;
	}
	
	public synchronized void changeTaskStatus(String filePathName)
	{
		Download dl = mTasks.get(filePathName);
		if (dl == null)
			return;
		
		int runStatus = dl.getRunStatus();

		LOG.I("ireader2", "changeTaskStatus:" + runStatus + " " + filePathName);
		
		// A toggle: running or waiting goes to paused, paused resumes or queues, and stopped or
		// finished tasks are left unchanged.
		if (runStatus == Download.STATUS_RUN || runStatus == Download.STATUS_WAIT)
		{
			dl.pause();					
		}
		else if (runStatus == Download.STATUS_PAUSE)
		{
			// Example: with one task running and the cap at 1, a paused task becomes waiting
			// instead of starting.
			if (getRunTaskCount() >= getMAXExecNum())
				dl.waiting();
			else
				dl.start();					
		}

		LOG.I("ireader2", "changeTaskStatus end");
	}
}
