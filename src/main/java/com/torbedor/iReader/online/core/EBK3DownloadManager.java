/*
 * Manages whole-book downloads one at a time on top of DownloadManager. init restores every book
 * row whose downstatus is non-zero as a task with run status 2, most recently read first.
 * startTask creates a task with status 0. It then either starts a type 1 fee when a confirm URL is
 * given, or saves and starts the task. The overridden startTask(String, String) queues the file
 * instead of starting it while another task runs.
 */
package com.torbedor.iReader.online.core;

import android.database.Cursor;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.DownloadManager;
import com.torbedor.iReader.online.EBK3_TASK_INFO;

public class EBK3DownloadManager extends DownloadManager
{
	private static final EBK3DownloadManager instance = new EBK3DownloadManager();
	
	private EBK3DownloadManager()
	{
		super();
	}
	
	
	
	private String createTask(int bookId, String downURL, String bookPathName, int totalBytes,
			int runStatus)
	{
		EBK3Task task = new EBK3Task();
		task.setTaskInfo(bookId, downURL, bookPathName, totalBytes);
		task.setRunStatus(runStatus);
		addTask(task);
		return bookPathName;
	}
	
	
	
	public static EBK3DownloadManager getInstance()
	{
		return instance;
	}
	
	
	
	public static void showTaskProgressDialog(String caption, String msg)
	{
		// The caption argument is ignored; the dialog always uses the opening_tip string.
		APP.showProgressDialog(APP.getAppContext().getResources().getString(R.string.opening_tip),
				new EBK3ProgressListener(), msg);
	}

	
	
	@Override
	public int getMAXExecNum()
	{
		return 1; //每次只能执行一个下载
	}

	
	
	@Override
	public void init()
	{
		super.init();
		
		DBAdapter db = DBAdapter.getInstance();
		String sql = "downstatus <> 0";
		String order = "readlasttime desc";
		Cursor cur = db.queryBooks(sql, order);
		// One task per unfinished download row; columns are looked up by name, so their order in
		// the query does not matter.
		int count = cur.getCount();
		if(count > 0)
		{
			cur.moveToFirst();
			for (int i=0;i<count;i++)
			{
				String path = cur.getString(cur.getColumnIndex("path"));
				int totalSize = cur.getInt(cur.getColumnIndex("downtotalsize"));
				int bookId = cur.getInt(cur.getColumnIndex("bookid"));
				String downURL = cur.getString(cur.getColumnIndex("downurl"));
				createTask(bookId, downURL, path, totalSize, 2);			
				cur.moveToNext();
			}
		}
		cur.close();
	}
	
	
	
	public void showFileReplaceConfirm(EBK3_TASK_INFO info)
	{
		String msg = APP.getAppContext().getResources().getString(R.string.redown_exist_book);
		APP.showConfirmDialog(msg, new FileReplaceConfirmListener(this), info);
	}
	
	
	
	public synchronized String startTask(int bookId, String bookPathName, 
			int totalBytes, String urlConfirm, String downURL)
	{
		// Tasks are keyed by book path, so a second request for the same file returns the path
		// without creating another task.
		if(isHaveTask(bookPathName) == false)
		{
			createTask(bookId, downURL, bookPathName, totalBytes, 0);
			if(urlConfirm != null && urlConfirm.length() > 0)
				FeeManager.getInstance().startFee(URL.appendURLParam(urlConfirm), bookPathName, 1);
			else
			{
				saveTask(bookPathName);
				startTask(bookPathName);
			}
		}
		return bookPathName;
	}
	
	
	
	@Override
	public synchronized void startTask(String filePathName)
	{
		startTask(filePathName, null);
	}
	
	
	
	@Override
	public synchronized void startTask(String filePathName, String destFile)
	{
		if(getRunTaskCount() > 0)
		{
			// A non-empty destFile is stored as the task URL before the file is queued behind the
			// running task.
			if(destFile != null && destFile.length() > 0)
				setTaskURL(filePathName, destFile);
			waitingTask(filePathName);
		}
		else
			super.startTask(filePathName, destFile);
	}
}
