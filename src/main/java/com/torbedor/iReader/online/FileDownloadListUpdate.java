/*
 * Fetches a file list for one file type as a JSON string, turns each entry into a
 * FILE_DOWNLOAD_DB_ITEM saved under that type's directory, and hands the list to
 * FileDownloadManager before starting its image downloads. A receive error posts message 131 with
 * the type instead. Starting again cancels any earlier request.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class FileDownloadListUpdate 
{
	private HttpChannel					mUpdateHttpChannel;
	private int							mFileType;

	public 	void 	start(int fileType)
	{
		mFileType			= fileType;		
		if (mUpdateHttpChannel != null)
			mUpdateHttpChannel.cancel();		

		mUpdateHttpChannel= new HttpChannel();
		mUpdateHttpChannel.setOnHttpEventListener(new OnHttpEventListener()
		{
			public void onHttpEvent(HttpChannel httpClient, int event, Object msg)
			{
				switch (event)
				{
					case HttpChannel.EVENT_STRING:				//收到字符串数据
						updateList((String)msg);
						break;
						
					case HttpChannel.EVENT_ERROR:				//接收错误
						APP.sendMessage(131, mFileType, 0);
						break;
				}
			}
		});
		mUpdateHttpChannel.getUrlString(getUpdateURL(fileType));
	}
	
	public void cancel()
	{
		if (mUpdateHttpChannel != null)
		{
			mUpdateHttpChannel.cancel();
			mUpdateHttpChannel = null;
		}
	}
	
	private void updateList(String message)
	{
		ArrayList<FILE_DOWNLOAD_DB_ITEM> listDB = new ArrayList<FILE_DOWNLOAD_DB_ITEM>();

		try
		{
			JSONTokener 	jsonParser 	= new JSONTokener(message);
			JSONObject			list		= (JSONObject)jsonParser.nextValue();
			// Expects an object whose "Result" array holds entries with Type, FileName, ShowName,
			// ImageUrl, DownloadUrl, Size and Hidden.
			JSONArray 		list2 		= list.getJSONArray("Result");

			for (int i =0; i < list2.length(); i ++)
			{
				JSONObject item2 = list2.getJSONObject(i);

				FILE_DOWNLOAD_DB_ITEM itemDB= new FILE_DOWNLOAD_DB_ITEM();
				itemDB.type					= item2.getInt("Type");
				String saveDir				= FileDownloadManager.getFileSaveDir(itemDB.type);
				itemDB.filePathName			= saveDir + item2.getString("FileName");
				// Entries whose FileName would land outside the save directory, such as one
				// starting with "../", are dropped.
				if (!isInsideDir(saveDir, itemDB.filePathName))
					continue;
				itemDB.showName				= item2.getString("ShowName");
				itemDB.imageURL				= item2.getString("ImageUrl");
				itemDB.url					= item2.getString("DownloadUrl");
				itemDB.sizeString			= item2.getString("Size");
				itemDB.isHidden				= item2.getInt("Hidden");

				listDB.add(itemDB);
			}			
		}
		catch (Exception e) 
		{  
			APP.sendMessage(131, mFileType, 0);
			return;
		}

		// Runs only when the whole reply parsed; the list may still be empty.
		FileDownloadManager.getInstance().updateFileList(listDB);
		FileDownloadManager.getInstance().startImageDownload(mFileType);
	}
	
	private static boolean isInsideDir(String dir, String pathName)
	{
		try
		{
			String base		= new File(dir).getCanonicalPath();
			String target	= new File(pathName).getCanonicalPath();
			// The trailing separator stops "/x/fonts2/a" from matching base "/x/fonts".
			String prefix	= base.endsWith(File.separator) ? base : base + File.separator;
			// Canonical paths resolve ".." and links first: "/x/fonts" with "../a" gives "/x/a",
			// which fails.
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
	private String getUpdateURL(int fileType)
	{
		return URL.appendURLParam(URL.URL_BASE_PHP + "/book/u/p/api.php?Act=getSource&type=" + fileType);
	}
}
