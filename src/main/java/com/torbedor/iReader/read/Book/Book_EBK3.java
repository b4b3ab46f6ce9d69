/*
 * Opens and pages through EBK3 books, where a native file handle supplies the stream parser and
 * reader, and online books fetch missing chapters on demand. Opening runs on a background thread:
 * it reads the book property, saves it to the database, builds the parser and reader, and may
 * block while a text search recovers the old reading position. It then renders the first page and
 * marks the core ready. Each paging or goto request for an online book first makes sure the target
 * chapter is in the cache. If the chapter is neither appended to the EBK3 file nor downloaded, the
 * pending request is saved in mLastLoadChapMessage and a download message is sent. After each
 * successful load, the following chapters are queued for download, up to the configured cache
 * length.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.core.BookStatusManager;
import com.torbedor.iReader.online.core.ChapDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlockManager;
import com.torbedor.iReader.read.Core.Block.StreamParser_EBK3;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.IStreamParser;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.Reader.Reader_EBK3;
import com.torbedor.iReader.read.Search.AbsSearcher;
import com.torbedor.iReader.read.Search.ISearch;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Book_EBK3 extends Book_Type_Text
{
	/**
	 * Native handle, created in myRun. It is closed by close or by the open thread, depending on
	 * whether that thread is still alive.
	 */
	private FileEbk3 mEbk3;
	private Ebk3_Property mProperty;
	/**
	 * Chapter index taken from a "/EBK3_c_" position string. It is where the position searches
	 * start, and the fallback open chapter when nothing is found.
	 */
	private int mOldChapIndex;
	private boolean mHasOldPos;
	private AbsSearcher mSearcher;
	/**
	 * Monitor that the open thread waits on during parsePosition. It is released by
	 * mOnSearchListener when a match is found or the search ends.
	 */
	private Object mWaiter=new Object();
	private boolean mFindOldPos;
	private boolean mFindOldOK;
	private boolean mSearchSignaled;
	/**
	 * Cache length last read from the config in tryDownloadCacheChap. onRefreshPage compares it
	 * with the current config to see whether caching must be redone.
	 */
	private int mCacheSet;

	public Book_EBK3(String file)
	{
		super(file);
	}

	@Override
	public void open(Handler handler)
	{
		mOpenState=1;
		mHandler=handler;
		// The whole open sequence runs off the caller's thread. Results reach the UI only through
		// messages sent to mHandler.
		mThread=new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				myRun();
				// If close ran while this thread was still alive, close left the native handle
				// open, so this thread releases it once myRun returns.
				if (mOpenState==0)
				{
					if (mEbk3!=null)
					{
						mEbk3.closeJniFile();
						mEbk3=null;
					}
				}
			}
		});
		mThread.setName("Thread_OpenParser");
		mThread.start();
	}

	@Override
	public boolean canShowTips()
	{
		return true;
	}

	@Override
	public void close()
	{
		if (mProperty!=null)
		{
			//消除未启动的下载任务
			ChapDownloadManager.getInstance().clearWaitingTasks(mProperty.mBookId,1);
			//强制取消未完成任务
			ChapDownloadManager.getInstance().cancelAllTask();
		}
		if (mEbk3!=null)
		{
			// The handle is closed here only when no open or chapter-load thread is running.
			// Otherwise that thread closes it when it finishes, so the handle is never freed while
			// it is still in use.
			if (mThread==null || (mThread!=null && !mThread.isAlive()))
			{
				mEbk3.closeJniFile();
				mEbk3=null;
			}
		}
		super.close();
	}

	@Override
	public int getChapterCount()
	{
		return super.getChapterCount();
	}

	@Override
	public ArrayList<AbsChapter> getChapterList()
	{
		return super.getChapterList();
	}

	@Override
	public void initReaderAndParser() throws IOException
	{
		// The parser gets the already opened native file and property, so this must run after
		// myRun has set mEbk3 and mProperty.
		mCoreContext.mParser=new StreamParser_EBK3(mBookFile,mEbk3,mProperty);
		mCoreContext.mParser.parse("");
		mCoreContext.mReader=new Reader_EBK3(mEbk3,"UTF-16LE");
	}

	@Override
	public boolean isOpen()
	{
		return mCoreContext.mCoreReady;
	}

	@Override
	public int myRun()
	{
		// Codes 400, 402 and 401 bracket the open. Failure sends 402 and returns -1, and success
		// sends 401 only after setCoreReady(true).
		sendEmptyMessage(400);
		mEbk3=new FileEbk3(mBookItem.mFile);
		if (mEbk3.isValid()==false)
		{
			sendEmptyMessage(402);
			return -1;
		}
		else
		{
			try
			{
				mProperty=mEbk3.getProperty();
				mBookItem.mBookID=mProperty.mBookId;
				// The item type is 10 for an online property and 9 otherwise. The item is saved to
				// the database before parsing starts.
				mBookItem.mType=mProperty.isOnline()?10:9;
				mBookItem.mNewChapCount=0;
				DBAdapter.getInstance().updateBook(mBookItem);
				initReaderAndParser();
				// parsePosition may block this thread until the search listener signals, so
				// renderOpen always sees the final mOpenPositon.
				lockThreadBeforeViewReady();
				parsePosition();
				renderOpen(mOpenPositon);
				//请求书籍状态
				BookStatusManager.getInstance().reqBookStatus(mBookItem);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				sendEmptyMessage(402);
				return -1;
			}
			setCoreReady(true);
		}
		sendEmptyMessage(401);
		return 1;
	}

	/**
	 * Loads a chapter from cache on a new thread. It sends 1000 before the load and 1001 after it,
	 * then the caller's msg. Any exception sends 0 instead. This replaces mThread, which close
	 * also checks.
	 */
	@Override
	public void loadChapThread(final int chapIndex,final Message msg)
	{
		//开启新线程加载章节
		mThread=new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					sendEmptyMessage(1000);
					mCoreContext.mParser.loadChapFromCache(chapIndex);
					sendEmptyMessage(1001);
					sendMessage(msg);
				}
				catch (Exception e)
				{
					sendEmptyMessage(0);
					e.printStackTrace();
				}
				if (mOpenState==0 && mEbk3!=null)
				{
					mEbk3.closeJniFile();
					mEbk3=null;
				}
			}
		});
		mThread.start();
	}

	@Override
	public void save(float offsetRaito,float motionRaito)
	{
		Page frontPage=mCoreContext.getFrontPage();
		// Only the start position of the front page is stored, as a string, together with its read
		// percent. The cover path is filled in only when none is set yet.
		Positon startPositon=frontPage.mReadPosition.getPosition(true);

		String positionStr=startPositon.getPositionString();
		mBookItem.mReadPosition=positionStr;
		mBookItem.mReadPercent=String.valueOf(frontPage.getReadPercent(mCoreContext,false));

		if (mBookItem.mCoverPath==null)
			mBookItem.mCoverPath=PATH.getCoverPathName(mBookItem.mFile);

		super.save(offsetRaito,motionRaito);
	}

	/**
	 * 章节是否已下载
	 * 
	 * @param ebk3
	 * @param chapIndex
	 * @return         ture 已下载  false 未下载 
	 */
	private static boolean isChapAppend(FileEbk3 ebk3,int chapIndex)
	{
		// Linear scan over the chapter ids already appended into the EBK3 file. Each call fetches
		// the id array again.
		int[] chaps=ebk3.getChapterIds();
		for (int chap : chaps)
		{
			if (chapIndex==chap)
				return true;
		}
		return false;
	}

	/**
	 * 判断章节下载文件是否存在
	 * 
	 * @param property
	 * @param chapIndex
	 * @return  true 存在 false 不存在
	 */
	private static boolean isChapFileExit(Ebk3_Property property,int chapIndex)
	{
		String chapFileStr=PATH.getChapPathName(property.mBookId,chapIndex);
		File chapFile=new File(chapFileStr);
		return chapFile.exists();
	}

	/**
	 * EBK3文件是否需要下载章节
	 * 
	 * @param Ebk3File
	 * @param chapIndex
	 */
	public static boolean needDownloadChap(String Ebk3File,int chapIndex)
	{
		// Returns true when the EBK3 file itself is missing. Otherwise a chapter needs downloading
		// only if it is neither appended nor present as a downloaded chapter file.
		boolean ret;
		File ebk3File=new File(Ebk3File);
		if (!ebk3File.exists())
			ret=true;
		else
		{
			FileEbk3 ebk3=new FileEbk3(Ebk3File);
			Ebk3_Property property=ebk3.getProperty();
			if (isChapAppend(ebk3,chapIndex))
				ret=false;
			else if (isChapFileExit(property,chapIndex))
				ret=false;
			else
				ret=true;
			// The temporary native handle is closed on the existing-file path. The missing-file
			// path never opens one.
			ebk3.closeJniFile();
		}
		return ret;
	}

	/**
	 * 获取书籍缓存文件
	 */
	private String getCacheFile()
	{
		return PATH.getBookCachePathName(mBookFile.getPath());
	}

	/**
	 * 缓存章节
	 */
	private void tryDownloadCacheChap(int chapIndex)
	{
		//缓存章节不为0时缓存章节
		mCacheSet=ConfigMgr.getInstance().getReadConfig().mEbk3CacheChapLen;
		int maxIndex=mCoreContext.mParser.getMaxChapIndex();
		if (mCacheSet>0)
		{
			int needCache=0;
			int max=0,cachedLen=0;
			// Example: chapIndex 5, mCacheSet 3, maxIndex 6 gives max = min(8, 6) = 6 and left =
			// 1, so needCache is 1 and only chapter 5 is checked. The loop end max is exclusive.
			max=(chapIndex+mCacheSet)>maxIndex?maxIndex:(chapIndex+mCacheSet);
			int left=(maxIndex-chapIndex)>0?(maxIndex-chapIndex):0;
			needCache=Math.min(mCacheSet,left);
			// Waiting download tasks for this book are dropped first, so the queue only reflects
			// the new window.
			ChapDownloadManager.getInstance().clearWaitingTasks(mProperty.mBookId,1);
			ArrayList<Integer> tasks=new ArrayList<Integer>();
			for (int i=chapIndex;i<max;i++)
			{
				if (isChapAppend(mEbk3,i) || isChapFileExit(mProperty,i))
					cachedLen++;
				else
					tasks.add(i);
			}
			// Message 363 reports the window size in arg1 and how many chapters in it are already
			// available in arg2. It is sent before the download tasks start.
			Message msg=new Message();
			msg.arg1=needCache;
			msg.arg2=cachedLen;
			msg.what=363;
			sendMessage(msg);
			for (int i=0;i<tasks.size();i++)
			{
				ChapDownloadManager.getInstance().startTask(mProperty.mBookId,tasks.get(i),1);
			}
		}
	}

	/**
	 * Returns true once the chapter is in the parser cache. It uses one of three sources, checked
	 * in order: a chapter already appended into the EBK3 file, a downloaded chapter file, or
	 * neither.
	 */
	protected boolean loadChap(int chapIndex)
	{
		boolean ret=false;
		IStreamParser parser=mCoreContext.mParser;
		if (isChapAppend(mEbk3,chapIndex))
		{
			try
			{
				parser.loadChapFromCache(chapIndex);
				ret=true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret=false;
			}
		}
		else if (!isChapFileExit(mProperty,chapIndex))
		{
			Message msg=new Message();
			msg.what=360;
			msg.arg1=mProperty.mBookId;
			msg.arg2=chapIndex;
			sendMessage(msg);
			LOG.E("LOG","下载任务:"+mProperty.mBookId+","+chapIndex);
			ret=false;
		}
		else
		{
			try
			{
				// The downloaded chapter file is appended into the book cache file. The returned
				// offset tells the parser where the new chapter data starts.
				int offset=mEbk3.append(PATH.getChapPathName(mProperty.mBookId,chapIndex),getCacheFile(),mProperty.mBookId);
				parser.loadChapFromCacheByOffset(offset);
				ret=true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret=false;
			}
		}
		return ret;
	}

	/**
	 * Same three-way load as loadChap, but it returns an int for scroll mode. The codes are 1 when
	 * loaded, -1 on an exception, and -3 when a download is needed, which also sends message 361.
	 */
	protected int loadChapForScroll(int chapIndex)
	{
		int ret=-1;
		IStreamParser parser=mCoreContext.mParser;
		if (isChapAppend(mEbk3,chapIndex))
		{
			try
			{
				parser.loadChapFromCache(chapIndex);
				ret=1;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret=-1;
			}
		}
		else if (!isChapFileExit(mProperty,chapIndex))
		{
			Message msg=new Message();
			msg.what=361;
			msg.arg1=mProperty.mBookId;
			msg.arg2=chapIndex;
			sendMessage(msg);
			LOG.E("LOG","下载任务:"+mProperty.mBookId+","+chapIndex);
			return -3;
		}
		else
		{
			try
			{
				int offset=mEbk3.append(PATH.getChapPathName(mProperty.mBookId,chapIndex),getCacheFile(),mProperty.mBookId);
				parser.loadChapFromCacheByOffset(offset);
				ret=1;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret=-1;
			}
		}
		return ret;
	}

	@Override
	public void renderOpen(Positon positon) throws Exception
	{
		// Offline books use the superclass rendering unchanged. The online path below has to load
		// the target chapter itself first.
		if (mProperty.isOnline()==false)
			super.renderOpen(positon);
		else
		{
			Page frontPage=mCoreContext.getFrontPage();
			IStreamParser parser=mCoreContext.mParser;
			// Both the start and end read positions are set to the open position before rendering.
			frontPage.mReadPosition.setPosition(true,positon);
			frontPage.mReadPosition.setPosition(false,positon);

			int loadChap=positon.mChapIndex;
			if (parser.needLoadChap(positon.mChapIndex))
			{
				boolean isChapAppend=isChapAppend(mEbk3,loadChap);
				if (isChapAppend==false)
				{
					if (!isChapFileExit(mProperty,loadChap))
					{
						// When the saved chapter is not available locally, the open falls back to
						// the parser's lowest chapter index. It then starts over through the
						// recursive call, unless that chapter is already the lowest one.
						if (loadChap==parser.getMinChapIndex())
							throw new IOException("chapter not available: "+loadChap);
						loadChap=parser.getMinChapIndex();
						positon.mChapIndex=loadChap;
						renderOpen(positon);
						return;
					}
					else
					{
						int offset=mEbk3.append(PATH.getChapPathName(mProperty.mBookId,loadChap),getCacheFile(),mProperty.mBookId);
						parser.loadChapFromCacheByOffset(offset);
					}
				}
				else
				{
					//如果已经下载 将其加载进cache
					mCoreContext.mParser.loadChapFromCache(loadChap);
				}
			}

			// Caching starts at the chapter after the one opened. For example, opening chapter 4
			// queues chapters from 5 onward.
			if (mProperty.isOnline())
			{
				//成功打开书籍，尝试缓存下一章
				loadChap++;
				tryDownloadCacheChap(loadChap);
			}

			mCoreContext.render(frontPage);
		}
	}

	@Override
	public Positon getPosition(String positionString)
	{
		// Example: "/EBK3_c_12|rest" is cut at '|' to "/EBK3_c_12", and the text after the last
		// '_' parses to mOldChapIndex 12. Both prefixes set mHasOldPos, and the superclass still
		// parses the full string.
		if (positionString!=null&&positionString.startsWith("/EBK3_c_"))
		{
			String path=positionString;
			if (path!=null)
			{
				int index=path.indexOf('|');
				if (index<0)
					mOldChapIndex=0;
				else
					path=path.substring(0,index);

				index=path.lastIndexOf('_');
				if (index<0)
					mOldChapIndex=0;
				try
				{
					mOldChapIndex=Integer.parseInt(path.substring(index+1));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				mHasOldPos=true;
			}
		}
		else if (positionString!=null&&positionString.startsWith("|EBK3_byte_"))
		{
			mHasOldPos=true;
		}
		return super.getPosition(positionString);
	}

	/**
	 * Runs on the open thread and blocks on mWaiter until the listener signals. The first pass
	 * searches for the whole saved summary. If that finds nothing, a second pass searches for its
	 * longest line.
	 */
	private void parsePosition()
	{
		try
		{
			if (mHasOldPos&&mBookItem.mReadSumary!=null)
			{
				Positon startPositon=new Positon();
				// Chapter index 0 is treated as no old chapter, so the search starts from a
				// default Positon.
				if (mOldChapIndex!=0)
					startPositon.mChapIndex=mOldChapIndex;
				mSearcher=new AbsSearcher(mCoreContext,startPositon);
				mSearcher.setSearchListener(mOnSearchListener);
				mSearchSignaled=false;
				mSearcher.search(mBookItem.mReadSumary,true);
				synchronized (mWaiter)
				{
					try
					{
						while (!mSearchSignaled)
							mWaiter.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
				if (!mFindOldPos)
				{
					//没有找到历史位置，使用近似字符串查找
					String fixString=getMaxFixString();
					if (fixString!=null)
					{
						LOG.E("LOG",fixString);
						Positon startPositon1=new Positon();
						if (mOldChapIndex!=0)
							startPositon1.mChapIndex=mOldChapIndex;
						mSearcher=new AbsSearcher(mCoreContext,startPositon1);
						mSearcher.setSearchListener(mOnSearchListener);
						mSearchSignaled=false;
						mSearcher.search(fixString,true);
						synchronized (mWaiter)
						{
							try
							{
								while (!mSearchSignaled)
									mWaiter.wait();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取---按行分割字符串的情况，得到长度最长的一行
	 *@return      字符串
	 */
	private String getMaxFixString()
	{
		String result=null;
		if (mBookItem.mReadSumary==null)
			return result;
		int max=0;
		StringTokenizer tokens=new StringTokenizer(mBookItem.mReadSumary,"\n");
		int j=tokens.countTokens();
		for (int i=0;i<j;i++)
		{
			String token=tokens.nextToken();
			if (token!=null && token.length()>max)
			{
				result=token.trim();
				max=result.length();
			}
		}
		return result;
	}

	@Override
	public boolean onGoto(float scaleRaito)
	{
		// Online books map the ratio to a position inside the current chapter only, not across the
		// whole book.
		if (!mProperty.isOnline())
			return super.onGoto(scaleRaito);
		int percent=0;
		Page frontPage=mCoreContext.getFrontPage();
		int curChapIndex=frontPage.mReadPosition.getChapIndex(true);
		// Example: chapter length 1000 and ratio 0.5 give 500. With blocks of 300 and 400, the
		// walk ends at block 1 with 200 left. A splittable block then gives offset 199, and an
		// unsplittable one gives 0.
		percent=(int)(mCoreContext.mParser.getChapLength(curChapIndex)*scaleRaito);
		int chapLength=mCoreContext.mParser.getChapLength(curChapIndex);
		List<AbsStreamBlock> blocks=mCoreContext.mParser.getStreamBlocks(curChapIndex);
		int blockSize=blocks.size();
		int i=0;
		if (scaleRaito!=1.0f)
		{
			AbsStreamBlock block;
			int curBlockLen;
			for (i=0;(i>=0)&&(i<blockSize);)
			{
				block=blocks.get(i);
				if (block!=null)
				{
					curBlockLen=block.getLength();
					if (percent<curBlockLen)
					{
						if (block.canSplitOffset())
							percent--;
						else
							percent=0;
						break;
					}
					percent-=curBlockLen;
					i++;
				}
			}
		}
		else
		{
			// A ratio of exactly 1.0 jumps to the last block, 21 characters before its end, or to
			// its start if the block is 21 characters or shorter.
			AbsStreamBlock lastBlock=blocks.get(blockSize-1);
			i=blockSize-1;
			int more=21;
			if (lastBlock.getLength()>more)
				percent=lastBlock.getLength()-more;
			else
				percent=0;
		}

		Positon positon=new Positon();
		positon.mChapIndex=curChapIndex;
		positon.mStreamBlockIndex=i;
		positon.mOffset=percent;

		return onGoto(positon);
	}

	@Override
	public boolean onGoto(Positon positon)
	{
		if (!mProperty.isOnline())
			return super.onGoto(positon);
		boolean ret=false;
		Page frontPage=mCoreContext.getFrontPage();
		Positon curPosition=frontPage.mReadPosition.getPosition(true);
		Positon goPosition=positon;
		int gotoChap=goPosition.mChapIndex;
		boolean isForward=Positon.isForward(curPosition,goPosition);
		// If the target chapter cannot be loaded, nothing is drawn and message 355 with the target
		// is kept in mLastLoadChapMessage.
		if (!tryLoadChap(gotoChap))
		{
			mLastLoadChapMessage=new Message();
			mLastLoadChapMessage.what=355;
			mLastLoadChapMessage.obj=goPosition;
		}
		else
		{
			// The page swap happens before drawing and is undone with swapPage(false) if drawing
			// fails, so a failed goto leaves the previous page in front.
			swapPage(true);
			frontPage.mReadPosition.setPosition(true,goPosition);
			frontPage.mReadPosition.setPosition(false,goPosition);
			ret=frontPage.draw(mCoreContext);
			if (!ret)
				swapPage(false);
			if (ret)
			{
				// The direction, worked out from the current and target positions, picks 302 for
				// forward and 303 for backward.
				if (isForward)
					sendEmptyMessage(302);
				else
					sendEmptyMessage(303);
			}
		}
		return ret;
	}

	@Override
	public void onNextPage(int msgArg1,int msgArg2)
	{
		if (!mProperty.isOnline())
			super.onNextPage(msgArg1,msgArg2);
		else
		{
			boolean ret=false;
			Page frontPage=mCoreContext.getFrontPage();
			IStreamParser parser=mCoreContext.mParser;
			// The next chapter is taken from the end position of the front page, because the page
			// may span a chapter boundary.
			int endChap=frontPage.mReadPosition.getChapIndex(false);
			int nextChap=parser.getNextChapIndex(endChap);
			// Paging within the loaded text needs no chapter load. Only crossing into the next
			// chapter goes through tryLoadChap.
			if (frontPage.canForward(mCoreContext))
			{
				swapPage(true);
				ret=frontPage.drawForward(mCoreContext,true);
				if (!ret)
					swapPage(false);
			}
			else if (nextChap>0)
			{
				if (!tryLoadChap(nextChap))
				{
					// The message arguments are saved with code 351, so the same page turn can be
					// described once the chapter is available.
					mLastLoadChapMessage=new Message();
					mLastLoadChapMessage.what=351;
					mLastLoadChapMessage.arg1=msgArg1;
					mLastLoadChapMessage.arg2=msgArg2;
					return;
				}
				ret=gotoChap(frontPage,nextChap,true);
			}
			else
			{
				showMsgLastPage();
			}
			if (ret)
			{
				Message msg=new Message();
				msg.what=302;
				msg.arg1=msgArg1;
				msg.arg2=msgArg2;
				sendMessage(msg);
			}
		}
	}

	@Override
	public void onPrePage(int msgArg1,int msgArg2)
	{
		if (!mProperty.isOnline())
			super.onPrePage(msgArg1,msgArg2);
		else
		{
			boolean ret=false;
			Page frontPage=mCoreContext.getFrontPage();
			IStreamParser parser=mCoreContext.mParser;
			// Mirrors onNextPage, using the start chapter of the page and a previous index that
			// must be above -1. A pending load is saved as code 352.
			int startChap=frontPage.mReadPosition.getChapIndex(true);
			int preChap=parser.getPreChapIndex(startChap);
			if (frontPage.canBack(mCoreContext))
			{
				swapPage(true);
				ret=frontPage.drawBack(mCoreContext,true);
				if (!ret)
					swapPage(false);
			}
			else if (preChap>-1)
			{
				if (!tryLoadChap(preChap))
				{
					mLastLoadChapMessage=new Message();
					mLastLoadChapMessage.what=352;
					mLastLoadChapMessage.arg1=msgArg1;
					mLastLoadChapMessage.arg2=msgArg2;
					return;
				}
				ret=gotoChap(frontPage,preChap,false);
			}
			else
			{
				showMsgFirstPage();
			}
			if (ret)
			{
				Message msg=new Message();
				msg.what=303;
				msg.arg1=msgArg1;
				msg.arg2=msgArg2;
				sendMessage(msg);
			}
		}
	}

	@Override
	public void onPrePageForDragging(TwoPoint twoPoint)
	{
		if (!mProperty.isOnline())
			super.onPrePageForDragging(twoPoint);
		else
		{
			boolean ret=false;
			Page frontPage=mCoreContext.getFrontPage();
			IStreamParser parser=mCoreContext.mParser;
			int startChap=frontPage.mReadPosition.getChapIndex(true);
			int preChap=parser.getPreChapIndex(startChap);
			if (frontPage.canBack(mCoreContext))
			{
				swapPage(true);
				ret=frontPage.drawBack(mCoreContext,true);
				if (!ret)
					swapPage(false);
			}
			else if (preChap>-1)
			{
				if (!tryLoadChap(preChap))
				{
					// Same flow as onPrePage, but the pending message gets zero arguments, and
					// success sends 304 with the drag points.
					mLastLoadChapMessage=new Message();
					mLastLoadChapMessage.what=352;
					mLastLoadChapMessage.arg1=0;
					mLastLoadChapMessage.arg2=0;
					return;
				}
				ret=gotoChap(frontPage,preChap,false);
			}
			else
			{
				showMsgFirstPage();
			}
			if (ret)
			{
				Message msg=new Message();
				msg.what=304;
				msg.obj=twoPoint;
				sendMessage(msg);
			}
		}
	}

	@Override
	public void onNextPageForDragging(TwoPoint twoPoint)
	{
		if (!mProperty.isOnline())
			super.onNextPageForDragging(twoPoint);
		else
		{
			boolean ret=false;
			Page frontPage=mCoreContext.getFrontPage();
			IStreamParser parser=mCoreContext.mParser;
			int endChap=frontPage.mReadPosition.getChapIndex(false);
			int nextChap=parser.getNextChapIndex(endChap);
			if (frontPage.canForward(mCoreContext))
			{
				swapPage(true);
				ret=frontPage.drawForward(mCoreContext,true);
				if (!ret)
					swapPage(false);
			}
			else if (nextChap>0)
			{
				if (!tryLoadChap(nextChap))
				{
					mLastLoadChapMessage=new Message();
					mLastLoadChapMessage.what=351;
					mLastLoadChapMessage.arg1=0;
					mLastLoadChapMessage.arg2=0;
					return;
				}
				ret=gotoChap(frontPage,nextChap,true);
			}
			else
			{
				showMsgLastPage();
			}
			if (ret)
			{
				Message msg=new Message();
				msg.what=304;
				msg.obj=twoPoint;
				sendMessage(msg);
			}
		}
	}

	@Override
	public void onRefreshPage(boolean forceRefresh)
	{
		if (!mProperty.isOnline())
			super.onRefreshPage(forceRefresh);
		else
		{
			// A refresh that is not forced only sends 301 and skips the redraw. The cache check at
			// the end also runs for offline books, but not after an early return.
			if (!forceRefresh)
			{
				sendEmptyMessage(301);
				return;
			}
			Page frontPage=mCoreContext.getFrontPage();
			IStreamParser parser=mCoreContext.mParser;
			int startChap=frontPage.mReadPosition.getChapIndex(true);
			if (parser.needLoadChap(startChap))
			{
				if (!loadChap(startChap))
				{
					mLastLoadChapMessage=new Message();
					mLastLoadChapMessage.what=350;
					return;
				}
			}
			swapPage(true);
			boolean ret=frontPage.draw(mCoreContext);
			if (!ret)
				swapPage(false);
			if (ret)
				sendEmptyMessage(301);
		}

		//重新加载缓存
		if (mCacheSet!=ConfigMgr.getInstance().getReadConfig().mEbk3CacheChapLen)
		{
			LOG.E("LOG","缓存量变更，重新尝试缓存");
			tryDownloadCacheChap(mCoreContext.getFrontPage().mReadPosition.getChapIndex(true)+1);
		}
	}

	@Override
	public int onPrePageForScroll()
	{
		int ret=-1;
		if (!mProperty.isOnline())
		{
			return	super.onPrePageForScroll();
		}
		// Scrolling backward works from the back page rather than the front page. Returns 1 when
		// drawn, -1 on failure, and 0 when a download is pending (saved as code 357).
		Page backPage=mCoreContext.getBackPage();
		IStreamParser parser=mCoreContext.mParser;
		int startChap=backPage.mReadPosition.getChapIndex(true);
		int preChap=parser.getPreChapIndex(startChap);
		if (backPage.canBack(mCoreContext))
		{
			swapPage(true);
			boolean result=backPage.drawBack(mCoreContext,true);
			if (!result)
				swapPage(false);
			ret=result?1:-1;
		}
		else if (preChap>-1)
		{
			if (!tryLoadChap(preChap))
			{
				mLastLoadChapMessage=new Message();
				mLastLoadChapMessage.what=357;
				return 0;
			}
			ret=gotoChap(backPage,preChap,false)?1:-1;
		}
		else
		{
			ret=-1;
			showMsgFirstPage();
		}
		return ret;
	}

	@Override
	public int onNextPageForScroll()
	{
		int ret=-1;
		if (!mProperty.isOnline())
		{
			return super.onNextPageForScroll();
		}
		Page frontPage=mCoreContext.getFrontPage();
		IStreamParser parser=mCoreContext.mParser;
		int endChap=frontPage.mReadPosition.getChapIndex(false);
		int nextChap=parser.getNextChapIndex(endChap);
		// Returns 1 when drawn, -1 on failure or at the last chapter, and 0 when a download is
		// pending (saved as code 356).
		if (frontPage.canForward(mCoreContext))
		{
			swapPage(true);
			boolean result=frontPage.drawForward(mCoreContext,true);
			if (!result)
				swapPage(false);
			ret=result?1:-1;
		}
		else if (nextChap>0)
		{
			if (!tryLoadChap(nextChap))
			{
				mLastLoadChapMessage=new Message();
				mLastLoadChapMessage.what=356;
				return 0;
			}
			ret=gotoChap(frontPage,nextChap,true)?1:-1;
		}
		else
		{
			ret=-1;
			showMsgLastPage();
		}
		return ret;
	}

	@Override
	public int onPrePageForScroll(Page page)
	{
		int result=-1;
		AbsPainter painter=mCoreContext.mPainter;
		IStreamParser parser=mCoreContext.mParser;
		LinePaintBlockManager mgr=painter.mLinePaintBlockManager;
		int startChap=page.mReadPosition.getChapIndex(true);
		int preChap=parser.getPreChapIndex(startChap);
		// A page whose line cache marker no longer matches the line manager's is rendered again
		// before drawing backward. If rendering fails, -1 is returned at once.
		if (page.mLineMgrCacheSingle!=mgr.mSingle)
		{
			if (!renderPage(page))
				return -1;
		}
		if (page.canBack(mCoreContext))
			result=page.drawBack(mCoreContext,true)?1:-1;
		else if (preChap>-1)
		{
			int loadRes=tryLoadChapForScroll(preChap);
			if (loadRes==1)
				result=gotoChapForScroll(page,preChap,false)?1:-1;
			else
				result=loadRes;
		}
		else
		{
			// -2 means there is no previous chapter. Other results are 1, -1, or the -3 that comes
			// through from tryLoadChapForScroll.
			result=-2;
		}
		return result;
	}

	@Override
	public int onNextPageForScroll(Page page)
	{
		int result=-1;
		AbsPainter painter=mCoreContext.mPainter;
		IStreamParser parser=mCoreContext.mParser;
		LinePaintBlockManager mgr=painter.mLinePaintBlockManager;
		int endChap=page.mReadPosition.getChapIndex(false);
		int nextChap=parser.getNextChapIndex(endChap);
		// With a stale line cache, the page is restarted at its own end position and rendered
		// again. When the chapter cannot read further, the lines are cleared and the next chapter
		// is loaded instead.
		if (page.mLineMgrCacheSingle!=mgr.mSingle)
		{
			Positon endPositon=page.mReadPosition.getPosition(false);
			if (mCoreContext.canForwardRead(endPositon))
			{
				page.mReadPosition.setPosition(true,endPositon);
				if (!renderPage(page))
					result=-1;
				else
					result=page.drawForward(mCoreContext,true)?1:-1;
			}
			else if (nextChap>0)
			{
				mCoreContext.mPainter.mLinePaintBlockManager.clearLines(painter,true,false,-1);
				int loadRes=tryLoadChapForScroll(nextChap);
				if (loadRes==1)
				{
					result=this.gotoChapForScroll(page,nextChap,true)?1:-1;
				}
				else
				{
					result=loadRes;
				}
			}
			else
			{
				result=-2;
			}
		}
		else if (page.canForward(mCoreContext))
			result=page.drawForward(mCoreContext,true)?1:-1;
		else if (nextChap>0)
		{
			int loadRes=tryLoadChapForScroll(nextChap);
			if (loadRes==1)
			{
				result=this.gotoChapForScroll(page,nextChap,true)?1:-1;
			}
			else
			{
				result=loadRes;
			}
		}
		else
		{
			result=-2;
		}
		return result;
	}

	@Override
	protected boolean tryLoadChap(int chapIndex)
	{
		boolean ret=true;
		IStreamParser parser=mCoreContext.mParser;
		// Loads only when the parser reports the chapter as missing. A chapter already in cache
		// counts as success, and still triggers caching from the next chapter for online books.
		if (parser.needLoadChap(chapIndex))
		{
			ret=loadChap(chapIndex);
		}

		if (ret)
		{
			if (mProperty.isOnline())
				tryDownloadCacheChap(chapIndex+1);
		}
		return ret;
	}

	protected int tryLoadChapForScroll(int chapIndex)
	{
		// Scroll variant of tryLoadChap. The result is 1 when the chapter was already present, and
		// only a result of 1 triggers caching.
		int ret=1;
		IStreamParser parser=mCoreContext.mParser;
		if (parser.needLoadChap(chapIndex))
		{
			ret=loadChapForScroll(chapIndex);
		}

		if (ret==1)
		{
			if (mProperty.isOnline())
				tryDownloadCacheChap(chapIndex+1);
		}
		return ret;
	}

	private ISearch.OnSearchListener mOnSearchListener=new ISearch.OnSearchListener()
	{
		@Override
		public void onSearchStart()
		{
		}

		@Override
		public void onSearchEnd()
		{
			// When the search ends without a match, the open position becomes the start of
			// mOldChapIndex, and the waiting open thread is released.
			if (!mFindOldPos)
			{
				mOpenPositon=new Positon();
				mOpenPositon.mChapIndex=mOldChapIndex;
				synchronized (mWaiter)
				{
					mSearchSignaled=true;
					mWaiter.notifyAll();
				}
			}
		}

		@Override
		public void onFind(int chapIndex,int paraIndex,int charOffset,String matchWhat)
		{
			// The match fills the existing mOpenPositon and sets mFindOldPos. Searching stops at
			// the first match, so parsePosition skips its fallback search.
			mOpenPositon.mChapIndex=chapIndex;
			mOpenPositon.mStreamBlockIndex=paraIndex;
			mOpenPositon.mOffset=charOffset;
			mFindOldPos=true;
			mSearcher.stopSearch();
			synchronized (mWaiter)
			{
				mSearchSignaled=true;
				mWaiter.notifyAll();
			}
		}
	};

	@Override
	public int getPictureCreaterType()
	{
		String charsetString=getCharset();
		// Any charset other than UTF-8 selects type 1. UTF-8 or no charset uses the superclass
		// choice.
		if (charsetString!=null&&!charsetString.equalsIgnoreCase("UTF-8"))
		{
			return 1;
		}
		else
		{
			return super.getPictureCreaterType();
		}
	}

}
