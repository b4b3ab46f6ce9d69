/*
 * Abstract base for one opened book. The constructor loads the file's database record, inserting a
 * new one and marking a first open when none exists, then turns the stored read-position string
 * into the open position through the subclass's getPosition. The factory picks a subclass by file
 * extension. Subclasses run an open thread that parses the file, blocks in
 * lockThreadBeforeViewReady until the view is ready, renders at mOpenPositon, then marks the core
 * ready. The UI hears about progress only through the handler given to open. mCoreContext,
 * mBookItem and mOpenPositon are the state shared with subclasses.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.behaviorcollect.CollectionManager;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsBook implements INavigation{

	/**
	 * The open states are ordered. isOpen treats any value above OPENSTATE_CLOSE as open, so a new
	 * state must keep that order.
	 */
	protected static final int OPENSTATE_CLOSE=0;
	protected static final int OPENSTATE_STARTOPEN=1;
	protected static final int OPENSTATE_OPENING=2;
	protected static final int OPENSTATE_OPENED=3;
	protected int mOpenState;
	
	protected Handler mHandler;
	protected Thread mThread;
	protected BookItem mBookItem;
	protected boolean mIsFirestOpen;
	protected Positon mOpenPositon;
	protected Message mLastLoadChapMessage;
	protected List<AbsChapter> mChapters;

	public CoreContext mCoreContext;

	/**
	 * getPosition is a subclass override that runs here, before the subclass constructor body. Any
	 * subclass field it sets must have no initializer, or the initializer would overwrite the
	 * value.
	 */
	protected AbsBook(String filePath) {
		mBookItem = DBAdapter.getInstance().queryBook(filePath);
		if (mBookItem == null) {
			mIsFirestOpen = true;
			mBookItem = new BookItem(filePath);
			// The id returned by the insert is kept, so later saves refer to the new row.
			mBookItem.mID = DBAdapter.getInstance().insertBook(mBookItem);
		}
		// mCoreContext is still null at this point, because it is created on the next line.
		// getPosition overrides must therefore not touch it.
		mOpenPositon = getPosition(mBookItem.mReadPosition);
		mCoreContext = new CoreContext();
	}

	/**
	 * 根据路径创建Book
	 * @param filePath
	 * @return
	 */
	static public AbsBook createBookByPath(String filePath) {
		// Returns null when the file is missing, is empty or has an unrecognised extension, so
		// callers must check the result.
		AbsBook book = null;
		AbsFile bookFile = AbsFile.createFileByPath(filePath);
		if (bookFile != null && bookFile.exists() && bookFile.size() > 0) {
			String extension = bookFile.getExtension();
			// Each branch raises a collection event before it builds the book. The image branch
			// raises none, and ebk2 and ebk3 share one event code.
			if ("txt".equalsIgnoreCase(extension)) {						// txt
				CollectionManager.onEventRaise("A282");
				book = new Book_TXT(filePath);								// 创建一个book 			
			} else if ("html".equalsIgnoreCase(extension)							// html
					|| "htm".equalsIgnoreCase(extension)) {
				CollectionManager.onEventRaise("A286");
				book = new Book_HTML(filePath);
			} else if ("chm".equalsIgnoreCase(extension)) {					// chm
				CollectionManager.onEventRaise("A285");	
				book = new Book_CHM(filePath);
			} else if ("umd".equalsIgnoreCase(extension)) {					// umd
				CollectionManager.onEventRaise("A283");	
				book = new Book_UMD(filePath);
			} else if ("jpg".equalsIgnoreCase(extension)							// 图片
					|| "gif".equalsIgnoreCase(extension)
					|| "png".equalsIgnoreCase(extension)
					|| "jpeg".equalsIgnoreCase(extension)
					|| "jpg".equalsIgnoreCase(extension)) {
				book = new Book_IMG(filePath);
			} else if ("epub".equalsIgnoreCase(extension)) {				// ePub
				CollectionManager.onEventRaise("A287");	
				book = new Book_OEB(filePath);
			} else if ("pdb".equalsIgnoreCase(extension)							// PDB
					|| "prc".equalsIgnoreCase(extension)
					|| "mobi".equalsIgnoreCase(extension)) {
				CollectionManager.onEventRaise("A284");	
				book = new Book_PDB(filePath);
			} else if ("ebk2".equalsIgnoreCase(extension)) {				// ebk2
				CollectionManager.onEventRaise("A281");	
				book = new Book_EBK2(filePath);
			} else if ("ebk3".equalsIgnoreCase(extension)) {				// ebk3
				CollectionManager.onEventRaise("A281");	
				book = new Book_EBK3(filePath);
			}
		}
		return book;
	}

	/**
	 * 打开Book
	 */
	abstract public void open(Handler handler);
	/**
	 * Book是否被加载
	 * @return
	 */
	public boolean isOpen() {
		// A book counts as open from OPENSTATE_STARTOPEN onward, so it reports open while its open
		// thread is still running.
		return mOpenState > OPENSTATE_CLOSE;
	}
	/**
	 * Book是否是第一次加载
	 * @return
	 */
	public final boolean isFirestOpen() {
		return mIsFirestOpen;
	}
	/**
	 * 初始化Book
	 * @throws IOException 
	 */
	abstract public void initReaderAndParser() throws IOException;
	/**
	 * Book的信息
	 * @return
	 */
	public final BookItem getBookItem() {
		return mBookItem;
	}

	/**
	 * 收藏书签
	 * @param label
	 * @param x
	 * @param y
	 * @return
	 */
	abstract public boolean addBookMark(String label, float x, float y);
	/**
	 * 判断是否有书签
	 * @param label
	 * @param x
	 * @param y
	 * @return
	 */
	abstract public boolean bookMarkIsExsit(String label, float x, float y);
	/**
	 * 保存读书时的状态
	 * @param x
	 * @param y
	 */
	abstract public void save(float x, float y);
	abstract public void save(Object scale,float x,float y);
	/**
	 * 关闭书籍
	 */
	abstract public void close();
	/**
	 * 设置书籍读取的编码
	 * @param charset
	 * @return
	 */
	abstract public String setCharset(String charset);

	/**
	 * 删除书签
	 * @param mark
	 * @return
	 */
	abstract public boolean delBookMark(BookMark mark);

	/**
	 * 是否可以添加书签
	 * @return
	 */
	abstract public boolean canAddBookMark();
	/**
	 * 是否可以提取章节
	 * @return
	 */
	abstract public boolean canExtractChapter();
	/**
	 * 是否可以自定义选择编码
	 * @return
	 */
	abstract public boolean canSetCharset();
	/**
	 * 是否可以自动滚动
	 * @return
	 */
	abstract public boolean canScroll();
	/**
	 * 是否可以拖动调整进度
	 * @return
	 */
	abstract public boolean canGoto();
	/**
	 * 是否可以显示Tips
	 * @return
	 */
	abstract public boolean canShowTips();

	/**
	 * 根据位置字符串返回位置
	 * @param filePath
	 * @return
	 */
	abstract public Positon getPosition(String filePath);
	/**
	 * Checks mViewReady while holding mWaiter. It returns at once if the view is ready; otherwise
	 * it waits once. Any notify on mWaiter, or an interrupt (which is only printed), lets the open
	 * thread go on.
	 */
	public final void lockThreadBeforeViewReady() {
		synchronized (mCoreContext.mWaiter) {
			if (!mCoreContext.mViewReady) {
				try {
					mCoreContext.mWaiter.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置唤醒CoreReady状态
	 * @param coreReady
	 */
	public final void setCoreReady(boolean coreReady) {
		// Subclasses set this only after renderOpen succeeds.
		mCoreContext.mCoreReady = coreReady;
	}
	/**
	 * 发送InnerMessage消息给UI层
	 * @param msgWhat
	 */
	public final void sendEmptyMessage(int msgWhat) {
		// Messages are dropped silently until open has stored a handler.
		if(mHandler!=null)
			mHandler.sendEmptyMessage(msgWhat);
	}
	/**
	 * 发送Message消息给UI层 
	 * @param msg
	 */
	public final void sendMessage(Message msg) {
		// As with sendEmptyMessage, the message is dropped when mHandler is null.
		if(mHandler!=null)
			mHandler.sendMessage(msg);
	}
	/**
	 * 返回所有的书签
	 * @return
	 */
	abstract public ArrayList<BookMark> getBookMarkList();
	/**
	 * 返回所有章节
	 * @return
	 */
	abstract public ArrayList<AbsChapter> getChapterList();
	/**
	 * 返回章节数
	 * @return
	 */
	abstract public int getChapterCount();
	/**
	 * 获得编码格式
	 * @return
	 */
	abstract public String getCharset();
	/**
	 * BOOK打开线程的执行体
	 */
	public abstract int myRun();
	/**
	 * 获得图片生成类型
	 * @return
	 */
	abstract public int getPictureCreaterType();
	/**
	 * 设置最新的打开位置
	 */
	public final void setOpenBookPosition(Positon positon){
		 // A null position is ignored. A non-null one is written to both the true and false slots
		 // of both the front and back pages, so that both pages start from the same point.
		 if(positon!=null){
			 mOpenPositon = positon;
			 mCoreContext.mFrontPage.mReadPosition.setPosition(true, positon);
			 mCoreContext.mFrontPage.mReadPosition.setPosition(false, positon);
			 mCoreContext.mBackPage.mReadPosition.setPosition(true, positon);
			 mCoreContext.mBackPage.mReadPosition.setPosition(false, positon);
		 }
	}
	
	/**
	 * 获取高亮
	 * @return
	 */
	abstract public ArrayList<BookHighLight> getBookHighLight();

}
