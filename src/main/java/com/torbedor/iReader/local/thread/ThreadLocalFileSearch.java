/*
 * Lists book files under a path on the worker thread. It either reads one directory level through
 * LocalFileFilter or walks the tree depth-first against the regex. Each accepted item goes to the
 * listener on the handler's thread as soon as it is found. The whole list is then sorted and sent
 * as message 802. For single-level reads a FileObserver watches the directory and forwards create
 * and delete events as messages 803 and 804.
 */
package com.torbedor.iReader.local.thread;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.LocalFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 文件名搜索/扫描线程*/
@SuppressWarnings("unchecked")
public class ThreadLocalFileSearch extends ThreadLocalBase{
	
	/**
	 * Files shorter than this many bytes are skipped by the recursive search only; readDirectory
	 * applies no size limit.
	 */
	private static final int FILE_MIN_SIZE = 1*1024;
	private SearchItemListener mItemListener;
	private String mCurrSearchPath = "";
	private LocalFileFilter mFilter;
	
	private boolean mRecursiveSearch;
	
	protected Matcher mFilterMatcher;
	private String mRegex;
	private boolean isShowDir = false;
	/**当前文件夹文件数量，用来判断该文件下是否有文件存在*/
	public int mCruReadDirectoryFileCount;
	/**
	 * Counts listed items whose canImport is true. It is reset at the start of run and again in
	 * readDirectory.
	 */
	public int mCountEnableOpenBook;
	/**中间处理的文件信息的排序比较器*/
	protected Comparator mComparator;

	
	protected FileWatcher mFileWatcher;
	
	public ThreadLocalFileSearch(String path, Handler handler, String regex, boolean showDir, boolean recursiveSearch)
	{
		super(handler);
		mFilter = new LocalFileFilter();
		
		// Sets the default name comparator. The six-argument constructor then replaces it, and a
		// null replacement makes run skip sorting.
		setSortComparator();
		
		mCurrSearchPath = path;
		mRegex = regex;
		isShowDir = showDir;
		mRecursiveSearch = recursiveSearch;
	}
	public ThreadLocalFileSearch(String path, Handler handler, String regex, Comparator comparator, boolean showDir, boolean recursiveSearch)
	{
		this(path, handler, regex, showDir, recursiveSearch);
		mComparator = comparator;
	}
	
