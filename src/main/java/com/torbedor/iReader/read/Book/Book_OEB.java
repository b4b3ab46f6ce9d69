/*
 * Opens EPUB books on their own thread. The thread builds a parser and a reader over the file
 * opened as a zip FileZip, renders, and then creates a cover thumbnail if none exists. The native
 * FileZip is shared by the open thread and close(). close() releases it once the thread is gone or
 * past its own check, and the thread releases it after myRun if the state went back to closed. A
 * legacy "/EPUB_c_" position is captured during construction and resolved after the view is ready.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;

import com.torbedor.iReader.JNI.EpubParser;
import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Core.Block.StreamParser_OEB;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.Reader.Reader_OEB;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.IOException;

public class Book_OEB extends Book_Type_Text {


	private int mOldChapIndex, mOldOffset;
	private boolean mHasOldPos;
	private FileZip mFileZip;
	private boolean mRunDone;
	public Book_OEB(String filePath) {
		super(filePath);
		mBookItem.mType = 5;
		mBookFile.setCached(true);
	}

	 
	@Override
	public void open(Handler handler) {
		// The state is set before the thread starts, so isOpen is already true when open returns.
		mOpenState = OPENSTATE_STARTOPEN;
		LOG.E("LOG", "Open");
		mHandler = handler;
		mRunDone = false;
		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				myRun();
				// close() skips releasing the FileZip until this thread has passed this check,
				// so the thread releases it here if the book was closed during the run.
				synchronized (Book_OEB.this) {
					mRunDone = true;
					if(mOpenState==OPENSTATE_CLOSE && mFileZip!=null ){
						mFileZip.closeJniFile();
						mFileZip = null;
					}
				}
			}
		});
		mThread.setName("Thread_OpenParser");
		mThread.start();
	}
	
	@Override
	public void close() {
		super.close();
		// The FileZip is released only when no open thread is running or it has passed its own
		// check; otherwise the thread's own check releases it.
		synchronized (this) {
			if (mFileZip != null 
					&& (mThread == null || mRunDone || (mThread != null &&  !mThread.isAlive())) ){
				mFileZip.closeJniFile();
				mFileZip = null;
				LOG.E("LOG", "close jniFile"+(mThread != null && mThread.isAlive()));
			}
		}
	}

	@Override
    public int myRun()
    {
    	sendEmptyMessage(400);
        try
        {    
    		// The charset is forced to UTF-8 before the reader is built.
    		mBookItem.mCharset="UTF-8";
			initReaderAndParser();
    		lockThreadBeforeViewReady();
    		this.parsePosition();
    		renderOpen(mOpenPositon);
    	}
    	catch(Exception e)
    	{
    		// Unlike EBK2, the exception is not printed; the UI only receives 402.
    		sendEmptyMessage(402);
    		return -1;
    	}
    	
    	setCoreReady(true);
    	sendEmptyMessage(401);
    	
    	//生成封面缩略图
		if (mBookItem.mCoverPath == null) {
			String coverPath = PATH.getCoverPathName(mBookItem.mFile);
			File file = new File(coverPath);
			if (!file.exists()) {
				AbsFile absFile = AbsFile.createFileByPath(mBookItem.mFile);
				AbsFile imageFile = EpubParser.writeCover(absFile);
				if (imageFile != null) {
					try {
						Util.createThumnail(APP.getAppContext(), imageFile, coverPath);
						mBookItem.mCoverPath = coverPath;					
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}			
			} else {
				mBookItem.mCoverPath = coverPath;
			}
		}
        return 0;
    }
	

	@Override
	public void initReaderAndParser() throws IOException {	
		mCoreContext.mParser = new StreamParser_OEB(mBookFile);
		mCoreContext.mParser.parse("");
		mFileZip = new FileZip(mBookItem.mFile, FileZip.Type.TYPE_ZIPFILE);
		mCoreContext.mReader = new Reader_OEB(mFileZip, "UTF-8");	
	}


	@Override
	public void save(float x, float y) {
			Page pageBlock = mCoreContext.getFrontPage();
			Positon p = pageBlock.mReadPosition.getPosition(true);
			String positionString = p.getPositionString();
			mBookItem.mReadPosition = positionString;
			mBookItem.mReadPercent = String.valueOf(pageBlock.getReadPercent(mCoreContext, false));
			super.save(x, y);
	}
	
	@Override
	public Positon getPosition(String filePath)
	{   
		// The legacy fields are recorded, but the string is still passed to the base getPosition,
		// unlike EBK2, which returns an empty Positon.
		if (filePath != null && filePath.startsWith("/EPUB_c_"))
		{
			mHasOldPos = true;
			mOldChapIndex = getOldChapIndex(filePath);
			mOldOffset = getOldPosition(filePath);
		}
		return super.getPosition(filePath);
	}
	
	private final void parsePosition()
    {
        if (mHasOldPos)
        {
    		// Unlike TXT and EBK2, the lookup passes true together with the stored chapter index.
    		// It is repeated when tryLoadChap returns true.
    		mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldOffset, true, mOldChapIndex);
    		if (tryLoadChap(mOpenPositon.mChapIndex))
    		{
    			mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldOffset, true, mOldChapIndex);
    		}
        }
    }
	/**
	 * Takes the digits after the last '_' within the text before the first '|'. For example,
	 * "/EPUB_c_3|x_250" gives "/EPUB_c_3", which gives 3. A missing '|' or '_', or a non-numeric
	 * value, gives 0.
	 */
	private final int getOldChapIndex(String filePath)
    {
        int chapIndex = 0;
        if (filePath != null)
        {
            int i = filePath.indexOf('|');
            if (i < 0)
                return chapIndex;
            filePath = filePath.substring(0, i);
            i = filePath.lastIndexOf('_');
            if (i < 0)
                return chapIndex;
            try
            {
                chapIndex = Integer.parseInt(filePath.substring(i + 1));
            }
            catch (NumberFormatException e)
            {
            }
        }
        return chapIndex;
    }

    /**
     * Takes the digits after the last '_' in the whole string, so "/EPUB_c_3|x_250" gives 250.
     * Parse failures give 0.
     */
    private final int getOldPosition(String filePath)
    {
        int position = 0;
        if (filePath != null)
        {
            int i = filePath.lastIndexOf("_");
            if (-1 != i)
            {
                try
                {
                    position = Integer.parseInt(filePath.substring(i + 1));
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        return position;
    }
	
}
