/*
 * Keeps a book's chapter list. A cache file of index||name lines is read first. The server is then
 * asked for chapters after those already known, and the XML reply is parsed, appended to the cache
 * and deleted. sectionId works as the number of known chapters, and the request sends sid =
 * sectionId + 1, so each refresh fetches only later chapters. init must run before getChapList;
 * while the count is 0, getChapList starts a fresh request and returns null.
 */
package com.torbedor.iReader.online.core;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.read.Book.ChapterItem;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChapListData
{
	int bookId;
	
	int sectionId;
	
	/**
	 * Chapters parsed while chapters is null are counted here instead of being listed.
	 */
	int pendingCount;
	
	private HttpChannel channel;
	
	ArrayList chapters;
	
	boolean loading;
	
	OnChapListUpdateEventListener eventListener;
	
	

	private void requestChapList()
	{
		
		// A request still in flight is cancelled, so only one download writes the XML file at a
		// time.
		if(channel != null)
			channel.cancel();
		channel = new HttpChannel();
		channel.setOnHttpEventListener(new ChapListHttpListener(this));
		String url = URL.URL_BASE_PHP + "/r/allChapterList?vs=1.0&rid=123&bid=" + bookId + "&sid=" + (sectionId + 1);
		url = URL.appendURLParam(url);
		String path = PATH.getChapListPathName(bookId);

		// The reply goes to the cache path plus .xml, which createListFromXML reads and then
		// deletes.
		channel.getUrlFile(url, path + ".xml");
	}
	
	
	
	// Resets the count of loaded chapters; the passed value is not used
	static void clearSectionId(ChapListData data, int value)
	{
		data.sectionId = 0;
	}
	
		
	
	private void loadCachedChapters()
	{
	    BufferedReader br = null;
		String path = PATH.getChapListPathName(bookId);

		if(FILE.isExist(path))
		{
			try
			{
			    br = new BufferedReader(new FileReader(path));
			    String line;
			    while ((line = br.readLine()) != null)
			    {
			    	String[] params = line.split("\\|\\|");
					if(params.length >= 2)
					{
						AbsChapter item = new ChapterItem("", new Positon());
						item.setIndex(Integer.parseInt(params[0]));
						item.setName(params[1]);
						chapters.add(item);
					}
			    }
			}
			catch(Exception e)
			{
				// A bad line, such as a non-numeric index, ends reading; chapters added before it
				// stay in the list.
				LOG.E("ireader2", "createListFromCache error");
			}			
			if(br != null)
			{
				try { br.close(); }catch(Exception e){}
			}
		}
	}	

	
	
	private int countCachedChapters()
	{
		int count = 0;
		
		BufferedReader br = null;
		String path = PATH.getChapListPathName(bookId);
		if(FILE.isExist(path))
		{
			try
			{
			    br = new BufferedReader(new FileReader(path));
			    String line;
			    while ((line = br.readLine()) != null)
			    {
			    	// indexOf greater than 0 also needs a non-empty index before the separator, so
			    	// a line starting with || is not counted.
			    	if(line.indexOf("||") > 0)
			    		count++;
			    	else
			    		LOG.I("ireader2", line);
			    }
			}
			catch(Exception e)
			{
				LOG.E("ireader2", "getCacheChapCount error");
			}			
			if(br != null)
			{
				try { br.close(); }catch(Exception e){}
			}
		}
		return count;
	}
	
	
	
	// Parses the downloaded XML chapter list, appends the chapters to the cache file and deletes the XML
	static void createListFromXML(ChapListData data)
	{
		String path = PATH.getChapListPathName(data.bookId);
		String xmlPath = PATH.getChapListPathName(data.bookId) + ".xml";
		if(!FILE.isExist(xmlPath))
			return;
		
		AbsChapter item = null;
		InputStream is;
		BufferedWriter bw;
		try
		{
			is = new FileInputStream(xmlPath);
			// Append mode places the newly fetched chapters after the cached ones.
			bw = new BufferedWriter(new FileWriter(path, true));
		}
		catch(Exception e)
		{
			return;
		}
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "utf-8");
			// tag flags: page 1, chapters 2, chapter 4, id 8, title 0x10
			int tagFlags = 0;
			for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
				{
					String name = parser.getName();
					if("page".compareToIgnoreCase(name) == 0)
						tagFlags |= 1;
					else if("chapters".compareToIgnoreCase(name) == 0)
						tagFlags |= 2;
					else if("id".compareToIgnoreCase(name) == 0)
						tagFlags |= 8;
					else if("title".compareToIgnoreCase(name) == 0)
						tagFlags |= 0x10;
					else if("chapter".compareToIgnoreCase(name) == 0)
					{
						tagFlags |= 4;
						item = new ChapterItem("", new Positon());
					}
					break;
				}
				case XmlPullParser.END_TAG:
				{
					String name = parser.getName();
					if("page".compareToIgnoreCase(name) == 0)
						tagFlags &= ~1;
					else if("chapters".compareToIgnoreCase(name) == 0)
						tagFlags &= ~2;
					else if("id".compareToIgnoreCase(name) == 0)
						tagFlags &= ~8;
					else if("title".compareToIgnoreCase(name) == 0)
						tagFlags &= ~0x10;
					else if("chapter".compareToIgnoreCase(name) == 0)
					{
						tagFlags &= ~4;
						if(data.chapters != null)
						{
							data.chapters.add(item);
							data.sectionId++;
						}
						else
							data.pendingCount++;
						// Every chapter is written to the cache, even when the list is null, in
						// the same index||name form that loadCachedChapters reads.
						bw.write(item.getChapIndex() + "||" + item.getName() + "\r\n");
					}
					break;
				}
				case XmlPullParser.TEXT:
				{
					String text = parser.getText();
					// Text counts only at the exact nesting, because the flags hold every open
					// tag: 1+2+4+16 = 23 for title, 1+2+4+8 = 15 for id.
					if(tagFlags == 23)//page/chapters/chapter/title
						item.setName(text.replace("||", "").replace("\r", "").replace("\n", ""));
					else if(tagFlags == 15)//page/chapters/chapter/id
						item.setIndex(Integer.parseInt(text) - 1);
					break;
				}
				default:
					break;
				}
			}
		}
		catch(Exception e)
		{
			LOG.E("chap", "createListFromXML");
		}
		
		try
		{
			is.close();
			bw.close();
		}
		catch(IOException e){}
		// The XML is deleted even when parsing stopped part way.
		FILE.delete(xmlPath);
	}
	
	
	
	public ArrayList getChapList()
	{
		// Returns null, not an empty list, while the fresh request runs.
		if(sectionId == 0 && bookId != 0)//首次或需要刷新
		{
			release();
			loading = true;
			String msg = APP.getString(R.string.refresh_tip);
			APP.showProgressDialog(msg, new RefreshProgressListener(this), null);
			requestChapList();
			return null;
		}
		return chapters;
	}

	
	
	public int getMAXChapCount()
	{
		// A count of 0 means nothing is known yet, so no upper bound is reported.
		return sectionId == 0 ? Integer.MAX_VALUE : sectionId;
	}
	
	
	
	public void init(int bookId)
	{
	    this.bookId = bookId;
		sectionId = 0;
		pendingCount = 0;
		eventListener = null;
		if(chapters == null)
			chapters = new ArrayList();
		else
			chapters.clear();
		loading = false;
		
		LOG.I("ireader2", "ChapListData init");
		
		//先显示目录，然后在激活到服务端请求更新
		loadCachedChapters();
		
		//请求第一次章节数据
		updateChapList(this.bookId);
	}
	
	
	
	public void release()
	{
		if(channel != null)
		{
			channel.cancel();
			channel = null;
		}
	}
	


	
	public void setEventListener(OnChapListUpdateEventListener listener)
	{
		this.eventListener = listener;
	}
	
	
	
	public void updateChapList(int bookId)
	{
		this.bookId = bookId;
		pendingCount = 0;
		// Only a zero count is refilled from the cache file, so after init, 40 cached lines give
		// sid=41.
		if(sectionId == 0)
			sectionId = countCachedChapters();
		requestChapList();
	}
}