	public void setSearchItemListener(SearchItemListener l) {
		mItemListener = l;
	}
	@Override
	public void run() {
		mCountEnableOpenBook = 0;
		if(mStop == false)
		{
			APP.sendMessageDelay(809,APP.getAppContext().getResources().getString(R.string.file_come_frist), 200);
			
			// Ensures a trailing slash, so "/sdcard" becomes "/sdcard/" before the path is
			// reported with message 807.
			if(!mCurrSearchPath.endsWith("/"))
				mCurrSearchPath = mCurrSearchPath + "/";
			
			sendHandleCurrSearchPath();
			
			// Must run before readDirectory, which lists through mFilter and relies on the matcher
			// installed here. Recompiling on every run lets a regex changed through setRegex take
			// effect.
			setFilterMatcher();
			ArrayList<FileItem> items = null;
			
			if (mRecursiveSearch) {
				items = new ArrayList<FileItem>();
				File f = new File(mCurrSearchPath);
				search(f, items);
			} else {
				items = readDirectory();
			}
			
			mHandler.removeMessages(809);
			
			if(items != null && mComparator != null)
				Collections.sort(items, mComparator);
			
			// Sent even when a stop cut the scan short, carrying the partial list. It carries null
			// when readDirectory gave up.
			Message msg = new Message();
			msg.what = 802;
			msg.obj = items;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The FilenameFilter is used only for its side effects; the array returned by listFiles is
	 * discarded. Readable subdirectories are recursed into from inside accept before the name is
	 * tested, so the walk is depth-first. Only regular files that match the regex and are at least
	 * FILE_MIN_SIZE bytes are added.
	 */
	private void search(File file, final ArrayList addList) {
		file.listFiles(new FilenameFilter() {
			// Each directory level compiles its own case-insensitive matcher, which is reset for
			// every name.
			private Matcher p = Pattern.compile(mRegex, Pattern.CASE_INSENSITIVE)
					.matcher("");
			boolean isMatch = false;

			@Override
			public boolean accept(File dir, String filename) {
				if (!mStop) {
					File f = new File(dir + "/" + filename);
					if (f.isDirectory() && f.canRead()) {
						search(f, addList);
					}
					
					isMatch = this.p.reset(filename).find();
					if (isMatch && f.isFile()) {
						if (f.length() < FILE_MIN_SIZE || mStop)
							return false;

						final FileItem item = new FileItem(f);
						// Files named help, in any case, are left out here just as in
						// readDirectory.
						if (!item.mName.equalsIgnoreCase("help")) {
							if (item.canImport())
								mCountEnableOpenBook++;

							item.mSelected = false;
							addList.add(item);
							
							// The callback is posted so the listener runs on the handler's thread,
							// while addList itself is filled on the worker thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mItemListener != null)
										mItemListener.searchItemCall(item);
								}
							});
						}
					}
					return isMatch;
				}
				return false;
			}
		});
	}
	
	/**改变成员变量mComparator成员的值*/
	public void setSortComparator()
	{
		this.mComparator = new FileItem.ComparatorByName();
	}

	/**获取当前处理完的文件数量*/
	public int getCruReadDirectoryFileCount() {
		return mCruReadDirectoryFileCount;
	}	
	/**获取当前处理完的文件中，可以打开的文件数量*/
	public int getCruReadDirectoryEnableOpenBookCount() {
		return mCountEnableOpenBook;
	}	
	
	/**发送当前搜索路径*/
	private void sendHandleCurrSearchPath()
	{
		Message msg = new Message();
		msg.what = 807;
		msg.obj = mCurrSearchPath;
		
		mHandler.sendMessage(msg);
	}
	
	/**读取文件列表并且处理*/
	@SuppressWarnings("deprecation")
	private ArrayList<FileItem> readDirectory()
	{
		try {
		    mCountEnableOpenBook = 0;
		    File cruReadDirectory = new File(mCurrSearchPath);
		    // An invalid path falls back to the root once. If the root itself is invalid the
		    // method returns null, which run then sends as the 802 result.
		    if(!cruReadDirectory.exists() || !cruReadDirectory.isDirectory())
		    {//如果路径是无效的
		    	if(mCurrSearchPath.equals("/"))
		    		return null;//如果依然是根目录
		    	else
		    	{//自动返回到根目录
		    		mCurrSearchPath = "/";
		    		cruReadDirectory = new File(mCurrSearchPath);	    		
		    	}		    
		    }
		    
		    //监听新的目录
		    if(mFileWatcher != null)
		    	stopWatching();
		    mFileWatcher = new FileWatcher(mCurrSearchPath, FileObserver.MOVE_SELF| FileObserver.DELETE|FileObserver.CREATE|
				    FileObserver.MOVED_TO|FileObserver.MOVED_FROM) ;
		    mFileWatcher.startWatching();
		    File[] files = null;
		    files = cruReadDirectory.listFiles(mFilter);//过滤                
		    // listFiles returns null for an unreadable or missing directory, which counts as zero
		    // files here.
		    mCruReadDirectoryFileCount = files == null ? 0 :  files.length;
		    
		    ArrayList<FileItem> retValue = new ArrayList<FileItem>(mCruReadDirectoryFileCount);
		    // mStop ends the loop early, and the items gathered so far are returned.
		    for(int i = 0; i<mCruReadDirectoryFileCount && mStop == false; i++)
			{
		    	if(files[i].canRead())
			    {			    
			    	final FileItem file = new FileItem(files[i]);
			    	// Directories are kept only when isShowDir is set.
			    	if((!file.isDirectory() || isShowDir) && !file.mName.equalsIgnoreCase("help"))
			    	{
			    		if(file.canImport())
			    			mCountEnableOpenBook ++;
			    		
			    	    file.mSelected = false;
				    	retValue.add(file);				    	
				    	
				    	mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mItemListener != null)
									mItemListener.searchItemCall(file);
							}
						});
			    	}
			    	
			    }
		    }

		    return retValue;
		    
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();	    	
		}
	    
	    return null;
	}

	/**建立文件名过滤*/
	private void setFilterMatcher(){
		mFilterMatcher = Pattern.compile(mRegex, Pattern.CASE_INSENSITIVE).matcher("");
		mFilter.setFilterMatcher(mFilterMatcher);
	}
	
	/**停止监听当前文件夹*/
	protected final void stopWatching() {
		if (mFileWatcher != null)
			mFileWatcher.stopWatching();
	} 
	
	protected class FileWatcher extends FileObserver{

		String mPath;
		public FileWatcher(String path) 
		{
			super(path);
			mPath = path;
		}

		@SuppressWarnings("deprecation")
		public FileWatcher(String path, int mask) {
			super(path, mask);
			mPath = path;
		}
		/**refresh dir*/
		@Override
		public void onEvent(int event, String path) {
			Message msg = new Message();
			// Events without a name are ignored. Directory events pass regardless of the filter,
			// while file events pass only if mFilter accepts the joined path.
			if(path != null)
			{
				// 0x40000000: the event concerns a directory
				if((0xf0000000 & event) == 0x40000000 || mFilter.accept(mCurrSearchPath+ '/' + path))
				{
					msg.obj = path;
					// The upper four flag bits are masked off before the switch. Of the watched
					// events only CREATE and DELETE send a message; the move events fall to
					// default and are dropped.
					switch(0x0fffffff & event)
					{
					    case FileObserver.CREATE:{//notify a file was created in the current search path
					    	msg.what = 803;
					    	mHandler.sendMessage(msg);
					    	break;
					    }
					    case FileObserver.DELETE:{//notify current search files(single) be deleted				    	
					    	msg.what = 804;
					    	mHandler.sendMessage(msg); 	
					    	break;
					    }
					    default:
					    	break;
					}
				}
		    }
		}
	}
		
	public String getCurrSearchPath() {
		return mCurrSearchPath;
	}
	
	/**
	 * Takes effect on the next run. run itself may rewrite this field by adding a slash or falling
	 * back to "/".
	 */
	public void setCurrSearchPath(String cuurPath){
		mCurrSearchPath = cuurPath;
	}
	public String getRegex() {
		return mRegex;
	}
	public void setRegex(String regex) {
		this.mRegex = regex;
	}
	public interface SearchItemListener {
		public void searchItemCall(FileItem file);
	}
}
