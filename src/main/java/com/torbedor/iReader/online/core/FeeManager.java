/*
 * Tracks pending fee requests as Fee objects, keyed by the book path or chapter path they belong
 * to. One key at a time is current; startFee sets it for every type except 3, and the curr methods
 * act only on that entry. init must run first, since it creates the map and sets the current key
 * to the empty string that other methods test. setCurrFeeSuccess marks a successful current fee,
 * and startCurrDownloadTask acts on it later, also writing any pending auto-order flag for a book.
 */
package com.torbedor.iReader.online.core;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

public class FeeManager
{
	private static FeeManager instance = new FeeManager();
	
	private String currFeeKey;
	
	private Map fees;
	
	private boolean currAutoOrder;
	
	private boolean currSuccess;
	
	private int autoOrderBookID;
	
	private FeeManager()
	{
	}

	
	
	public static void cancelAllAutoOrder()
	{
		String sql = "update booklist set autoorder = 0";
		DBAdapter.getInstance().execSQL(sql);
	}
	
	
	static public String getAutoOrderBooksList(int pageNum, int pageIndex)
	{
		int index = 0;
		StringBuilder list = new StringBuilder("");
		DBAdapter db = DBAdapter.getInstance();
		String sql = "autoorder == 1";
		String order = "readlasttime desc";
		Cursor cursor = db.queryBooks(sql, order);
		// Pages start at 1: pageNum 10 with pageIndex 3 returns rows 20 to 29 joined by |, and a
		// pageIndex of 0 or less gives the first page.
		int start = (pageIndex - 1) * pageNum;
		if(start < 0) 
			start = 0;
		int end = start + pageNum;
		
		while (cursor.moveToNext()) 
		{
			if(index < end)
			{
				if(index >= start)
				{
					int bookID = cursor.getInt(cursor.getColumnIndex("bookid"));
					// The separator goes before every id except the first of the page.
					if(index > start) 
						list.append("|");
					list.append("" + bookID);
					index++;
				}
				else
					index++;
			}
			else
				break;
		}
		cursor.close();
		return list.toString();
	}
	
	
	
	public static FeeManager getInstance()
	{
		return instance;
	}
	
	
	
	public static boolean isAutoOrder(int bookId)
	{	
		BookItem item = DBAdapter.getInstance().queryBookID(bookId);
		if(item != null)
			return item.mAutoOrder == 1;
		return false;
	}
	
	
	
	public static void updateAutoOrder(int bookId, boolean autoOrder)
	{
		BookItem item = DBAdapter.getInstance().queryBookID(bookId);
		if(item == null)
		{
			LOG.E("ireader2", "updateAutoOrder null");
			return;
		}
		int flag = autoOrder ? 1 : 0;
		if(item.mAutoOrder != flag)
		{
			item.mAutoOrder = autoOrder ? 1 : 0;
			DBAdapter.getInstance().updateBook(item);
		}
	}
	
	
	
	public void cancelCurrDownloadTask()
	{
		// Type 1 fees belong to book downloads and other types to chapter downloads, so the key is
		// cancelled in the matching manager.
		if(currFeeKey.length() > 0)
		{
			if(getCurrFeeType() == 1)
				EBK3DownloadManager.getInstance().cancelTask(currFeeKey);
			else
				ChapDownloadManager.getInstance().cancelTask(currFeeKey);
			cancelCurrFee();
		}
	}

	
	
	public void cancelCurrFee()
	{
		Fee currFee = getCurrFee();
		if(currFee != null)
			currFee.cancel();
		removeCurr();
	}
	
	
	
	public void cancelFee(String feeKey)
	{
		Fee fee = (Fee)fees.get(feeKey);
		if(fee != null)
			fee.cancel();
		
		fees.remove(feeKey);
		// When the key was current, the current key and the success flag are reset as well.
		if(feeKey.equals(currFeeKey))
			removeCurr();
	}

	
	
