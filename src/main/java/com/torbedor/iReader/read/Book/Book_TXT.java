/*
 * Opens plain-text books. The open thread memory-maps the whole file read-only and detects a
 * charset when none is stored. It then builds the parser and reader over that mapping, waits for
 * the view, turns any legacy byte offset into a position and renders. setCharset later pushes a
 * changed charset to the reader and records it on the book item.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.read.Core.Block.StreamParser_TXT;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.Reader.Reader_TXT;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class Book_TXT extends Book_Type_Text
{

	private int mOldPosition;

	public Book_TXT(String filePath)
	{
		super(filePath);
		mBookItem.mType = 1;
	}

	@Override
	public void close()
	{
		try
		{
			// mRandomStream is the stream opened in myRun. It is closed before the base close
			// runs.
			if (mRandomStream != null)
			{
				mRandomStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		super.close();
	}

	@Override
	public void save(float x, float y)
	{
		Page pageBlock = mCoreContext.getFrontPage();
		Positon p = pageBlock.mReadPosition.getPosition(true);
		String positionString = p.getPositionString();
		mBookItem.mReadPosition = positionString;
		mBookItem.mReadPercent = String.valueOf(pageBlock.getReadPercent(mCoreContext, false));
		super.save(x, y);

	}

	@Override
	public String setCharset(String charset) {
		// The reader is updated only when the charset actually changes. The requested charset is
		// returned either way.
		if (!mBookItem.mCharset.equals(charset)) {
			mBookItem.mCharset = charset;
			mCoreContext.mReader.setCharset(charset);
		} 
		return charset;
	}

	@Override
	public boolean canExtractChapter() {
		return true;
	}
	@Override
	public boolean canSetCharset() {
		return true;
	}
	
	 
	@Override
    public int myRun()
    {
    	sendEmptyMessage(400);
        try
        {    
    		mRandomStream = new RandomAccessFile(mBookItem.mFile, "r");
    		// The mapping and the file length are kept in fields because initReaderAndParser
    		// passes them to Reader_TXT.
    		mMapBuffer = mRandomStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, mRandomStream.length());
    		mMapBufferLen = mRandomStream.length();
    		
    		// The charset is detected only when none is stored, so a charset chosen through
    		// setCharset survives a reopen.
    		if (mBookItem.mCharset == null) {
    			mBookItem.mCharset = Common.getTxtEncodeType(mBookItem.mFile);	//编码
    		}
    		
    		initReaderAndParser();
    		lockThreadBeforeViewReady();
    		this.parsePosition();
    		renderOpen(mOpenPositon);
    	}
    	catch(Exception e)
    	{
    		sendEmptyMessage(402);
    		
    		return -1;
    	}
    	
    	setCoreReady(true);
    	sendEmptyMessage(401);
        return 0;
    }
	

	/** 初始化Render & Parser */
	@Override
	public void initReaderAndParser() throws IOException
	{
		
		mCoreContext.mParser = new StreamParser_TXT(mBookFile, mBookItem.mCharset);
		mCoreContext.mParser.parse("");
		mCoreContext.mReader = new Reader_TXT(mMapBuffer,(int)mMapBufferLen, mBookItem.mCharset);
		
	}

	@Override
	public int getPictureCreaterType()
	{
		return 1;
	}

	@Override
	public Positon getPosition(String filePath)
	{   
		// A "/TXT_byte_" string records its offset, but it is still passed to the base
		// getPosition.
		if (filePath != null && filePath.startsWith("/TXT_byte_"))
		{
			mOldPosition = getOldPosition(filePath);
		}
		return super.getPosition(filePath);
	}
	
	private void parsePosition()
    {
    	// Zero means there is no legacy offset. When tryLoadChap returns true, the lookup is
    	// repeated after that chapter load.
    	if (mOldPosition != 0)
    	{
    		mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldPosition, false, 0);
    		if (tryLoadChap(mOpenPositon.mChapIndex))
    		{
    			mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldPosition, false, 0);
    		}
    	}
    }
	
	/**
	 * Returns the digits after the last '_', so "/TXT_byte_512" gives 512. A string that is null,
	 * has no '_' or ends in a non-number gives 0.
	 */
	public final int getOldPosition(String filePath) {
		int position = 0;
		if (filePath != null) {
			int i = filePath.lastIndexOf("_");
			if (-1 != i) {
				try {
					position = Integer.parseInt(filePath.substring(i + 1));
				} catch (NumberFormatException e) {
				}
			}
		}
		return position;
	}
	

}
