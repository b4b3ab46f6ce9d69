/*
 * Opens a UMD book on a worker thread and reports progress through messages: 400 when myRun
 * starts, 401 after it succeeds, and 402 or 403 when it fails. myRun sets the charset, builds a
 * StreamParser_UMD over the book file and a Reader_UMD over a gzip-typed FileZip, then waits in
 * lockThreadBeforeViewReady before it resolves the start position and renders. A legacy
 * "/UMD_byte_" path passed to getPosition is stored in mOldPosition, and parsePosition reads it
 * later, so it only counts if getPosition ran before myRun. Cover thumbnails are built in a
 * temporary file in the cover directory, named by the hash of the book path.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Core.Block.BookStream_UMD;
import com.torbedor.iReader.read.Core.Block.StreamParser_UMD;
import com.torbedor.iReader.read.Core.Block.UMDCartonException;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.Reader.Reader_UMD;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.IOException;

public class Book_UMD extends Book_Type_Text {
	/**
	 * Legacy byte position parsed by getOldPosition. 0 means none, and parsePosition then leaves
	 * mOpenPositon unchanged.
	 */
	private int mOldPosition;

	protected Book_UMD(String intent) {
		super(intent);

		mBookItem.mType = 2;
		mBookFile = AbsFile.createFileByPath(intent);
		mBookFile.setCached(true);

	}

	@Override
	public void save(float x, float y) {
		Page frontPage = mCoreContext.getFrontPage();
		// The position and percent are written to mBookItem before super.save, so the superclass
		// stores the values of the page now in front.
		Positon pos = frontPage.mReadPosition.getPosition(true);
		String readPostion = pos.getPositionString();
		mBookItem.mReadPosition = readPostion;
		mBookItem.mReadPercent = String.valueOf(frontPage.getReadPercent(
				mCoreContext, false));

		super.save(x, y);
	}

	@Override
	public void initReaderAndParser() throws IOException {
		mCoreContext.mParser = new StreamParser_UMD(mBookFile);
		mCoreContext.mParser.parse("");

		FileZip ebk2Zip = new FileZip(mBookItem.mFile,
				FileZip.Type.TYPE_GZIPDATA);
		mCoreContext.mReader = new Reader_UMD(ebk2Zip);
	}
	
	@Override
	public int myRun() {

		// 400 is sent before any work. After that, exactly one of 401, 402 or 403 follows.
		sendEmptyMessage(400);

		try {
			mBookItem.mCharset = "UTF16-LE";

			initReaderAndParser();
			lockThreadBeforeViewReady();
			parsePosition();
			renderOpen(mOpenPositon);
			parserOldCover();
		} catch (Exception e) {
			e.printStackTrace();

			// UMDCartonException maps to 403 and every other exception to 402. Both return -1
			// without calling setCoreReady or building a cover.
			if (e instanceof UMDCartonException) {
				sendEmptyMessage(403);
			} else {
				sendEmptyMessage(402);
			}

			return -1;
		}

		setCoreReady(true);
		sendEmptyMessage(401);
		
		// This fallback runs only when parserOldCover left mCoverPath null, which happens when it
		// threw an IOException.
		if(mBookItem.mCoverPath == null) {
			String targetPath = PATH.getCoverPathName(mBookItem.mFile);
			String sourcePath = PATH.getCoverDir() + mBookItem.mFile.hashCode();
			
			// build the thumbnail only when no cover exists yet
			if(!new File(targetPath).exists()) {
					
				AbsFile source = AbsFile.createFileByPath(sourcePath);
				
				try {
					Util.createThumnail(APP.getAppContext(), source, targetPath);
					// The temporary source is removed only after the thumbnail is written. If
					// createThumnail throws, the file stays and mCoverPath is still set to
					// targetPath.
					FILE.delete(sourcePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mBookItem.mCoverPath = targetPath;
		}

		return 0;
	}
	
	@Override
	public Positon getPosition(String path) {
		// Other paths leave any earlier mOldPosition as it was. Every path still goes to
		// super.getPosition.
		if(path != null && path.startsWith("/UMD_byte_")) {
			mOldPosition = getOldPosition(path);
		}
		return super.getPosition(path);
	}
	
	private void parsePosition() {
		if(mOldPosition != 0) {
			mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldPosition, false, 0);
			
			// When tryLoadChap returns true for the chapter it found, the same lookup runs again,
			// so the position reflects the state after that call.
			if(tryLoadChap(mOpenPositon.mChapIndex)) {
				mOpenPositon = mCoreContext.mParser.getPositionByOldPosition(mOldPosition, false, 0);
			}
		}
	}
	
	/**
	 * Example: "/UMD_byte_1234" becomes "byte_1234" after cutting the 5-character "/UMD_".
	 * Splitting at the first "_" gives type "byte" and tail "1234", so the result is 1234. Null
	 * input, another prefix, or a tail that is empty, non-numeric or outside the int range all
	 * give 0.
	 */
	public final int getOldPosition(String path) {
		String strtype;
		String strPosition = null;
		int result = 0;

		if(path == null) {
			return 0;
		}
		if ( !path.startsWith("/UMD_byte_"))
			return 0;

		path = path.substring(5);

		int uPos = path.indexOf("_");
		if (-1 != uPos) {
			strtype = path.substring(0, uPos);
			strPosition = path.substring(uPos + 1);
		} else
			strtype = path;

		if (strtype != null) {
			if (strtype.equals("byte")) {
				if (strPosition != null) {

					try {
						result = Integer.parseInt(strPosition);
					} catch (NumberFormatException e) {};
				}
			} 
		}
		return result;
	}
	
	/**
	 * Extracts the embedded cover with BookStream_UMD.parserCover into the hash-named temporary
	 * file, turns it into a thumbnail at the cover path, then deletes the temporary file. An
	 * existing cover file is reused as is. On IOException, mCoverPath is left untouched.
	 */
	private void parserOldCover() {
		
		try {

			String imgFilePath = PATH.getCoverPathName(mBookItem.mFile);;
			
			// extract the cover only when no cover exists yet
			if(!new File(imgFilePath).exists()) {
				
				BookStream_UMD umdParser = new BookStream_UMD(mBookItem.mFile);
				
				umdParser.parserCover();
					
				String sourcePath = PATH.getCoverDir() + mBookItem.mFile.hashCode();
				AbsFile source = AbsFile.createFileByPath(sourcePath);
				
				Util.createThumnail(APP.getAppContext(), source, imgFilePath);
				FILE.delete(sourcePath);
			}
			
			mBookItem.mCoverPath = imgFilePath;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
