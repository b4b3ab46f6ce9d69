/*
 * Reads a font's family name from a TrueType collection or a single font file. The public
 * getFontName opens the file, walks the collection header's font offsets and calls the private
 * getFontName at each one. That method reads the offset table at the current file position, finds
 * the 'name' table and decodes the name records with ID 1. The header, table and record objects
 * are reused for every read, and the opened stream stays in mRandomStream until close() is called.
 */
package com.torbedor.iReader.read.Font;

import com.torbedor.iReader.tools.FILE;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class TTCFont
{
	TTCHeader mTTCHeader = new TTCHeader();
	NameRecord mNameRecord = new NameRecord();
	OffsetTable mOffsetTable = new OffsetTable();
	TableDirectory mTableDirectory = new TableDirectory();
	NameTableHeader mNameTableHeader = new NameTableHeader();
	
	RandomAccessFile mRandomStream;
	/**
	 * Checked by every parsing loop; once true, the loops exit with whatever name has been found
	 * so far, which may be null.
	 */
	boolean mStop;
	
	public final void stop(boolean bStop)
	{
		mStop = bStop;
	}
	
	public final boolean isStop()
	{
		return mStop;
	}

	public final void close()
	{
		if( mRandomStream != null )
		{
			try
			{
				mRandomStream.close();
			}catch(IOException e){}
			
			mRandomStream = null;
		}
	}
	
	public String getFontName( String strFileName ) throws FontException
	{
		String name = null;
		try
		{
			// .otf files are never opened; the name comes from the file name alone.
			if( strFileName.toLowerCase().endsWith(".otf") )
			{
				name = FILE.getNameNoPostfix( strFileName );
			}
			else
			{
				mRandomStream = new RandomAccessFile(strFileName,"r");
				
				try
				{
					mTTCHeader.read(mRandomStream);
					// Both bounds are checked because the declared count may exceed the offsets
					// actually read; the first font that yields a name wins.
					for( int k=0; k<mTTCHeader.mFontCount&&k<mTTCHeader.mFontOffsetTables.length&&!mStop; k++ )
					{
						mRandomStream.seek( mTTCHeader.mFontOffsetTables[k] );
						if( (name=getFontName()) != null ) break;
					}
				}
				catch( FontException e )
				{
					// not a TTC collection: read it as a single font
					if( e.getErrCode() == FontException.ERR_TTC_TAG_EXCEPTION )
					{
						mRandomStream.seek( 0 );
						name = getFontName();
					}
					else
						throw e;
				}
			}
		}catch(IOException e){
			// Any I/O failure, including the EOFException thrown for an out-of-range string,
			// reaches the caller as ERR_IO_EXCEPTION.
			throw new FontException( e.toString(), FontException.ERR_IO_EXCEPTION, 0 );
		}
		return name;
	}

	private String getFontName() throws IOException, FontException 
	{
		String strFontName = null;
	
		mOffsetTable.read( mRandomStream );
		boolean bFindName = false;
		int i;
		for( i=0; i<mOffsetTable.mTableCount&&!mStop; i++ )
		{
			mTableDirectory.read( mRandomStream );
			if( ((mTableDirectory.mTags[0]=='n')||(mTableDirectory.mTags[0]=='N'))  
			  &&((mTableDirectory.mTags[1]=='a')||(mTableDirectory.mTags[1]=='A'))	 
			  &&((mTableDirectory.mTags[2]=='m')||(mTableDirectory.mTags[2]=='M'))	 
			  &&((mTableDirectory.mTags[3]=='e')||(mTableDirectory.mTags[3]=='E')) )
			{
				bFindName = true;
				// Breaking here leaves mTableDirectory holding the name table's entry, whose
				// offset the seek below uses.
				break;
			}
		}
		if( !bFindName ) return strFontName;
		
		mRandomStream.seek( mTableDirectory.mOffset );
		mNameTableHeader.read( mRandomStream );
		
		String strName;
		byte[] buffer = new byte[128];
		for( i=0; i<mNameTableHeader.mNameRecordCount&&!mStop; i++ )
		{
			mNameRecord.read( mRandomStream );
			if( 1 == mNameRecord.mNameID )
			{
				long offset = mRandomStream.getFilePointer();
				// The sum is done in long so that large offsets can't wrap. For example, a table
				// at 1000 with storage offset 50 and string offset 20 gives 1070, and a 30-byte
				// string then needs a file of at least 1100 bytes.
				long strPos = mTableDirectory.mOffset+mNameTableHeader.mStorageOffset+mNameRecord.mStringOffset;
				if( mNameRecord.mStringLength < 0 || strPos < 0 || strPos + mNameRecord.mStringLength > mRandomStream.length() )
					throw new EOFException();
				mRandomStream.seek( strPos );
				// The 128-byte buffer is reused and is only replaced when a longer string appears.
				if( mNameRecord.mStringLength > buffer.length )
					buffer = new byte[mNameRecord.mStringLength];
				mRandomStream.readFully( buffer, 0, mNameRecord.mStringLength );
				strName = new String(buffer,0,mNameRecord.mStringLength,mNameRecord.getCharset());
				System.out.println("***Font PlatID:" + mNameRecord.mPlatformID + " EncodingID:"+mNameRecord.mEncodingID + "  Name:" + strFontName);

				// prefer the simplified Chinese name, otherwise keep the first non-empty one
				if( strName.length()>0 && mNameRecord.mLanguageID == 0x0804 )
					return strName;
				if( strFontName == null && strName.length()>0 )
					strFontName = strName;
				
				// Restores the position after this record so the next record is read in sequence.
				mRandomStream.seek( offset );
			}
		}
		return strFontName;
	}
}