	public String currEBK3DownLoadURL()
	{
		Fee currFee = getCurrFee();
		return currFee != null ? currFee.getEBK3DownloadURL() : null;
	}
	
	
	
	public Fee getCurrFee()
	{
		return (Fee)fees.get(currFeeKey);
	}
	
	
	
	public String getCurrFeeKey()
	{
		return currFeeKey;
	}

	/** Sets which fee is the current one (by its key); "" for none. */
	public void setCurrFeeKey(String key)
	{
		currFeeKey = key;
	}



	public int getCurrFeeType()
	{
		Fee currFee = getCurrFee();
		return currFee != null ? currFee.getType() : 0;
	}
	

	
	public void init()
	{
		fees = new HashMap();
		currFeeKey = "";
	}
	
	
	
	public boolean isCurrAutoOrder()
	{
		// An autoOrderBookID of 0 means no book is pending, so the flag alone is not enough.
		return autoOrderBookID != 0 && currAutoOrder;
	}
	
	
	
	public boolean isCurrEBK3Download()
	{
		Fee currFee = getCurrFee();
		return currFee != null ? currFee.isEBK3Download() : false;
	}
	
	
	
	public boolean isCurrFeeSuccess()
	{
		return currSuccess;
	}
	
	
	
	public void onCurrSuccess()
	{
		Fee currFee = getCurrFee();
		if(currFee != null)
		{
			currFee.onSuccess();
			currFee.clearEBK3DownloadInfo();
			removeCurr();
		}
	}
	
	
	
	public void onSuccess(String feeKey)
	{
		Fee fee = (Fee)fees.get(feeKey);
		if(fee != null)
		{
			fee.onSuccess();
			removeFee(feeKey);
		}
	}
	
	
	
	public void removeCurr()
	{
		fees.remove(currFeeKey);
		currFeeKey = "";
		currSuccess = false;
	}
	
	
	
	public void removeFee(String feeKey)
	{
		fees.remove(feeKey);
	}
	
	
	
	public void setAutoOrderBookID(int bookId, boolean autoOrder)
	{
		this.autoOrderBookID = bookId;//为0则是没自动购买
		currAutoOrder = autoOrder;
	}
	
	
	
	public void setCurrFeeDownloadURL(String url)
	{
		Fee currFee = getCurrFee();
		if(currFee != null)
			currFee.setDownloadURL(url);
	}
	
	
	
	public void setCurrFeeOrderRecord()
	{
		if(PATH.isChapPathName(currFeeKey))
		{
			int bookId = PATH.getBookIDByChapPathName(currFeeKey);
			if(bookId > 0)
				LocalOrderRecord.getInstance().addRecord(bookId);
		}
	}
	
	
	
	public void setCurrFeeSuccess()
	{
		Fee fee = getCurrFee();
		if(fee != null)
			currSuccess = true;
	}
	
	
	
	public void setEBK3DownloadInfo(int bookId, String info, String bookPathName)
	{
		Fee currFee = getCurrFee();
		if(currFee != null)
			currFee.setEBK3DownloadInfo(bookId, info, bookPathName);
	}
	
	
	
	public void startCurrDownloadTask()
	{
		if(currSuccess)
		{
			// The flag is cleared first, so a second call does nothing until success is set again.
			currSuccess = false; 
			onCurrSuccess();
			updateCurrAutoOrderBook();
		}
	}
	

	
	public void startFee(String url, String key, int feeType)
	{
		Fee fee = new Fee();
		fees.put(key, fee);
		fee.start(url, key, feeType);
		if(feeType != 3) //批量自动没设置current属性
			currFeeKey = key;
	}
	
	
	
	public void updateCurrAutoOrderBook()
	{
		if(autoOrderBookID != 0)
		{
			updateAutoOrder(autoOrderBookID, currAutoOrder);
			// Reset to 0 so the choice is written to the database only once.
			autoOrderBookID = 0;
		}
	}
}
