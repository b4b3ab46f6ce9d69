/*
 * Reads the family name of a single TrueType font file. It reads the offset table from the start
 * of the file, scans the table directory for a 'name' entry, then walks that table's records and
 * returns the first non-empty string whose name ID is 1. It returns null when there is no name
 * table or no such string. The stream stays open in mRandomStream until close() is called, and I/O
 * errors become a FontException with ERR_IO_EXCEPTION.
 */
package com.torbedor.iReader.read.Font;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class TTFFont
{
	NameRecord mNameRecord = new NameRecord();
	OffsetTable mOffsetTable = new OffsetTable();
	TableDirectory mTableDirectory = new TableDirectory();
	NameTableHeader mNameTableHeader = new NameTableHeader();
	
	RandomAccessFile mRandomStream;
	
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
		try
		{
			mRandomStream = new RandomAccessFile(strFileName,"r");
			mOffsetTable.read( mRandomStream );
			boolean bFindName = false;
			int i;
			for( i=0; i<mOffsetTable.mTableCount; i++ )
			{
				mTableDirectory.read( mRandomStream );
				if( ((mTableDirectory.mTags[0]=='n')||(mTableDirectory.mTags[0]=='N'))  
				  &&((mTableDirectory.mTags[1]=='a')||(mTableDirectory.mTags[1]=='A'))	 
				  &&((mTableDirectory.mTags[2]=='m')||(mTableDirectory.mTags[2]=='M'))	 
				  &&((mTableDirectory.mTags[3]=='e')||(mTableDirectory.mTags[3]=='E')) )
				{
					bFindName = true;
					// Leaves mTableDirectory on the name entry so the seek below uses its offset.
					break;
				}
			}
			if( !bFindName ) return null;
			
			mRandomStream.seek( mTableDirectory.mOffset );
			mNameTableHeader.read( mRandomStream );
			
			String strFontName;
			byte[] buffer = new byte[128];
			for( i=0; i<mNameTableHeader.mNameRecordCount; i++ )
			{
				mNameRecord.read( mRandomStream );
				if( 1 == mNameRecord.mNameID )
				{
					long offset = mRandomStream.getFilePointer();
					// Gives the string's absolute position as table offset plus storage offset
					// plus the record's own offset, summed as long; a span past the end of the
					// file throws EOFException.
					long strPos = mTableDirectory.mOffset+mNameTableHeader.mStorageOffset+mNameRecord.mStringOffset;
					if( mNameRecord.mStringLength < 0 || strPos < 0 || strPos + mNameRecord.mStringLength > mRandomStream.length() )
						throw new EOFException();
					mRandomStream.seek( strPos );
					if( mNameRecord.mStringLength > buffer.length )
						buffer = new byte[mNameRecord.mStringLength];
					mRandomStream.readFully( buffer, 0, mNameRecord.mStringLength );
					strFontName = new String(buffer,0,mNameRecord.mStringLength,mNameRecord.getCharset());
					
					if( strFontName.length()>0 ) return strFontName;
					
					// Returns to the record list so the next record is read in order.
					mRandomStream.seek( offset );
				}
			}
		}catch(IOException e){
			throw new FontException( e.toString(), FontException.ERR_IO_EXCEPTION, 0 );
		}
		return null;
	}
}
