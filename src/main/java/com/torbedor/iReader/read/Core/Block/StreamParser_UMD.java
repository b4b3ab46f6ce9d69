/*
 * Builds the chapter table of a UMD book from a cache file. parse runs the BookStream_UMD
 * converter when no cache exists, then hands the cache to loadFromCache. loadFromCache reads
 * chapter records into mStreamBlocksMap and mChapters, sums their uncompressed lengths into
 * mLength, and gives each chapter its start fraction of the book. A cache whose leading int is not
 * 1 is deleted and rebuilt through parse, so the two methods call each other. parse relies on
 * mFile, which a completed loadFromCache sets to null.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.ChapterItem;
import com.torbedor.iReader.read.Core.AbsStreamParser;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.StreamChap;
import com.torbedor.iReader.read.Core.File.AbsFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * UMD流解析器
 */
public class StreamParser_UMD extends AbsStreamParser
{

	public StreamParser_UMD(AbsFile file)
	{
		super(file);
		// A TreeMap keeps chapters sorted by index, which the percent pass relies on through
		// firstKey and lastKey.
		mStreamBlocksMap = new TreeMap<Integer, StreamChap>();
		mChapters = new ArrayList<ChapterItem>();
	}

	@Override
	public void loadChapFromCache(int chapId)
	{
	}

	@Override
	public void loadFromCache(DataInputStream dis) throws IOException
	{
		ArrayList blocks = null;
		ChapterItem item = null;
		
		// A leading int of 1 marks a cache layout this reader understands; any other value goes to
		// the rebuild branch.
		if (dis.readInt() == 1)
		{

			// Byte offset into the cache file, starting after the 4-byte int just read.
			int lastOffset = 4;

			while (true)
			{
				int result = dis.read();
				// end of cache
				if (result == -1)
				{
					break;
				}
				else
				{
					switch (result)
					{
					// text block record
					case 0:
						// A text block record joins the list of whichever chapter record came
						// last, because blocks points at that chapter's list.
						boolean isFirstLine = dis.readBoolean();
						long chapId = dis.readLong();
						int charset = dis.readInt();
						SimpleTextBlock defaultBlock = new SimpleTextBlock(isFirstLine, chapId, charset);
						blocks.add(defaultBlock);
						break;
					// chapter record
					case 9:

						// Each chapter record gets a fresh list, and the text block records after
						// it append to that list.
						blocks = new ArrayList();
						StreamChap chap = new StreamChap(blocks);
						// The index is read as an int and narrowed to short, so values above 32767
						// wrap.
						short chapIndex = (short) dis.readInt();
						dis.readLong();
						int chapCharset = dis.readInt();
						int mChapNameLen = dis.readInt();
						Positon pos = new Positon();
						pos.mChapIndex = chapIndex;
						pos.mStreamBlockIndex = 0;
						pos.mOffset = 0;

						if (mChapNameLen > 0)
						{
							byte[] mChapNamebuffer = new byte[mChapNameLen];

							int len = dis.read(mChapNamebuffer, 0, mChapNameLen);

							if (len != mChapNameLen)
							{
								return;
							}

							// mChapNameLen counts bytes, not characters.
							String chapName = new String(mChapNamebuffer, 0, mChapNameLen, "UTF-16LE");
							item = new ChapterItem(chapName, pos, chapCharset);
						}
						else
						{
							item = new ChapterItem("", pos, chapCharset);
						}

						byte charsetType = dis.readByte();

						// the record type byte, chapIndex, chapId, chapCharset,
						// name length and charsetType take 22 bytes
						lastOffset = lastOffset + mChapNameLen + 22;

						int bufLen = dis.readInt();

						int uncompressLen = dis.readInt();
						// the length of bufLen + uncompressLen = 8
						chap.mOffset = lastOffset + 8;

						chap.mChapLen = uncompressLen;
						chap.mIsLoaded = true;
						chap.mChapCharset = charsetType;

						// mLength becomes the denominator for the start percentages computed
						// below.
						mLength += uncompressLen;

						// bufLen counts the text block records after the two length ints: with a
						// 10-byte name and bufLen 100, lastOffset moves from 36 to 144, so the next
						// chapter's offsets count these bytes.
						lastOffset = lastOffset + 8 + bufLen;
						// Chapters with no uncompressed text stay out of both the map and the
						// list, but their bytes have already moved lastOffset.
						if (chap.mChapLen > 0)
						{
							mStreamBlocksMap.put(new Integer(chapIndex), chap);
							mChapters.add(item);
						}
						break;

					}

				}
			}

			mFile = null;
			dis.close();

			int nLength = 0;
			// 修改章节百分比
			int start = mStreamBlocksMap.firstKey();
			int end = mStreamBlocksMap.lastKey();

			// Every index from the first to the last key is visited, and gaps return null and are
			// skipped.
			for (int i = start; i <= end; i++)
			{
				StreamChap item2 = mStreamBlocksMap.get(i);
				if (item2 != null)
				{
					// Chapters of length 100 and 300 with mLength 400 start at 0.0 and 0.25.
					item2.mChapStartPercent = (float) nLength / mLength;

					nLength += item2.mChapLen;
				}
			}

		}
		else
		{


			// The cache path is built by the same rule parse uses, so deleting the file here makes
			// parse regenerate it.
			dis.close();
			String path = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());

			File cacheFile = new File(path + ".cache");

			if (cacheFile.exists())
			{
				cacheFile.delete();
			}

			parse("");

		}

	}

	@Override
	public void parse(String bookPathName) throws IOException
	{
		// The bookPathName argument is not used; both paths come from mFile.
		String umdPathName = mFile.getPhysicalFile().getPath();

		String path = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());

		File cacheFile = new File(path + ".cache");
		int umdType = -1;
		if (!cacheFile.exists())
		{

			// 如果没有缓存就走解析
			AbsBookStream_UMD bookStream = new BookStream_UMD(umdPathName, path);
			bookStream.streamParse();
			// umdType stays -1 when a cache already existed, so the type check below applies only
			// to a freshly built cache.
			umdType = bookStream.mUmdType;

		}

		if (cacheFile.exists() || cacheFile.length() > 0)
		{

			if (umdType == 2)
			{
				// UMDCartonException extends IOException, so callers can catch it separately from
				// a general parse failure.
				throw new UMDCartonException("UMD Parser Error");
			}
			FileInputStream fis = new FileInputStream(cacheFile);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			try
			{
				loadFromCache(dis);
			}
			finally
			{
				dis.close();
			}
		}
		else
		{
			throw new IOException("UMD Parser Error");
		}

	}

	@Override
	public void saveToCache(DataOutputStream dos)
	{
	}

}
