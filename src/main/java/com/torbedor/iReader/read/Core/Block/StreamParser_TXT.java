/*
 * Reads the chapter index of a plain-text book from a cache file made by the native TxtParser,
 * decoding strings with the charset given to the constructor. parse creates the cache when missing
 * and checks it with checkVersion; on a mismatch it deletes the file and parses again.
 * loadFromCache then reads tagged records until end of stream, registering each chapter with
 * positive length under its own block list, already marked loaded. Finally it computes each
 * chapter's start percentage. loadChapFromCache and saveToCache do nothing.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.JNI.TxtParser;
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

public class StreamParser_TXT extends AbsStreamParser {
	/**
	 * The same charset is handed to TxtParser and used to decode titles, links and font names.
	 */
	private String charset;

	public StreamParser_TXT(AbsFile file, String charset) {
		super(file);
		this.charset = charset;
		mStreamBlocksMap = new TreeMap<Integer, StreamChap>();
		mChapters = new ArrayList<ChapterItem>();
	}

	@Override
	public void loadChapFromCache(int chapIndex) {
	}

	@Override
	public void loadFromCache(DataInputStream dis) throws IOException {
		StreamChap streamChap = new StreamChap(null);
		ArrayList blocks = new ArrayList();
		// offset starts at 4, the position after the leading int that checkVersion reads before
		// this method runs.
		int offset = 4;
		ChapterItem chapterItem = null;
		
		for(; ;)
		{
			// There is no separate end check; -1 from read() falls into the final case below.
			int byteRead = dis.read();

			switch (byteRead) {
			//文本块
			case 0x00:
				{
					boolean boolTemp = dis.readBoolean();
					long offsetTemp = dis.readLong();
					int temp = dis.readInt();

					SimpleTextBlock textBlock = new SimpleTextBlock(boolTemp, offsetTemp , temp);
					// Text blocks from this source are marked as not starting a new paragraph.
					textBlock.setNewParagraph(false);
					blocks.add(textBlock);
				}
				break;

			//样式文本块
			case 0x02:
				{
					short shortTemp = dis.readShort();
					long offsetTemp = dis.readLong();
					int temp = dis.readInt();

					TextStyle textStyle = new TextStyle(shortTemp, true);
					if (!textStyle.hasStyle()) {
						blocks.add(new BasicTextBlock(textStyle, offsetTemp, temp));
						break;
					}

					StyledTextBlock styledTextBlock = new StyledTextBlock(textStyle, offsetTemp, temp);

					if (textStyle.hasFontSize()) {
						styledTextBlock.setFontSize(dis.readByte());
					}

					if (textStyle.hasLink()) {
						int linkLength = dis.readInt();
						byte[] link = new byte[linkLength];
						if(linkLength != dis.read(link, 0, linkLength))
							return;
						String string = new String(link, 0, linkLength, charset);
						styledTextBlock.setLink(string);
					}

					if (textStyle.hasTextColor()) {
						styledTextBlock.setTextColor(dis.readInt() | 0xff000000);
					}

					if (textStyle.hasBackColor()) {
						styledTextBlock.setBackColor(dis.readInt() | 0xff000000);
					}

					if (textStyle.hasFontFamily()) {
						int fontFamilyLength = dis.readInt();
						byte[] fontFamilyBytes = new byte[fontFamilyLength];
						if(fontFamilyLength != dis.read(fontFamilyBytes, 0, fontFamilyLength))
							return;
						String string = new String(fontFamilyBytes, 0, fontFamilyLength, charset);
						styledTextBlock.setFontFamily(string);
					}
					
					if(textStyle.hasMargins())
					{
						styledTextBlock.setMarginLeft(dis.readByte());
						styledTextBlock.setMarginTop(dis.readByte());
						styledTextBlock.setMarginRight(dis.readByte());
						styledTextBlock.setMarginBottom(dis.readByte());
					}

					if (textStyle.hasAlign()) {
						styledTextBlock.setAlign(dis.readByte());
					}
					
					blocks.add(styledTextBlock);
				}
				break;

			case 0x09:
				{
					// Header layout matches the EPUB index: tag, index (cast to short), a skipped
					// long, chapter length, title length, title bytes, a flag byte, block size,
					// chapter length.
					int chapIndex = (short) dis.readInt();
					dis.readLong();
					int chapterLength = dis.readInt();
					int titleLength = dis.readInt();
					Positon position = new Positon();
					position.mChapIndex = chapIndex;
					position.mStreamBlockIndex = 0;
					position.mOffset = 0;
					chapterItem = null;
					
					if(titleLength > 0)
					{
						byte[] text = new byte[titleLength];
						if(titleLength != dis.read(text, 0, titleLength))
							return;
						String string = new String(text, 0, titleLength, charset);
						chapterItem = new ChapterItem(string, position, chapterLength);
					}
					
					dis.readByte();
					int blockSize = dis.readInt();
					int chapLen = dis.readInt();
					
					// header size: tag, index, offset, lengths, flag, block size and chapter length
					int headerEnd = offset + titleLength + 22;
					streamChap = new StreamChap(null);
					// Same arithmetic as the EPUB index, but no skip follows: the chapter's blocks
					// are read inline by the next records, so offset only tracks file position.
					streamChap.mOffset = headerEnd + 8;
					streamChap.mChapLen = chapLen;
					streamChap.mIsLoaded = false;
					mLength += chapLen;
					offset = headerEnd + blockSize;
					
					if(streamChap.mChapLen > 0)
					{
						mStreamBlocksMap.put(new Integer(chapIndex), streamChap);
						if(chapterItem != null)
							mChapters.add(chapterItem);
						// Later blocks go into this chapter's list; after a header with length
						// zero or less, they still go into the previous chapter's list.
						blocks = new ArrayList();
						streamChap.mBlocks = blocks;
						streamChap.mIsLoaded = true;
					}
				}
				break;
				
			//按章回分类论
			case -1:
				// At end of stream, start percentages are computed as cumulative length over
				// mLength (100 and 300 give 0.0 and 0.25); an empty map makes lastKey throw
				// NoSuchElementException.
				int max = mStreamBlocksMap.lastKey();
				int min = mStreamBlocksMap.firstKey();
				int ttt = 0;
				for (int p = min; p <= max; p++) {
					streamChap = mStreamBlocksMap.get(p);
					if (streamChap != null) {
						streamChap.mChapStartPercent = (float)ttt/(float)mLength;
						ttt += streamChap.mChapLen;
					}
					else {
						LOG.E("LOG", "chap:" + p);
					}
				}
				return;
			}
		}
	}
	
	@Override
	public void parse(String fullPath) throws IOException {
		
		String fileName = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
		
		File file = new File(fileName+".cache");
		
		if(!file.exists())
		{
			// The native parser is given the book path, the cache base name and the charset, and
			// is expected to write the base name plus ".cache".
			TxtParser.parse(mFile.getPath(),fileName, charset);
			file = new File(fileName+".cache");
			if(!file.exists())
				throw new IOException("Parse TXT Error");
		}
		
		FileInputStream input = new FileInputStream(file);
		BufferedInputStream bufferedInput = new BufferedInputStream(input);
		DataInputStream dis = new DataInputStream(bufferedInput);
		
		try {
			if(!checkVersion(dis))
			{
				dis.close();
				file.delete();
				// A cache that fails the version check is deleted and parse recurses, so the rebuilt
				// file is checked again before loading.
				this.parse(fullPath);
			}
			else
				loadFromCache(dis);
		} finally {
			dis.close();
		}
	}

	@Override
	public void saveToCache(DataOutputStream dos) {
	}

}
