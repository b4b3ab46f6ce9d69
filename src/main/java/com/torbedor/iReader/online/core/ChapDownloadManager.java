/*
 * Runs chapter downloads one at a time. A request of type now starts at once with a fee check,
 * while other requests wait in an insertion-ordered map keyed by chapter path. Each ChapDownload
 * is registered with the base DownloadManager, and a Fee is started through FeeManager with an
 * order-info URL: type 2 when a confirm URL is given, 3 for queued entries, 4 for immediate ones.
 * A finished chapter calls removeTask and then startNextWaitingTask, which takes the oldest
 * waiting entry. A per-book lowest fee chapter id stops queued caching once that chapter is
 * reached.
 */
package com.torbedor.iReader.online.core;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.DownloadManager;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ChapDownloadManager extends DownloadManager
{
	public static final int CHAP_DOWNLOAD_TYPE_NOW = 0;
	public static final int CHAP_DOWNLOAD_TYPE_CACHE = 1;
	
	private static ChapDownloadManager instance = new ChapDownloadManager();
	
	/**
	 * Chapter path to WaitingTask; LinkedHashMap keeps insertion order, so the first key is always
	 * the oldest request.
	 */
	private Map waitingTasks;
	
	/**
	 * Book id to the lowest chapter index recorded as needing a fee; a missing key reads as 0,
	 * meaning none.
	 */
	private Map bookMinFeeChapIDs;
	
	private ChapDownloadManager()
	{
		super();
		waitingTasks = new LinkedHashMap();
		bookMinFeeChapIDs = new HashMap();
	}
	
	
	
	private static String buildOrderInfoUrl(int bookId, int cpitemId)
	{
		// cp is the chapter item id plus one, so item 4 is sent as cp=5.
		String url = URL.URL_BASE_PHP + "/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=" + bookId +
				"&cp=" + (cpitemId + 1) + "&rt=3" ;
		url = URL.appendURLParam(url);
		return url;
	}
	
	
	
	public static ChapDownloadManager getInstance()
	{
		return instance;
	}
	
	
	
	public static void sendOpenBookMSG(String bookPathName, int chapId, boolean onlineRead)
	{
		Message msg = new Message();
		msg.what = 110;
		Bundle data = new Bundle();
		data.putString("BookPathName", bookPathName);
		data.putInt("ChapID", chapId);
		data.putBoolean("OnlineRead", onlineRead);
		data.putBoolean("FromWeb", true);
		msg.setData(data);
		
		APP.sendMessage(msg);
	}
	
	
	
	public static void showTaskProgressDialog(String caption, String msg)
	{
		APP.showProgressDialog(caption, new ProgressCancelListener(), msg);
	}

	
	private String createTask(int bookId, int chapItemId, String feeFile, String bookPathName)
	{
		String fileName = PATH.getChapPathName(bookId, chapItemId);
		ChapDownload task = new ChapDownload();
		task.init(bookId, chapItemId, feeFile, bookPathName, fileName);
		// The task is added only when none exists for the path, but the path is returned either
		// way.
		if(isHaveTask(fileName) == false)
			addTask(task);
		return fileName;
	}
	
	
	
	public synchronized void clearWaitingTasks(int bookId, int minTaskType)
	{
		WaitingTask wt;		
		Iterator itr = waitingTasks.entrySet().iterator();
		while (itr.hasNext()) 
		{
			Map.Entry entry = (Map.Entry) itr.next();
			String chapPathName = (String)entry.getKey();
			int bid = PATH.getBookIDByChapPathName(chapPathName);
			if(bid == bookId)
			{	
				wt = (WaitingTask)waitingTasks.get(chapPathName);				
				// Only entries whose type equals minTaskType exactly are removed, through the
				// iterator so the map can change during the loop.
				if(wt.type == minTaskType)
					itr.remove();
			}
		}
	}
	
	
	
	public int getBookMinFeeChapID(int bookId)
	{
		if(bookMinFeeChapIDs.containsKey(bookId))
			return ((Integer)bookMinFeeChapIDs.get(bookId)).intValue();
		return 0;
	}
	
	
	
	@Override
	public int getMAXExecNum()
	{
		return 1; //每次只能执行一个下载
	}
	
	
	
	public void setBookMinFeeChapID(int bookId, int chapId)
	{
		int minChapId = getBookMinFeeChapID(bookId);
		// Keeps the smallest id: with 12 stored, 9 replaces it and 15 is ignored; a stored 0
		// counts as unset.
		if(minChapId == 0 || chapId < minChapId)
			bookMinFeeChapIDs.put(bookId, chapId);
	}
	
	
	
	public synchronized void startNextWaitingTask()
	{
		LOG.I("chap", "waiting count:" + waitingTasks.size());
		if(waitingTasks.isEmpty()) 
			return;	
		// With one slot, any active task defers the queue; whoever frees the slot must call this
		// again.
		if(getTaskCount() >= getMAXExecNum()) 
		{
			LOG.I("chap", "runing count:" + getTaskCount());
			return;	
		}
		LOG.I("chap", "waiting start");
		Set iter = waitingTasks.keySet();
		Iterator itr = iter.iterator();
		String chapPathName = (String)itr.next();
		WaitingTask wt = (WaitingTask)waitingTasks.get(chapPathName);
		// The entry leaves the queue before the checks, so a duplicate of a running task is
		// dropped, not retried.
		waitingTasks.remove(chapPathName);
		
		if(isHaveTask(chapPathName))
		{
			LOG.E("chap", "startNextWaitingTask:" + isTaskRun(chapPathName));
			return;
		}
		
		int bookId = wt.bookId;
		int chapItemId = wt.chapIndex;
		int feeMinItemId = getBookMinFeeChapID(bookId);
		// With minimum fee chapter 20, a queued chapter 25 is discarded and the book's cache-type
		// entries are cleared, without starting a download.
		if(feeMinItemId > 0 && chapItemId >= feeMinItemId)
		{
			clearWaitingTasks(bookId, CHAP_DOWNLOAD_TYPE_CACHE);
		}
		else
		{
			String feeFile = "";
			String url = ChapDownloadManager.buildOrderInfoUrl(bookId, chapItemId);
			createTask(bookId, chapItemId, feeFile, null);
			// Type 3 does not become FeeManager's current fee, so a queued fetch leaves the
			// current key alone.
			FeeManager.getInstance().startFee(url, chapPathName, 3);
		}
	}	
	
	
	public synchronized String startTask(int bookId, int chapItemId, int minTaskType)
	{
		String chapPathName = PATH.getChapPathName(bookId, chapItemId);	
		if(isHaveTask(chapPathName) == true)
		{
			return chapPathName;
		}		
		if(waitingTasks.containsKey(chapPathName) == true)//已在等待下载
		{
			// A queued chapter requested again as now leaves the queue and starts with fee type 4;
			// other types leave it waiting unchanged.
			if(minTaskType == CHAP_DOWNLOAD_TYPE_NOW)//提升等级
			{
				WaitingTask wt = (WaitingTask)waitingTasks.get(chapPathName);
				if(wt != null)
				{
					waitingTasks.remove(chapPathName);
					int bid = wt.bookId;
					int cid = wt.chapIndex;					
					String feeFile = "";
					createTask(bid, cid, feeFile, null);
					String url = buildOrderInfoUrl(bid, cid);
					FeeManager.getInstance().startFee(url, chapPathName, 4);
				}
			}
			LOG.I("chap", "isHaveTask:" + chapPathName);
			return chapPathName;
		}

		if(minTaskType != CHAP_DOWNLOAD_TYPE_NOW)//加入等待队列
		{
			WaitingTask wt = new WaitingTask(this);
			wt.bookId = bookId;
			wt.chapIndex = chapItemId;
			wt.type = minTaskType;
			waitingTasks.put(chapPathName, wt);
		} 
		else
		{
			String feeFile = "";
			createTask(bookId, chapItemId, feeFile, null);
			String url = buildOrderInfoUrl(bookId, chapItemId);
			FeeManager.getInstance().startFee(url, chapPathName, 4);
		}
		
		startNextWaitingTask();
		return chapPathName;
	}
	
	
	
	public synchronized String startTask(int bookId, int chapId, String bookPathName, String urlConfirm,
			String feeFile)
	{
		String chapPathName = PATH.getChapPathName(bookId, chapId);	
		if(isHaveTask(chapPathName) == true)
		{
			LOG.E("chap", "startTask:" + isTaskRun(chapPathName));
			return chapPathName;
		}
		
		chapPathName = createTask(bookId, chapId, feeFile, bookPathName);
		// A confirm URL sends the start through a type 2 fee; without one, the task starts through
		// the base startTask.
		if(urlConfirm != null && urlConfirm.length() > 0)
			FeeManager.getInstance().startFee(URL.appendURLParam(urlConfirm), chapPathName, 2);
		else
			startTask(chapPathName);
		return chapPathName;
	}
}
