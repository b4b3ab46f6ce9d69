/*
 * Turns an EPUB book into chapter-indexed stream blocks by running a native parser that writes a
 * binary ".cache" file under the book's cache path, then reading that file back. parse builds the
 * cache only when it is absent, then LoadStreamChapFromCache reads just the chapter headers and
 * skips block bodies. It records each chapter's byte offset, length and start percentage in
 * mStreamBlocksMap, with titles in mChapters. loadChapFromCache later reopens the cache, jumps to
 * one chapter's offset and decodes its tagged blocks, marking it loaded; needLoadChap tells
 * callers when that is still needed. loadFromCache instead decodes the whole stream eagerly in one
 * pass.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.JNI.EpubParser;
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

public class StreamParser_OEB extends AbsStreamParser{
	
	private String filePathKey;
	
	/**
	 * Both containers start empty; the map is a TreeMap, so firstKey and lastKey give the lowest
	 * and highest chapter index, which the percentage pass relies on.
	 */
	public StreamParser_OEB(AbsFile file)
	{
		super(file);
		mStreamBlocksMap = new TreeMap<Integer, StreamChap>();
		mChapters = new ArrayList<ChapterItem>();
	}

	@Override
	public void loadFromCache(DataInputStream dis) throws IOException {
		// index counts tag bytes read across the whole file, for the final log; length sums the
		// block lengths of the chapter currently being filled and is reset at each chapter header.
		int index = 0, length = 0;
		ArrayList blocks = new ArrayList();
		// Blocks read before the first 0x09 header go into this initial StreamChap, which is never
		// put into the map.
		StreamChap streamChap = new StreamChap(blocks);
		String string;
		String charset = "utf-8";
		ChapterItem chapterItem = null;
		
		// The leading int of the cache is read and discarded here.
		dis.readInt();
		
		while(true)
		{
			// Every record starts with a one-byte tag that selects its layout; -1 from read()
			// means end of stream and ends the loop.
			int byteRead = dis.read();
			if(byteRead == -1)
				break;
			index += 1;
			switch (byteRead) {
			//文本块
			case 0x00:
				{
					boolean boolTemp = dis.readBoolean();
					long offsetTemp = dis.readLong();
					int temp = dis.readInt();

					SimpleTextBlock textBlock = new SimpleTextBlock(boolTemp, offsetTemp , temp);
					textBlock.setNewParagraph(true);
					blocks.add(textBlock);
					length += textBlock.getLength();
				}
				break;
			//换行
			case 0x01:
				{
					boolean boolTemp = dis.readBoolean();
					long offsetTemp = dis.readLong();
					LineBreakBlock lineBreakBlock = new LineBreakBlock(offsetTemp, boolTemp);
					blocks.add(lineBreakBlock);
					length += lineBreakBlock.getLength();
				}
				break;
				
			case 0x02:
				{
					short shortTemp = dis.readShort();
					long offsetTemp = dis.readLong();
					int temp = dis.readInt();

					// The short is a set of style flags; with no style bits the block stays a
					// BasicTextBlock with no extra fields, otherwise each flag that is set adds
					// one field, read in the fixed order below.
					TextStyle textStyle = new TextStyle(shortTemp, true);
					if (!textStyle.hasStyle()) {
						BasicTextBlock basicTextBlock = new BasicTextBlock(textStyle, offsetTemp, temp);
						blocks.add(basicTextBlock);
						length += basicTextBlock.getLength();
						break;
					}

					StyledTextBlock styledTextBlock = new StyledTextBlock(textStyle, offsetTemp, temp);

					if (textStyle.hasFontSize()) {
						styledTextBlock.setFontSize(dis.readByte());
					}

					if (textStyle.hasLink()) {
						// Strings are stored as an int byte count followed by that many bytes; a
						// short read makes the whole load return early, leaving the current
						// chapter's blocks and length partial.
						int linkLength = dis.readInt();
						byte[] link = new byte[linkLength];
						if(linkLength != dis.read(link, 0, linkLength))
							return;
						string = new String(link, 0, linkLength, charset);
						styledTextBlock.setLink(string);
					}

					if (textStyle.hasTextColor()) {
						// OR-ing with 0xff000000 forces the top (alpha) byte of the ARGB color to
						// 0xff, so the stored color always comes out fully opaque.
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
						string = new String(fontFamilyBytes, 0, fontFamilyLength, charset);
						styledTextBlock.setFontFamily(string);
					}
					
					if(textStyle.hasMargins())
					{
						// Margins are four single bytes, always in the order left, top, right,
						// bottom.
						styledTextBlock.setMarginLeft(dis.readByte());
						styledTextBlock.setMarginTop(dis.readByte());
						styledTextBlock.setMarginRight(dis.readByte());
						styledTextBlock.setMarginBottom(dis.readByte());
					}

					if (textStyle.hasAlign()) {
						styledTextBlock.setAlign(dis.readByte());
					}
					
					blocks.add(styledTextBlock);
					length += styledTextBlock.getLength();
				}
				break;
			//图片块
			case 0x03:
				{
					short shortTemp = dis.readShort();
					long offsetTemp = dis.readLong();
					// Image flag fields follow in the order size (width, height), align, margins,
					// note, link.
					ImageStyle imageStyle = new ImageStyle(shortTemp);
					ImageBlock imageBlock = new ImageBlock(offsetTemp, imageStyle);
					
					if(imageStyle.hasSize())
					{
						imageBlock.setImageWidth(dis.readInt());
						imageBlock.setImageHeight(dis.readInt());
					}
					
					if(imageStyle.hasAlign())
					{
						imageBlock.setImageAlign(dis.readByte());
					}
					
					if(imageStyle.hasMargins())
					{
						imageBlock.setMarginLeft(dis.readByte());
						imageBlock.setMarginTop(dis.readByte());
						imageBlock.setMarginRight(dis.readByte());
						imageBlock.setMarginBottom(dis.readByte());
					}
					
					if(imageStyle.hasNote())
					{
						int noteLength = dis.readInt();
						byte[] note = new byte[noteLength];
						if(noteLength != dis.read(note, 0, noteLength))
							return;
						string = new String(note, 0, noteLength, "utf-8");
						imageBlock.setNote(string);
					}
					
					if(imageStyle.hasLink())
					{
						int linkLength = dis.readInt();
						byte[] link = new byte[linkLength];
						if(linkLength != dis.read(link, 0, linkLength))
							return;
						string = new String(link, 0, linkLength, "utf-8");
						imageBlock.setLink(string);
					}
					
					blocks.add(imageBlock);
					length += imageBlock.getLength();
				}
				break;

			case 0x09:
				{
					// A new header closes the previous chapter: its summed length is stored and
					// added to the book total, but only once a titled chapter has been seen.
					if(chapterItem != null)
					{
						streamChap.mChapLen = length;
						mLength += length;
					}
					// The index is read as an int but cast to short, so it wraps past 16 bits:
					// 70000 becomes 4464.
					int chapIndex = (short) dis.readInt();
					dis.readLong();
					dis.readInt();
					// This path skips the chapter length after the long, then reads the title
					// length and title bytes, and discards the trailing byte and two ints.
					int titleLength = dis.readInt();
					Positon position = new Positon();
					position.mChapIndex = chapIndex;
					position.mStreamBlockIndex = 0;
					position.mOffset = 0;
					
					// An untitled header gets no ChapterItem but still gets its own map entry
					// below.
					if(titleLength > 0)
					{
						byte[] text = new byte[titleLength];
						if(titleLength != dis.read(text, 0, titleLength))
							return;
						string = new String(text, 0, titleLength, charset);
						chapterItem = new ChapterItem(string, position);
						mChapters.add(chapterItem);
					}
					
					dis.readByte();
					dis.readInt();
					dis.readInt();
					
					blocks = new ArrayList();
					streamChap = new StreamChap(blocks);
						
					// The entry is stored before its blocks are read; later records append to the
					// same blocks list, so the map sees them.
					mStreamBlocksMap.put(new Integer(chapIndex), streamChap);

					length = 0;
				}
				break;
				
			default:
				break;
			}
		}
		// After end of stream the last chapter's length is stored, and the running length is added
		// to the book total.
		if(chapterItem != null)
		{
			streamChap.mChapLen = length;
		}
		mLength += length;
		LOG.E("LOG", "StreamBlockCount:"+index);
	}
	

	/**
	 * Builds the chapter index without decoding any blocks. length is the absolute file position
	 * of the next header; it starts at 4 because the leading int is already consumed.
	 */
	public void LoadStreamChapFromCache(DataInputStream dis) throws IOException 
	{
		int total = 0, length = 4;
		LOG.E("LOG", "Load StreamChap Start!");
		StreamChap streamChap = new StreamChap(null);
		ChapterItem chapterItem = null;
		
		dis.readInt();
		
		for(;;)
		{	
			int byteRead = dis.read();
			
			// only chapter headers are read here, anything else ends the index
			if(byteRead == -1 || byteRead != 0x09)
				break;
			
			// Header layout: tag, index (truncated to short), a skipped long, chapter length,
			// title length, title bytes, a flag byte, block size, chapter length in blocks.
			int chapIndex = (short) dis.readInt();
			dis.readLong();
			int chapterLength = dis.readInt();
			int titleLength = dis.readInt();

			Positon position = new Positon();
			position.mChapIndex = chapIndex;
			position.mStreamBlockIndex = 0;
			position.mOffset = 0;
			
			boolean bool = false;
			if(titleLength > 0)
			{
				byte[] title = new byte[titleLength];

				if(titleLength != dis.read(title, 0, titleLength))
					return;

				String string = new String(title, 0, titleLength, "utf-8");
				chapterItem = new ChapterItem(string, position, chapterLength);
				bool = true;
			}
			
			dis.readByte();
			
			int blockSize = dis.readInt();
			int chapLen = dis.readInt();
			
			// header size: tag, index, offset, lengths, flag, block size and chapter length
			int headerEnd = length + titleLength + 22;
			streamChap = new StreamChap(null);
			// mOffset is where the chapter's blocks begin, after the two trailing ints. Example:
			// first chapter, title of 10 bytes, so headerEnd = 4 + 10 + 22 = 36 and mOffset = 44.
			streamChap.mOffset = headerEnd + 8;
			streamChap.mChapLen = chapLen;
			streamChap.mIsLoaded = false;
			mLength += chapLen;
			// blockSize counts the two trailing ints as well, so the next header sits at headerEnd
			// + blockSize and only blockSize - 8 bytes remain to skip. With blockSize 108: next
			// header at 144, skip 100 from position 44.
			length = headerEnd + blockSize;
			dis.skipBytes(blockSize - 8);
			
			// Chapters whose length is zero or less get neither a map entry nor a ChapterItem,
			// though their length was already added to mLength.
			if(streamChap.mChapLen <= 0)
				continue;
			
			mStreamBlocksMap.put(new Integer(chapIndex), streamChap);
			
			if(bool)
				mChapters.add(chapterItem);
		}
		
		// An empty map makes lastKey throw NoSuchElementException, so at least one chapter with
		// positive length is required.
		int max = mStreamBlocksMap.lastKey();

		// Walks every integer between the first and last index, and missing ones are only logged.
		// Each chapter's start percent is the length before it divided by mLength: lengths 100 and
		// 300 give 0.0 and 0.25.
		for(int p = mStreamBlocksMap.firstKey(); p <= max; p++)
		{
			streamChap = mStreamBlocksMap.get(p);
			
			if(streamChap != null)
			{
				streamChap.mChapStartPercent =  (float)total/(float)mLength;
				total += streamChap.mChapLen;
			}
			else
			{
				LOG.E("LOG", "chap:"+p);
			}
		}
		
		LOG.E("LOG", "Load StreamChap Finish!");
	}
	
	@Override
	public void loadChapFromCache(int chapIndex) throws IOException
	{
		StreamChap streamChap;
		streamChap = mStreamBlocksMap.get(new Integer(chapIndex));
		
		// For an unknown index the lowest chapter is used instead; if that one is already loaded
		// nothing happens, otherwise its blocks are loaded, though the logs still show the
		// requested index.
		if(streamChap == null)
		{
			streamChap = mStreamBlocksMap.get(new Integer(getMinChapIndex()));
			if(streamChap == null)
				throw new IOException("这不科学");
			else if(streamChap.mIsLoaded)
				return;
		}
		
		LOG.E("LOG", "Start load ChapFromCache:" + chapIndex);
		
		// The cache file is reopened on every call and read from its start, so skip() moves
		// straight to the chapter's absolute mOffset.
		String fileName = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
		File file = new File(fileName+".cache");
		FileInputStream input = new FileInputStream(file);
		BufferedInputStream bufferedInput = new BufferedInputStream(input);
		DataInputStream dis = new DataInputStream(bufferedInput);
		try {
		
		dis.skip(streamChap.mOffset);
		
		ArrayList blocks = new ArrayList();
		int length = 0;
		String string;
		String charset = "utf-8";
		
		while(true)
		{
			// End of file finishes the last chapter: the collected blocks are attached and it is
			// marked loaded.
			int byteRead = dis.read();
			if(byteRead == -1)
			{
				streamChap.mBlocks = blocks;
				streamChap.mIsLoaded = true;
				LOG.E("LOG", "loadchap complete:"+chapIndex);
				return;
			}
			switch (byteRead) {
			//文本块
			case 0x00:
				{
					boolean boolTemp = dis.readBoolean();
					long offsetTemp = dis.readLong();
					int temp = dis.readInt();

					SimpleTextBlock textBlock = new SimpleTextBlock(boolTemp, offsetTemp , temp);
					textBlock.setNewParagraph(true);
					blocks.add(textBlock);
					length += textBlock.getLength();
				}
				break;

			//换行
			case 0x01:
				{
					boolean boolTemp = dis.readBoolean();
					long offsetTemp = dis.readLong();
					LineBreakBlock lineBreakBlock = new LineBreakBlock(offsetTemp, boolTemp);
					blocks.add(lineBreakBlock);
					length += lineBreakBlock.getLength();
				}
				break;

			case 0x02:
				{
					short shortTemp = dis.readShort();
					long offsetTemp = dis.readLong();
					int temp = dis.readInt();

					TextStyle textStyle = new TextStyle(shortTemp, true);
					if (!textStyle.hasStyle()) {
						BasicTextBlock basicTextBlock = new BasicTextBlock(textStyle, offsetTemp, temp);
						blocks.add(basicTextBlock);
						length += basicTextBlock.getLength();
						break;
					}

					StyledTextBlock styledTextBlock = new StyledTextBlock(textStyle, offsetTemp, temp);

					// In this reader a font-size byte comes first when its flag is set, before the
					// link.
					if (textStyle.hasFontSize()) {
						styledTextBlock.setFontSize(dis.readByte());
					}

					if (textStyle.hasLink()) {
						int linkLength = dis.readInt();
						byte[] link = new byte[linkLength];
						if(linkLength != dis.read(link, 0, linkLength))
						{
							LOG.E("LOG","Text Link len Error");
							return;
						}
						string = new String(link, 0, linkLength, charset);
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
						{
							LOG.E("LOG","Text FontFamily len Error");
							return;
						}
						string = new String(fontFamilyBytes, 0, fontFamilyLength, charset);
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
					length += styledTextBlock.getLength();
				}
				break;

			//图片块
			case 0x03:
				{
					short shortTemp = dis.readShort();
					long offsetTemp = dis.readLong();
					ImageStyle imageStyle = new ImageStyle(shortTemp);
					ImageBlock imageBlock = new ImageBlock(offsetTemp, imageStyle);
					
					if(imageStyle.hasSize())
					{
						imageBlock.setImageWidth(dis.readInt());
						imageBlock.setImageHeight(dis.readInt());
					}
					
					if(imageStyle.hasAlign())
					{
						imageBlock.setImageAlign(dis.readByte());
					}
					
					if(imageStyle.hasMargins())
					{
						imageBlock.setMarginLeft(dis.readByte());
						imageBlock.setMarginTop(dis.readByte());
						imageBlock.setMarginRight(dis.readByte());
						imageBlock.setMarginBottom(dis.readByte());
					}
					
					if(imageStyle.hasNote())
					{
						int noteLength = dis.readInt();
						byte[] note = new byte[noteLength];
						if(noteLength != dis.read(note, 0, noteLength))
						{
							LOG.E("LOG","Image Note len Error");
							return;
						}
						string = new String(note, 0, noteLength, "utf-8");
						imageBlock.setNote(string);
					}
					
					if(imageStyle.hasLink())
					{
						int linkLength = dis.readInt();
						byte[] link = new byte[linkLength];
						if(linkLength != dis.read(link, 0, linkLength))
						{
							LOG.E("LOG","Image Link len Error");
							return;
						}
						string = new String(link, 0, linkLength, "utf-8");
						imageBlock.setLink(string);
					}
					
					blocks.add(imageBlock);
					length += imageBlock.getLength();
				}
				break;
				
			//段前空行
			case 0x04:
				// Tag 0x04 has no payload and adds an EmptyBlock with no length.
				EmptyBlock empty = new EmptyBlock(0L);
				blocks.add(empty);
				break;

			// The next chapter's header marks the end of this chapter's blocks, so decoding stops
			// there.
			case 0x09:
				streamChap.mBlocks = blocks;
				streamChap.mIsLoaded = true;
				LOG.E("LOG", "loadchap complete:"+chapIndex);
				
				return;

			default:
				break;
			}
		}
		} finally {
			dis.close();
		}
	}

	@Override
	public boolean needLoadChap(int chapIndex) {
		StreamChap streamChap = mStreamBlocksMap.get(new Integer(chapIndex));
		if(streamChap == null)
			return true;
		if(!streamChap.mIsLoaded)
			return true;
		return false;
	}

	@Override
	public void parse(String fullPath) throws IOException {
		
		// The cache name comes from the physical file's path, while the native parser is given
		// mFile.getPath() as its source.
		filePathKey = mFile.getPhysicalFile().getPath() + ":";
		String fileName = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
	
		File file = new File(fileName+".cache");
		
		// The native parser runs only when no cache exists, so an existing cache is reused as-is
		// on later opens.
		if(!file.exists())
		{
			LOG.E("LOG","C parse start");
			EpubParser.parse(mFile.getPath(),fileName);
			LOG.E("LOG","C parse end");
		}
		// A missing or zero-length cache after parsing is reported as an IOException.
		if(!file.exists() || file.length() <= 0)
			throw new IOException("JNI Parser Error");
		
		LOG.E("LOG","Java parser start");		
		FileInputStream input = new FileInputStream(file);
		BufferedInputStream bufferedInput = new BufferedInputStream(input);
		DataInputStream dis = new DataInputStream(bufferedInput);
		// Only the chapter index is loaded here; block lists are filled later through
		// loadChapFromCache.
		try {
			LoadStreamChapFromCache(dis);
		} finally {
			dis.close();
		}
		LOG.E("LOG","Java parser end");
	}
	
	@Override
	public void saveToCache(DataOutputStream dos) {
	}
}
