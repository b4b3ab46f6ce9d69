/*
 * Loads the chapter layout of an EBK2 book from a cache file, and builds that cache with
 * CacheBuilder first when it is absent. parse locates or creates the cache and passes its stream
 * to loadFromCache. loadFromCache fills mStreamBlocksMap and mChapters with StreamChap entries and
 * computes each chapter's start percentage. The per-chapter load and save hooks do nothing.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.ChapterItem;
import com.torbedor.iReader.read.Core.AbsStreamParser;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.StreamChap;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public class StreamParser_EBK2 extends AbsStreamParser
{
	public StreamParser_EBK2(AbsFile file)
	{
		super(file);
		mStreamBlocksMap = new TreeMap<Integer, StreamChap>();
		mChapters = new ArrayList<ChapterItem>();
	}

	@Override
	public void loadChapFromCache(int chapIndex)
	{
	}

	@Override
	public void loadFromCache(DataInputStream dis) throws IOException
	{
		// A leading int of 1 marks a readable cache; any other value deletes the cache file and
		// rebuilds it through parse.
		int type = dis.readInt();
		if (type == 1)
		{
			// Running byte position within the cache, starting past the 4-byte type int, used to
			// derive each chapter's mOffset.
			int streamSize = 4;
			int loop;
			int subLoop;

			ArrayList chapBlocks = null;
			StreamChap activeChap = null;
			ChapterItem chapterItem = null;

			readLoop:
			while (true)
			{
				loop = dis.read();
				if (loop == -1)
					break;

				// record 0: a block of the current chapter, record 9: a chapter header
				switch (loop)
				{
				case 0:
					// A block record that appears before any chapter header stops loading, keeping
					// only the chapters read so far.
					if (chapBlocks == null)
						break readLoop;
					boolean isImageBlock = dis.readBoolean();
					long len = dis.readLong();
					int charSet = dis.readInt();
					chapBlocks.add(new SimpleTextBlock(isImageBlock, len, charSet));
					break;

				case 9:
					chapBlocks = new ArrayList();
					activeChap = new StreamChap(chapBlocks);
					
					short chap = (short) dis.readInt();
					dis.readLong();
					int chapNameBlockSize = dis.readInt();//4
					int chapNameLen = dis.readInt();//4

					Positon chapStartPositon = new Positon();
					chapStartPositon.mChapIndex = chap;
					chapStartPositon.mStreamBlockIndex = 0;
					chapStartPositon.mOffset = 0;

					if (chapNameLen > 0)
					{
						String chapName = null;
						// A name longer than the bytes still available, or a short read, also
						// stops loading early.
						if (chapNameLen > dis.available())
							break readLoop;
						byte[] sChapName = new byte[chapNameLen];
						subLoop = dis.read(sChapName, 0, chapNameLen);

						if (subLoop != chapNameLen)
							break readLoop;

						chapName = new String(sChapName, 0, chapNameLen, "UTF-16LE");
						chapterItem = new ChapterItem(chapName, chapStartPositon, chapNameBlockSize);
					}
					else
						chapterItem = new ChapterItem("", chapStartPositon, chapNameBlockSize);

					byte chap_charset = dis.readByte();
					// Example: with a 10-byte name, streamSize goes from 4 to 36, so mOffset
					// becomes 44; the int read after the charset byte is then added to skip this
					// chapter's data.
					streamSize += 22 + chapNameLen;

					subLoop = dis.readInt();
					int chapLen = dis.readInt();//4
					activeChap.mOffset = streamSize + 8;
					activeChap.mChapLen = chapLen;
					activeChap.mIsLoaded = true;

					activeChap.mChapCharset = chap_charset;
					mLength += chapLen;
					streamSize += subLoop;

					// Only chapters with positive length are registered, so both the map and the
					// chapter list skip empty chapters, while mLength still sums all of them.
					if (activeChap.mChapLen > 0)
					{
						mStreamBlocksMap.put(new Integer(chap), activeChap);
						mChapters.add(chapterItem);
					}

					break;
				}
			}
			mFile = null;
			dis.close();

			// Second pass sets mChapStartPercent from cumulative lengths in key order. For
			// example, lengths 100 and 300 give 0 and 0.25. Indexes missing from the range are
			// logged and skipped.
			Integer lastChap = mStreamBlocksMap.lastKey();
			Integer firstChap = mStreamBlocksMap.firstKey();
			int startLen = 0;
			for (int i = firstChap.intValue(); i <= lastChap.intValue(); i++)
			{
				activeChap = mStreamBlocksMap.get(i);
				if (activeChap != null)
				{
					activeChap.mChapStartPercent = (((float) startLen) / ((float) mLength));
					startLen += activeChap.mChapLen;
				}
				else
					LOG.E("LOG", "chap:" + i);
			}
		}
		else
		{
			dis.close();
			String cachePath = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
			File f = new File(cachePath + ".cache");
			if (f.exists())
				f.delete();
			// The argument is unused; parse derives both paths from mFile.
			parse("");
		}
	}

	@Override
	public void parse(String physicalFilePath) throws IOException
	{
		String bookPath = mFile.getPhysicalFile().getPath();
		String cachePath = PATH.getBookCachePathName(bookPath);
		File f = new File(cachePath + ".cache");
		// The cache is built only when missing. If it still does not exist afterwards, parsing
		// fails with an IOException.
		if (!f.exists())
			new CacheBuilder(bookPath, cachePath).streamParse();
		if (!f.exists())
			throw new IOException("EBK2 Parser Error");
		FileInputStream fis = new FileInputStream(f);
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

	@Override
	public void saveToCache(DataOutputStream dos)
	{
	}
}
