/*
 * On the base thread, analyses each selected file and tries to add it to the shelf, counting the
 * successes. When the job was not stopped, it reports the count to the handler.
 */
package com.torbedor.iReader.local.thread;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.LocalTryAdd2BookShelf;

import java.util.ArrayList;

/**把选中的所有文件放入书架*/
public class ThreadLocalFileAdd2Shelf extends ThreadLocalBase{

	public ThreadLocalFileAdd2Shelf(ArrayList<FileItem> items, Handler handler)
	{
		super(handler);
		mItems = items;
	}
	@Override
	public void run() {
		
		APP.sendMessageDelay(809, APP.getResources().
				getString(R.string.loading_add_book), 200);
		
		LocalTryAdd2BookShelf localTryStream = new LocalTryAdd2BookShelf();
		if(mItems != null && mItems.size() > 0)
		{
			int analyBookCount = mItems.size();
			FileItem fileItem = null;
			for(int i=0; i<analyBookCount; i++)
			{	
				// The flag is checked before each item, so a stop request ends the loop after the
				// current item finishes.
				if(mStop == true)
					break;
				
				fileItem = mItems.get(i);
				if (fileItem == null || !fileItem.mSelected)
					continue;
				
				boolean asbOK = localTryStream.tryAnalyBook(fileItem, false);
		
				if(asbOK)
					mItemSuccessCount ++;
			}
		}
		// This runs even after a stop and clears any pending 809 message. The 805 message with the
		// success count is sent only when the loop was not stopped.
		mHandler.removeMessages(809);
		
		if(mStop == false)
		{
			Message msg = new Message();
			msg.what = 805;
			msg.obj = mItemSuccessCount;
			mHandler.sendMessage(msg);
		}
	}

}
