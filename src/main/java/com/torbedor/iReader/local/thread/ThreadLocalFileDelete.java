/*
 * On the worker thread, deletes each selected importable file and removes its path from the
 * database. It drops the deleted item from the list and signals the handler after each deletion
 * and once at the end.
 */
package com.torbedor.iReader.local.thread;

import android.os.Handler;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.FileUtils;

import java.util.ArrayList;

/**删除所有选定的文件item，并从书库中移除*/
public class ThreadLocalFileDelete extends ThreadLocalBase{

	private FileUtils mFileUtils;
	
	public ThreadLocalFileDelete(FileItem item, Handler handler)
	{
		super(handler);
		
		mItems = new ArrayList<FileItem>();
		mItems.add(item);
		
		this.mFileUtils = new FileUtils();
	}
	
	public ThreadLocalFileDelete(ArrayList<FileItem> items, Handler handler)
	{
		super(handler);
		
		mItems = items;		
		this.mFileUtils = new FileUtils();
	}
	
	@Override
	public void run() {
		if(mItems != null && mItems.size() > 0)
		{
			APP.sendMessage(809,APP.getResources().getString(R.string.hint_book_del));
			
			String path = null;
			FileItem item = null;
			DBAdapter db = DBAdapter.getInstance();
			boolean ticSuccess = false;
			// The index advances only on a skip or a failed delete, because after remove(i) the
			// next item shifts into slot i. For example, deleting A from [A,B,C] leaves B at index
			// 0. The list is the caller's own, so it shrinks in place.
			for(int i=0; i<mItems.size(); )
			{
				item = mItems.get(i);
				
				if(mStop == true)
					break;
				
				if (!item.canImport() || !item.mSelected)
				{
					i ++;
					continue;
				}
				
				// Clearing any queued 810 before sending a new one keeps at most one such progress
				// message pending from this loop.
				mHandler.removeMessages(810);
				ticSuccess = mFileUtils.delete(item.mFile);
				if(ticSuccess)
				{
					path = item.getFullPath();
					db.deleteBook(path);
					mItems.remove(i);
					
					mItemSuccessCount ++;
					
					mHandler.sendEmptyMessage(810);
				}
				else
					i ++;
			}
		}
		
		// Sent whether the list was empty, the loop was stopped or some deletes failed.
		mHandler.sendEmptyMessage(806);
	}
}
