/*
 * Opens EBK2 books. The open thread builds a stream parser over the cached file and a reader over
 * the file read as gzip data, then waits for the view. It then turns any legacy byte offset into a
 * position, renders there, and reports through messages. A legacy read position of the form
 * "/EBK2_byte_N" is captured while the base constructor runs.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Core.Block.StreamParser_EBK2;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.Reader.Reader_EBK2;

import java.io.IOException;

public class Book_EBK2 extends Book_Type_Text
{
	private int mOldPosition;
	private AbsFile mBookFile;
    public Book_EBK2(String filePath) {
		super(filePath);
		mBookItem.mType = 8;
		mBookFile = AbsFile.createFileByPath(filePath);
		mBookFile.setCached(true);
	}
	
	/** 初始化Render & Parser */
	@Override
	public void initReaderAndParser() throws IOException
	{
		mCoreContext.mParser = new StreamParser_EBK2(mBookFile);
		mCoreContext.mParser.parse("");
		FileZip ebk2Zip = new FileZip(mBookItem.mFile, FileZip.Type.TYPE_GZIPDATA);
		mCoreContext.mReader = new Reader_EBK2(ebk2Zip);
	}
	 
	@Override
    public int myRun()
    {
    	sendEmptyMessage(400);
        try
        {    
    		// The charset is forced on every open, whatever was stored before.
    		mBookItem.mCharset="UTF16-LE";
			initReaderAndParser();
    		lockThreadBeforeViewReady();
    		this.parsePosition();
    		renderOpen(mOpenPositon);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		sendEmptyMessage(402);
    		return -1;
    	}
    	
    	setCoreReady(true);
    	sendEmptyMessage(401);
    	
        return 0;
    }
	
	@Override
	public int getPictureCreaterType() {
		return 1;
	}
	
	@Override
	public void save(float x, float y)
    {
		Page pageBlock = mCoreContext.getFrontPage();
		Positon p = pageBlock.mReadPosition.getPosition(true);
		String positionString = p.getPositionString();
		mBookItem.mReadPosition = positionString;
		mBookItem.mReadPercent = String.valueOf(pageBlock.getReadPercent(mCoreContext, false));
		// A cover path is filled in only when none is stored yet.
		if (mBookItem.mCoverPath == null)
        {
            mBookItem.mCoverPath = PATH.getCoverPathName(mBookItem.mFile);
        }
		super.save(x, y);
    }
	
	@Override
	public Positon getPosition(String filePath)
	{   
		// For example, "/EBK2_byte_1200" stores 1200 and returns an empty Positon instead of
		// delegating. A non-numeric tail leaves mOldPosition at 0, so parsePosition then does
		// nothing.
		if (filePath != null && filePath.startsWith("/EBK2_byte_"))
		{
			String str = filePath.replace("/EBK2_byte_", "");
			try
			{
				mOldPosition = Integer.parseInt(str);
			}
			catch (Exception e)
			{
			}
			return new Positon();
		}
		return super.getPosition(filePath);
	}
	
	private void parsePosition()
    {
    	// Zero means there is no legacy offset. When tryLoadChap returns true, the lookup is
    	// repeated so that the result is computed after that chapter load.
    	if (mOldPosition != 0)
    	{
    		mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldPosition, false, 0);
    		if (tryLoadChap(mOpenPositon.mChapIndex))
    		{
    			mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldPosition, false, 0);
    		}
    	}
    }
    
}
