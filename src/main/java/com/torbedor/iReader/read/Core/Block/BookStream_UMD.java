/*
 * Parses a UMD book file and turns its chapter layout into a stream cache file. streamParse calls
 * parseHead, which checks the 4-byte signature and walks the tagged records. From them it collects
 * chapter offsets, titles, block positions and content positions into the three lists, and it
 * copies out the cover. saveStreamBlocks then opens mCacheFilePath and writes one entry per
 * chapter, mapping its text onto the blocks it covers. The lists are the only link between the two
 * steps and are nulled afterwards, so every save needs a fresh parse before it.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class BookStream_UMD extends AbsBookStream_UMD{

	/**
	 * parseHead fills these lists: rawBlocks holds content records, chapterBlocks one ChapterBlock
	 * per chapter offset, and blockIndexes one entry per compressed block. Each list is created
	 * once and then appended to by later tags.
	 */
	private List rawBlocks = null;
	private List chapterBlocks = null;
	private List blockIndexes = null;
	/**
	 * getDecompressLen shares this inflater across calls and resets it only once a stream has
	 * finished, so an unfinished stream keeps inflating from where the last call left it.
	 */
	private Inflater inflater;
	public BookStream_UMD(String pFilePath){
		super(pFilePath, "");
		inflater = new Inflater();
	} 
	public BookStream_UMD(String pFilePath,String pID){
		super(pFilePath, pID);
		mUmdType = -1;
		inflater = new Inflater();
	} 
	
    /**
     * Returns the index of the first 0,0 byte pair at an even index within the first len bytes,
     * with len clamped to the buffer size, or that clamped length if no pair is found; {65,0,0,0}
     * with len 4 gives 2, because the pair at index 0 is 65,0.
     */
    private int findTerminator(byte []buffer, int len)
    {
        int end = len; 
        if (buffer.length <= end) {
			end = buffer.length;
		}
        for (int i = 0; i + 1 < end; i+= 2)
        {
            if (buffer[i] == 0 && buffer[i + 1] == 0)
            {
                end = i;
                break;
            }
        }
        return end;
    }

	/**
	 * Rejects a negative payload length, or one larger than the bytes left after the file pointer,
	 * so that later reads and skips stay inside the file.
	 */
	private void checkTagLength(int tagLen) throws IOException {
		if (tagLen < 0 || tagLen > mRandomAccessFile.length() - mRandomAccessFile.getFilePointer()) {
			throw(new IOException("UMD Book Error"));
		}
	}
	
	private void parseHead() throws IOException{
		if(checkUmdBookHead() == false){
			throw(new IOException("UMD Book Error"));
		}
		// checkUmdBookHead leaves the pointer just after the signature, so this byte is the first
		// record marker.
		int umdTag = mRandomAccessFile.read();
		// A 35 record has a short tag, one ignored byte and a one-byte total length from which 5
		// header bytes are subtracted. At end of file read returns -1, and (char)-1 is 65535, so
		// neither loop runs past the end.
		while (umdTag == 35) {
			short tag =  Util.readShort(mRandomAccessFile);
			mRandomAccessFile.readByte();
			int tagLength = mRandomAccessFile.read() - 5;
			readBasic(tag, tagLength);
			umdTag = (char) mRandomAccessFile.read();
			
			// the data blocks that follow these tags are parsed by the type of the book
			if(tag == 241 || tag == 10){
				if(mUmdType == 1){
					tag = 132;
				}else{
					tag = 14;
				}
			}
			// A 36 record carries an int check id and an int total length, less 9 header bytes.
			// Every 36 record is parsed with the tag of the preceding 35 record, remapped above
			// when that tag was 241 or 10.
			while(umdTag == 36){
				int tagCheckId = Util.readInt(mRandomAccessFile);
				tagLength = Util.readInt(mRandomAccessFile) - 9;
				parseTag(true, tag, tagCheckId, tagLength);
				umdTag = (char) mRandomAccessFile.read();
			}
		}
		
		// The cover is copied only when its recorded span lies wholly inside the file; the sum is
		// done in long so that a large offset plus length cannot wrap.
		if(mUmdBookCover!=null && mUmdBookCover.offset >= 0 && mUmdBookCover.length >= 0
				&& (long) mUmdBookCover.offset + mUmdBookCover.length <= mRandomAccessFile.length()){
			mRandomAccessFile.seek(mUmdBookCover.offset);
			byte[] cover = new byte[mUmdBookCover.length];
			mRandomAccessFile.read(cover, 0,  mUmdBookCover.length);
			// The cover file is named by the hash of the book path, so one path always maps to the
			// same cover file.
			writeCover(cover, PATH.getCoverDir() + mFilePath.hashCode());
		}
		
		// The book handle is closed here; saveStreamBlocks reuses mRandomAccessFile for the cache
		// file.
		mRandomAccessFile.close();
		mRandomAccessFile = null;
	}
	
	/**
	 * Handles one 36 record payload by tagId, either recording its position and length for later
	 * reads or consuming it; returns true for each handled tag.
	 */
	private boolean parseTag(boolean check, short tagId, int longIds, int tagLen) throws IOException {
		boolean result = false;
		switch (tagId) {
		case 131:
			// chapter offsets
			result = true;
			checkTagLength(tagLen);
			// Each chapter offset is a 4-byte int, so a 20-byte payload gives 5 chapters. The list
			// is created once, so several 131 records add to the same list.
			int length = tagLen / 4;
			if (chapterBlocks == null) {
				chapterBlocks = new ArrayList(length);
			}
			for (int i = 0; i < length; i++) {
				int chapterOffset = Util.readInt(mRandomAccessFile);
				ChapterBlock chapterBlock = new ChapterBlock(this);
				chapterBlock.offset = chapterOffset;
				chapterBlocks.add(chapterBlock);
			}
			break;
		case 132:
			result = true;
			// The check id decides what a 132 record holds: one that differs from
			// mBlockRandomCheck marks a compressed block, and one that equals it holds the chapter
			// titles.
			if (mBlockRandomCheck != longIds) {
				// block offsets
				checkTagLength(tagLen);
				if(blockIndexes==null||blockIndexes.size()<=0){
					blockIndexes = new ArrayList();
				}
				BlockIndex blockIndex = new BlockIndex(this);
				// Only the position and length are kept here; the payload is skipped and read
				// later through blockIndex.offset.
				blockIndex.offset = (int) mRandomAccessFile.getFilePointer();
				blockIndex.length = tagLen;
				mRandomAccessFile.skipBytes(tagLen);
				blockIndexes.add(blockIndex);
			} else {
				// chapter titles
				for (int i = 0; chapterBlocks != null && i < chapterBlocks.size(); i++) {
					// Each title is prefixed by one length byte, masked to 0..255. Titles are
					// given to chapters in list order, so they only attach when a 131 record has
					// already filled chapterBlocks.
					int chapLen = 255 & mRandomAccessFile.read();
					byte[] buffer = new byte[chapLen];
					ChapterBlock chapterBlock = (ChapterBlock) chapterBlocks.get(i);
					mRandomAccessFile.read(buffer, 0, chapLen);
					chapterBlock.data=buffer;
					// A chapter's length is the gap to the next chapter's offset; the else branch
					// measures to mContentLen instead.
					if (i + 1 < chapterBlocks.size()) {
						chapterBlock.length = ((ChapterBlock) chapterBlocks.get(i + 1)).offset
								- chapterBlock.offset;
					} else {
						chapterBlock.length = mContentLen - chapterBlock.offset;
					}
				}
			}
			break;
		case 130:
			// cover image
			result = true;
			checkTagLength(tagLen);
			// parseHead reads the cover bytes from this offset only after the record loop ends.
			mUmdBookCover.offset = (int) mRandomAccessFile.getFilePointer();
			mUmdBookCover.length = tagLen;
			mRandomAccessFile.skipBytes(tagLen);
			break;
		// The payloads of 15 and 129 records are length-checked and skipped unread.
		case 15:
			result = true;
			checkTagLength(tagLen);
			mRandomAccessFile.skipBytes(tagLen);
			break;
		case 129:
			result = true;
			checkTagLength(tagLen);
			mRandomAccessFile.skipBytes(tagLen);
			break;
		case 14:
			// content
			result = true;
			checkTagLength(tagLen);
			if(rawBlocks == null || rawBlocks.size()<=0){
				rawBlocks = new ArrayList();
			}
			// A content record is kept by position and length only, and the pointer moves past it.
			RawBlock rawBlock = new RawBlock(this);
			rawBlock.length = tagLen;
			rawBlock.offset = mRandomAccessFile.getFilePointer();
			mRandomAccessFile.skipBytes(tagLen);
			rawBlocks.add(rawBlock);
			break;
		default:
			break;
		}
		return result;
	}
	
	
	/**
	 * Closes any open handle, opens the book read-only and compares its first four bytes with a
	 * fixed signature. On a match the file stays open with the pointer at byte 4; on a mismatch it
	 * is closed and false is returned.
	 */
	public boolean checkUmdBookHead() throws IOException {
		boolean result = true;
		close();
		mRandomAccessFile = new RandomAccessFile(mFilePath, "r");
		byte[] b = new byte[4];
		mRandomAccessFile.read(b, 0, 4);
		if (b[0] != -119 || b[1] != -101 || b[2] != -102 || b[3] != -34) {
			close();
			result = false;
		}
		return result;
	}

	/**
	 * Reads inputLen compressed bytes at the pointer, inflates them in 1024-byte chunks and
	 * returns how many output bytes count, capped at chapterLen.
	 */
	public int getDecompressLen(Inflater inflater,int inputLen,int chapterLen,boolean isChapter) throws IOException, DataFormatException{
        int result = 0;
        checkTagLength(inputLen);
        byte[] input = new byte[inputLen];
        mRandomAccessFile.read(input, 0, inputLen);
        // A finished inflater must be reset before it takes new input; an unfinished one carries
        // its state over from the previous call.
        if (inflater.finished()) {
			inflater.reset();
		}
        inflater.setInput(input);
        byte[] decompressedData = new byte[1024];
        while (chapterLen>0&&!inflater.finished() && !inflater.needsInput()) {
            int decompressedDataLength = inflater.inflate(decompressedData);
            int len = 0;
            // In chapter mode counting stops at the first 0,0 pair and the total is rounded down
            // to even; with 1024 bytes counted before and a terminator at index 40, the result is
            // 1064.
            if(isChapter){
            	len =  findTerminator(decompressedData, decompressedDataLength);
            	if(len!=decompressedDataLength){
            		result = result+len;
            		if((result%2)==0){
            			return result;
            		}else{
            			return result-1;
            		}
            	}
            }
            if (decompressedDataLength <= 0) {
				continue;
			}
            // Each chunk adds at most the chapterLen still left: a chapterLen of 1500 takes 1024
            // and then 476, and the loop ends when it reaches 0.
            if (decompressedDataLength <= chapterLen) {
            	len = decompressedDataLength;
			}else{
				len = chapterLen;
			}
            result += len;
            chapterLen-=len;
        }
        return result;
    }
    
    /**
     * Runs the full header parse for the cover it writes, then drops the lists that parse
     * collected.
     */
    public void parserCover() throws IOException {
    	parseHead();
		rawBlocks = null;
		blockIndexes = null;
		chapterBlocks = null;
    }

	@Override
	protected void saveToCacheFile() throws IOException {
		// Builds the cache from the lists parseHead filled, starting with the same leading int 1
		// that saveStreamBlocks writes.
		mRandomAccessFile = new RandomAccessFile(mCacheFilePath, "rw");
		mRandomAccessFile.writeInt(1);
		
		for(int i=0; i<chapterBlocks.size(); i++){
			
			AbsStream stream = new AbsStream(this);
			ChapterBlock chapterBlock = (ChapterBlock)chapterBlocks.get(i);
			
			//chap offset
			int offsetStart = chapterBlock.offset / 32768;
			int offsetLow = chapterBlock.offset % 32768;
			
			if(offsetStart < 0 || offsetStart >= blockIndexes.size()){
				break;
			}
			
			// When there are more block entries than chapters, each chapter becomes one record
			// listing every block. Each entry is 1+1+8+4 = 14 bytes, which gives the length
			// written before the entries.
			if (blockIndexes.size()>chapterBlocks.size()) {
				int offsetEnd = blockIndexes.size();
				BlockIndex blockIndex = (BlockIndex)blockIndexes.get(0);
				// Packs the block's file position into the high 32 bits and the in-block offset
				// into the low 32 bits of one long.
				long offset = ((long) blockIndex.offset << 32) + offsetLow;
				mRandomAccessFile.writeByte(9);
				mRandomAccessFile.writeInt(i);
				mRandomAccessFile.writeLong(offset);
				mRandomAccessFile.writeInt(1);
				mRandomAccessFile.writeInt(chapterBlock.data.length);
				mRandomAccessFile.write(chapterBlock.data, 0, chapterBlock.data.length);
				
				mRandomAccessFile.writeByte(0); // block类型
				mRandomAccessFile.writeInt(offsetEnd * 14); //数据长度
				mRandomAccessFile.writeInt(chapterBlock.length);
				
				for(int k=0; k<offsetEnd; k++){
					blockIndex = (BlockIndex)blockIndexes.get(k);
					offset = ((long) blockIndex.offset << 32) + offsetLow;
					mRandomAccessFile.writeByte(0); // block类型
					mRandomAccessFile.writeBoolean(true);
					mRandomAccessFile.writeLong(offset);
					mRandomAccessFile.writeInt(blockIndex.length);
				}
				
			} else {
				stream.type = i;
				stream.offsetHigh = ((BlockIndex)blockIndexes.get(offsetStart)).offset;
				stream.offsetLow = offsetLow;
				stream.length = chapterBlock.data.length;
				stream.data = chapterBlock.data;
				
				long streamOffset = ((long) stream.offsetHigh << 32) + stream.offsetLow;
				
				//当前帕跨多个block
				boolean isTrimBlock = chapterBlock.length + offsetLow > 32768;
				if (writeAbsStreamByChap(streamOffset, stream,
						chapterBlock.length, isTrimBlock) == false) {
					break;
				}
				if (isTrimBlock) {
					// A chapter that spans a block boundary is written as the rest of its first
					// block, 32768 - offsetLow bytes, then the remainder in the next block; offset
					// 4464 with length 30000 gives 28304 and then 1696.
					writeStreamTxt(streamOffset, 32768 - offsetLow, true);
					if (offsetStart + 1 >= blockIndexes.size()) {
						break;
					}
					
					BlockIndex blockIndex = (BlockIndex)blockIndexes.get(offsetStart+1);
					streamOffset = ((long) (blockIndex.offset << 32) << 32) + 0;
					int len = offsetLow + chapterBlock.length - 32768;
					
					writeStreamTxt(streamOffset, len, true);
				} else {
					if (writeStreamTxt(streamOffset, chapterBlock.length, true) == false) {
						break;
					}
				}
			}
			
		}
		
		if ((rawBlocks != null) && (rawBlocks.size() > 0)) {
			int i = 0;
			while(true){
				if (i >= this.rawBlocks.size()) {
					break;
				}
				i++;
			}
		}
		
		mRandomAccessFile.close();
		mRandomAccessFile = null;
		rawBlocks = null;
		blockIndexes = null;
		chapterBlocks = null;
		
	}

	/***
	 * 文档解析
	 */
	@Override
	public void streamParse() throws IOException {
		// parseHead must run first, because it fills the lists that saveStreamBlocks reads;
		// afterwards all three are dropped.
		parseHead();
		saveStreamBlocks();
		blockIndexes = null;
		rawBlocks = null;
		chapterBlocks = null;
		System.gc();
	}
	 
	
	protected void saveStreamBlocks() throws IOException {
		// Both lists come only from 131 and 132 records; a book without them cannot be mapped, so
		// it is rejected.
		if (chapterBlocks == null || blockIndexes == null) {
			throw(new IOException("UMD Book Error"));
		}
		mRandomAccessFile = new RandomAccessFile(mCacheFilePath, "rw");
		mRandomAccessFile.writeInt(1);
		
		int chapSize = chapterBlocks.size();
		for(int i=0; i<chapSize; i++){
			
			AbsStream stream = new AbsStream(this);
			ChapterBlock chapterBlock = (ChapterBlock)chapterBlocks.get(i);
			
			// Chapters shorter than 3 bytes get no entry, but the index i still advances, so
			// stream.type keeps matching the chapter's position in the list.
			if(chapterBlock.length < 3){
				continue;
			}
			
			//chap offset
			int offsetStart = chapterBlock.offset / 32768;
			int offsetLow = chapterBlock.offset % 32768;
			// The end block comes from offset plus length, summed as long, and is clamped to the
			// last indexed block.
			int offsetEnd = (int)((long)(chapterBlock.offset+chapterBlock.length) / 32768);
			if (offsetStart < 0 || offsetStart >= blockIndexes.size()) {
				continue;
			}
			if (offsetEnd >= blockIndexes.size()) {
				offsetEnd = blockIndexes.size() - 1;
			}
			
			stream.type = i;
			stream.offsetHigh = ((BlockIndex)blockIndexes.get(offsetStart)).offset;
			stream.offsetLow = offsetLow;
			stream.data = chapterBlock.data;
			stream.length = chapterBlock.data.length;
			
			int chapterLen = chapterBlock.length;
			// The chapter header records how many blocks the text covers, offsetEnd - offsetStart
			// + 1.
			writeAbsStreamByChap(stream, chapterBlock.length, offsetEnd - offsetStart + 1);
			
			// Writes one segment per block: the first starts at offsetLow and later ones at 0,
			// each running to the block's end or to the remaining length. Offset 70000 with length
			// 40000 covers blocks 2 and 3: 28304 bytes from 4464, then 11696 bytes from 0.
			for(int offset=offsetStart; offset<=offsetEnd; offset++){
				int rangOffset =((BlockIndex)blockIndexes.get(offset)).offset;
				int startFilePointer = (offset == offsetStart)?offsetLow:0;
				int writeLen = 32768-startFilePointer;
				if(chapterLen<=writeLen){
					writeLen = chapterLen;
				}
				// The last argument is true only for the chapter's first segment.
				writeStreamTxt((((long)rangOffset)<<32) + startFilePointer, writeLen, offset==offsetStart);
				chapterLen = chapterLen - writeLen;
			}
		}
		
		mRandomAccessFile.close();
		mRandomAccessFile = null;
		rawBlocks = null;
		blockIndexes = null;
		chapterBlocks = null;
	}
	
}
