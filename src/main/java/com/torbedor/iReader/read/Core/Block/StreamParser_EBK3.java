/*
 * Serves EBK3 book content to the reader core from a .cache file, which the FileEbk3 native parser
 * writes at the book's cache path. parse runs the native parser only when that file is missing. It
 * then calls loadStreamChapFromCache, which walks the chapter table entries to fill
 * mStreamBlocksMap (chapter index to a StreamChap holding the file offset, length and charset) and
 * mChapters, without reading any blocks. A chapter's blocks are read later on demand by
 * loadChapFromCache, which seeks to the stored offset; needLoadChap tells callers when that is
 * still needed. For online books, the chapter list, last index and navigation come from a
 * ChapListData keyed by the book id instead.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.core.ChapListData;
import com.torbedor.iReader.read.Book.ChapterItem;
import com.torbedor.iReader.read.Book.Ebk3_Property;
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
import java.util.List;
import java.util.TreeMap;

/**
 * Fills the inherited mStreamBlocksMap, mChapters and mLength from the cache file reached through
 * the inherited mFile.
 */
public class StreamParser_EBK3 extends AbsStreamParser {

    /**
     * Native parser whose parse call writes the .cache file; it is used only by parse, when that
     * file does not exist yet.
     */
    private FileEbk3 parser;
    /**
     * Supplies the online flag that switches every navigation method between cache data and the
     * online chapter list, and the book id for that list.
     */
    private Ebk3_Property property;
    /**
     * Created lazily by the first online call of getChapterList or getMaxChapIndex, then reused.
     */
    private ChapListData onlineChapList;
    /**
     * Set once the online list has been taken over as mChapters; loadChapFromCacheByOffset then no
     * longer appends ChapterItems from the cache to mChapters.
     */
    private boolean chapListLoaded;

    public StreamParser_EBK3(AbsFile file, FileEbk3 parser,
            Ebk3_Property property) {
        super(file);
        this.parser = parser;
        this.property = property;
        // Sorted by chapter index, so firstKey and lastKey in loadStreamChapFromCache give the
        // index range.
        this.mStreamBlocksMap = (new TreeMap());
        this.mChapters = new ArrayList();
    }

    @Override
    public int getChapBlocksCount(int chapIndex) {
        return super.getChapBlocksCount(chapIndex);
    }

    @Override
    public String getChapCharset(int chapIndex) {
        // Maps the charset byte stored in the chapter table entry: 1 gives UTF-16LE and 2 gives
        // UTF-8. Any other value gives null, as does a chapter not in the map, which is treated as
        // -1.
        String _chap_charset = null;
        StreamChap streamchap = mStreamBlocksMap
                .get(new Integer(chapIndex));
        int chapCharset = (streamchap == null) ? -1 : streamchap.mChapCharset;
        switch (chapCharset) {
            case 1:
                _chap_charset = "UTF-16LE";
                break;
            case 2:
                _chap_charset = "UTF-8";
                break;
            default:
                break;
        }
        return _chap_charset;
    }

    @Override
    public int getChapCount() {
        return super.getChapCount();
    }

    @Override
    public int getChapLength(int chapindex) {
        return super.getChapLength(chapindex);
    }

    @Override
    public List getChapterList() {
        List chaplist;
        // Offline books use the list built from the cache's chapter table.
        if (!property.isOnline()) {
            chaplist = mChapters;
        } else {
            if (onlineChapList == null) {
                onlineChapList = new ChapListData();
                onlineChapList.init(property.mBookId);
            }
            // When the online list is available it replaces mChapters, so later reads of mChapters
            // see the online chapters. When it is null, null is returned and mChapters keeps its
            // cache content.
            chaplist = onlineChapList.getChapList();
            if (chaplist != null) {
                chapListLoaded = true;
                mChapters = (ArrayList) chaplist;
            }
        }
        return chaplist;
    }

    @Override
    public int getMaxChapIndex() {
        int maxChap;
        if (!property.isOnline()) {
            maxChap = super.getMaxChapIndex();
        } else {
            if (onlineChapList == null) {
                onlineChapList = new ChapListData();
                onlineChapList.init(property.mBookId);
            }
            // getMAXChapCount is a count, so the last index is one less: 10 online chapters give
            // 9.
            maxChap = onlineChapList.getMAXChapCount() - 1;
        }
        return maxChap;
    }

    @Override
    public int getNextChapIndex(int chapIndex) {
        int maxChap = 0;
        if (!property.isOnline()) {
            chapIndex = super.getNextChapIndex(chapIndex);
        } else {
            // Online chapters are taken as a dense range from 0 to the max index: with max 9,
            // index 8 gives 9 and index 9 gives -1, the end marker.
            maxChap = getMaxChapIndex();
            if (chapIndex < maxChap) {
                ++chapIndex;
            } else {
                chapIndex = -1;
            }
        }
        return chapIndex;
    }

    @Override
    public float getPercentByPosition(Positon positon) {
        float percent = 0f;
        if (!property.isOnline()) {
            percent = super.getPercentByPosition(positon);
        } else {
            // The online percent covers this chapter only: the lengths of all blocks before the
            // position's block, plus the offset inside that block, divided by the chapter's total
            // length.
            int totalLen = 0;
            int _chapindex = positon.mChapIndex;
            int _blockindex = positon.mStreamBlockIndex;
            int _offset = positon.mOffset;
            StreamChap streamchap = mStreamBlocksMap
                    .get(new Integer(_chapindex));
            List block = null;
            if (streamchap != null)
                block = streamchap.mBlocks;
            // Returns 0 when the chapter is not registered or has no block list yet.
            if (block == null)
                return 0f;
            // mStreamBlockIndex must not exceed the number of loaded blocks. Example: blocks of
            // length 100 and 50, block index 2, offset 10 and mChapLen 400 give (150 + 10) / 400 =
            // 0.4.
            for (int i = 0; i < _blockindex; i++) {
                totalLen += ((AbsStreamBlock) block.get(i)).getLength();
            }
            // A zero chapter length yields 0 instead of dividing by zero.
            percent = (streamchap.mChapLen > 0) ? (float)(totalLen + _offset) / streamchap.mChapLen : 0f;
        }
        return percent;
    }

    @Override
    public int getPreChapIndex(int chapIndex) {
        // Works the same for online and offline books: index 0 or below gives -1, meaning there is
        // no previous chapter.
        if (chapIndex > 0) {
            chapIndex--;
        } else {
            chapIndex = -1;
        }
        return chapIndex;
    }

    @Override
    public void loadChapFromCache(int chapIndex) throws IOException {
        // The chapter must already be registered by loadStreamChapFromCache, because its
        // StreamChap holds the file offset of its block records; otherwise an IOException without
        // a message is thrown.
        StreamChap streamChap = mStreamBlocksMap
                .get(new Integer(chapIndex));
        if (streamChap == null) {
            throw new IOException();
        }
        // The cache file is the book's cache path name plus .cache, the same file that parse
        // creates.
        String FileName = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
        File file = new File(FileName + ".cache");
        FileInputStream fs = new FileInputStream(file);
        BufferedInputStream bfs = new BufferedInputStream(fs);
        DataInputStream dfs = new DataInputStream(bfs);
        try {
        // mOffset points just past the chapter's table entry header, so reading starts at this
        // chapter's first block record.
        dfs.skip(streamChap.mOffset);

        ArrayList list = new ArrayList();
        int totalLen = 0;
        boolean loaded = true;
        // Each record is a type byte followed by type-specific fields. The read order below must
        // match the layout in the cache file exactly, or every following record is misread.
        while (true) {
            int type = dfs.read();
            // End of file ends the last chapter: the blocks read so far are attached and the
            // chapter is marked loaded.
            if (type == -1) {
                streamChap.mBlocks = (list);
                streamChap.mIsLoaded = true;
                break;
            }
            switch (type) {
                // Layout: boolean flag, long length, int source offset. The flag read from the
                // file is cleared on the block right after construction.
                case 0x00: { // SIMPLETEXT
                    boolean flag = dfs.readBoolean();
                    long len = dfs.readLong();
                    int srcOffset = dfs.readInt();
                    SimpleTextBlock block = new SimpleTextBlock(flag, len,
                            srcOffset);
                    block.setFlag(false);
                    list.add(block);
                    totalLen += block.getLength();
                    continue;
                }
                // Layout: boolean overwrite, then long length.
                case 0x01: { // LINEBREAK
                    boolean overwrite = dfs.readBoolean();
                    long len = dfs.readLong();
                    LineBreakBlock block = new LineBreakBlock(len, overwrite);
                    list.add(block);
                    totalLen += block.getLength();
                    continue;
                }
                // Layout: short attribute bits, long length, int source offset. Styled blocks then
                // carry only the optional fields their bits announce, in the fixed order font
                // size, font name, text color, background color, link, margins, alignment.
                case 0x02: { // TEXT_TYPE
                    short _4bit = dfs.readShort();
                    long len = dfs.readLong();
                    int srcOffset = dfs.readInt();
                    BlockAttribute attribute = new BlockAttribute(_4bit, true);

                    if (!attribute.isStyled()) {
                        PlainTextBlock block = new PlainTextBlock(attribute,
                                len, srcOffset);
                        list.add(block);
                        totalLen += block.getLength();
                        continue;
                    } else {
                        StyledTextBlock block = new StyledTextBlock(attribute,
                                len, srcOffset);
                        int size = 0;
                        byte[] data = null;
                        if (attribute.hasFontSize()) {
                            byte fontId = dfs.readByte();
                            block.setFontSize(fontId);
                        }
                        if (attribute.hasFontName()) {
                            // Strings are stored as an int byte count followed by UTF-8 bytes. A
                            // negative count, a count larger than the available bytes, or a short
                            // read sets loaded to false. This break leaves only the switch; the
                            // check after it ends the loop without attaching the blocks, so the
                            // chapter stays unloaded.
                            size = dfs.readInt();
                            if (!isReadableLength(dfs, size)) {
                                loaded = false;
                                break;
                            }
                            data = new byte[size];
                            if (size != dfs.read(data, 0, size)) {
                                loaded = false;
                                break;
                            }
                            block.setFontName(new String(data, 0, size, "utf-8"));
                        }
                        if (attribute.hasTextColor()) {
                            int textColor = dfs.readInt();
                            // The alpha of the stored color is forced to fully opaque: 0x336699
                            // becomes 0xFF336699.
                            block.setTextColor(0xFF000000 | textColor);
                        }
                        if (attribute.hasBackgroundColor()) {
                            int backColor = dfs.readInt();
                            block.setBackgroundColor(0xFF000000 | backColor);
                        }
                        if (attribute.hasLink()) {
                            size = dfs.readInt();
                            if (!isReadableLength(dfs, size)) {
                                loaded = false;
                                break;
                            }
                            data = new byte[size];
                            if (size != dfs.read(data, 0, size)) {
                                loaded = false;
                                break;
                            }
                            block.setLink(new String(data, 0, size, "utf-8"));
                        }
                        if (attribute.hasMargins()) {
                            // Margins are read in the order left, top, right, bottom; the setters
                            // below are called in a different order, which has no effect on the
                            // result.
                            byte paddingLeft = dfs.readByte();
                            byte paddingTop = dfs.readByte();
                            byte paddingRight = dfs.readByte();
                            byte paddingBottom = dfs.readByte();
                            block.setPaddingLeft(paddingLeft);
                            block.setPaddingRight(paddingRight);
                            block.setPaddingTop(paddingTop);
                            block.setPaddingBottom(paddingBottom);
                        }
                        if (attribute.hasAlign()) {
                            byte align = dfs.readByte();
                            block.setAlign(align);
                        }
                        list.add(block);
                        totalLen += block.getLength();
                        continue;
                    }
                }
                // Layout: short style bits and long length. Then come optional width and height
                // ints, an alignment byte, four padding bytes, and length-prefixed UTF-8 source
                // and title, each present only when its style bit is set.
                case 0x03: { // IMAGE
                    short _4bit = dfs.readShort();
                    long len = dfs.readLong();
                    ImageStyle imageStyle = new ImageStyle(_4bit);
                    ImageBlock block = new ImageBlock(len, imageStyle);
                    int size = 0;
                    byte[] data = null;
                    if (imageStyle.hasSize()) {
                        int width = dfs.readInt();
                        int height = dfs.readInt();
                        block.setWidth(width);
                        block.setHeight(height);
                    }
                    if (imageStyle.hasAlignment()) {
                        byte align = dfs.readByte();
                        block.setAlign(align);
                    }
                    if (imageStyle.hasPadding()) {
                        byte paddingLeft = dfs.readByte();
                        byte paddingTop = dfs.readByte();
                        byte paddingRight = dfs.readByte();
                        byte paddingBottom = dfs.readByte();
                        block.setPaddingLeft(paddingLeft);
                        block.setPaddingRight(paddingRight);
                        block.setPaddingTop(paddingTop);
                        block.setPaddingBottom(paddingBottom);
                    }
                    // The source and title strings get the same length check as text strings; a
                    // failure abandons the whole chapter.
                    if (imageStyle.hasSource()) {
                        size = dfs.readInt();
                        if (!isReadableLength(dfs, size)) {
                            loaded = false;
                            break;
                        }
                        data = new byte[size];
                        if (size != dfs.read(data, 0, size)) {
                            loaded = false;
                            break;
                        }
                        block.setSource(new String(data, 0, size, "utf-8"));
                    }
                    if (imageStyle.hasTitle()) {
                        size = dfs.readInt();
                        if (!isReadableLength(dfs, size)) {
                            loaded = false;
                            break;
                        }
                        data = new byte[size];
                        if (size != dfs.read(data, 0, size)) {
                            loaded = false;
                            break;
                        }
                        block.setTitle(new String(data, 0, size, "utf-8"));
                    }

                    list.add(block);
                    totalLen += block.getLength();
                    continue;
                }
                // Empty records carry no fields and add a zero-length block, so totalLen is not
                // changed.
                case 0x04: { // 空元素
                    AbsStreamBlock block = new EmptyBlock(0L);
                    list.add(block);
                    continue;
                }
                // A chapter table entry starts the next chapter, so this chapter's blocks end
                // here: they are attached and the loop stops. loaded is set to false only to leave
                // the loop.
                case 0x09: {
                    streamChap.mBlocks = (list);
                    streamChap.mIsLoaded = true;
                    loaded = false;
                    break;
                }
            }
            // Reached after a failed string read or a table entry. An unknown type byte matches no
            // case, so it is passed over and the next byte is read as a type.
            if (!loaded) {
                break;
            }
        }
        } finally {
            dfs.close();
        }
    }

    /**
     * 根据偏移量加载数据到内存
     * */
    @Override
    public void loadChapFromCacheByOffset(int offset_chaptable) throws IOException {
        // Blocks found before the first table entry go into this placeholder StreamChap, which is
        // never put into mStreamBlocksMap.
        StreamChap oldStreamChap = new StreamChap(null);
        String FileName = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
        File file = new File(FileName + ".cache");
        FileInputStream fs = new FileInputStream(file);
        BufferedInputStream bfs = new BufferedInputStream(fs);
        DataInputStream dfs = new DataInputStream(bfs);
        try {
        // Unlike in loadChapFromCache, the caller gives the start offset directly. The records
        // there may include a chapter table entry, which is registered the same way as in
        // loadStreamChapFromCache.
        dfs.skip(offset_chaptable);

        ArrayList list = new ArrayList();
        int totalLen = 0;
        boolean loaded = true;
        int chapCounts = 0;
        StreamChap streamChap = oldStreamChap;
        ChapterItem oldChapItem = null;
        // Block records have the same layout as in loadChapFromCache. All of them, before and
        // after the table entry, go into one list, which is attached to whichever StreamChap is
        // current at end of file or at a second table entry.
        while (true) {
            int type = dfs.read();
            if (type == -1) {
                streamChap.mBlocks = (list);
                streamChap.mIsLoaded = true;
                break;
            }
            switch (type) {
                case 0x00: { // SIMPLETEXT
                    boolean flag = dfs.readBoolean();
                    long len = dfs.readLong();
                    int srcOffset = dfs.readInt();
                    SimpleTextBlock block = new SimpleTextBlock(flag, len,
                            srcOffset);
                    block.setFlag(false);
                    list.add(block);
                    totalLen += block.getLength();
                    continue;
                }
                case 0x01: { // LINEBREAK
                    boolean overwrite = dfs.readBoolean();
                    long len = dfs.readLong();
                    LineBreakBlock block = new LineBreakBlock(len, overwrite);
                    list.add(block);
                    totalLen += block.getLength();
                    continue;
                }
                case 0x02: { // TEXT_TYPE
                    short _4bit = dfs.readShort();
                    long len = dfs.readLong();
                    int srcOffset = dfs.readInt();
                    BlockAttribute attribute = new BlockAttribute(_4bit, true);

                    if (!attribute.isStyled()) {
                        PlainTextBlock block = new PlainTextBlock(attribute,
                                len, srcOffset);
                        list.add(block);
                        totalLen += block.getLength();
                        continue;
                    } else {
                        StyledTextBlock block = new StyledTextBlock(attribute,
                                len, srcOffset);
                        int size = 0;
                        byte[] data = null;
                        if (attribute.hasFontSize()) {
                            byte fontId = dfs.readByte();
                            block.setFontSize(fontId);
                        }
                        if (attribute.hasFontName()) {
                            size = dfs.readInt();
                            if (!isReadableLength(dfs, size)) {
                                loaded = false;
                                break;
                            }
                            data = new byte[size];
                            if (size != dfs.read(data, 0, size)) {
                                loaded = false;
                                break;
                            }
                            block.setFontName(new String(data, 0, size, "utf-8"));
                        }
                        if (attribute.hasTextColor()) {
                            int textColor = dfs.readInt();
                            block.setTextColor(0xFF000000 | textColor);
                        }
                        if (attribute.hasBackgroundColor()) {
                            int backColor = dfs.readInt();
                            block.setBackgroundColor(0xFF000000 | backColor);
                        }
                        if (attribute.hasLink()) {
                            size = dfs.readInt();
                            if (!isReadableLength(dfs, size)) {
                                loaded = false;
                                break;
                            }
                            data = new byte[size];
                            if (size != dfs.read(data, 0, size)) {
                                loaded = false;
                                break;
                            }
                            block.setLink(new String(data, 0, size, "utf-8"));
                        }
                        if (attribute.hasMargins()) {
                            byte paddingLeft = dfs.readByte();
                            byte paddingTop = dfs.readByte();
                            byte paddingRight = dfs.readByte();
                            byte paddingBottom = dfs.readByte();
                            block.setPaddingLeft(paddingLeft);
                            block.setPaddingRight(paddingRight);
                            block.setPaddingTop(paddingTop);
                            block.setPaddingBottom(paddingBottom);
                        }
                        if (attribute.hasAlign()) {
                            byte align = dfs.readByte();
                            block.setAlign(align);
                        }
                        list.add(block);
                        totalLen += block.getLength();
                        continue;
                    }
                }
                case 0x03: { // IMAGE
                    short _4bit = dfs.readShort();
                    long len = dfs.readLong();
                    ImageStyle imageStyle = new ImageStyle(_4bit);
                    ImageBlock block = new ImageBlock(len, imageStyle);
                    int size = 0;
                    byte[] data = null;
                    if (imageStyle.hasSize()) {
                        int width = dfs.readInt();
                        int height = dfs.readInt();
                        block.setWidth(width);
                        block.setHeight(height);
                    }
                    if (imageStyle.hasAlignment()) {
                        byte align = dfs.readByte();
                        block.setAlign(align);
                    }
                    if (imageStyle.hasPadding()) {
                        byte paddingLeft = dfs.readByte();
                        byte paddingTop = dfs.readByte();
                        byte paddingRight = dfs.readByte();
                        byte paddingBottom = dfs.readByte();
                        block.setPaddingLeft(paddingLeft);
                        block.setPaddingRight(paddingRight);
                        block.setPaddingTop(paddingTop);
                        block.setPaddingBottom(paddingBottom);
                    }
                    if (imageStyle.hasSource()) {
                        size = dfs.readInt();
                        if (!isReadableLength(dfs, size)) {
                            loaded = false;
                            break;
                        }
                        data = new byte[size];
                        if (size != dfs.read(data, 0, size)) {
                            loaded = false;
                            break;
                        }
                        block.setSource(new String(data, 0, size, "utf-8"));
                    }
                    if (imageStyle.hasTitle()) {
                        size = dfs.readInt();
                        if (!isReadableLength(dfs, size)) {
                            loaded = false;
                            break;
                        }
                        data = new byte[size];
                        if (size != dfs.read(data, 0, size)) {
                            loaded = false;
                            break;
                        }
                        block.setTitle(new String(data, 0, size, "utf-8"));
                    }

                    list.add(block);
                    totalLen += block.getLength();
                    continue;
                }
                case 0x04: { // 空元素
                    AbsStreamBlock block = new EmptyBlock(0L);
                    list.add(block);
                    continue;
                }
                case 0x09: {
                    // only the first chapter table entry is read; a second one ends loading
                    if (chapCounts == 0) {
                        chapCounts = 1;
                        // Entry layout after the type byte: int chapter index (the short cast
                        // keeps its low 16 bits), long offset (ignored), int chapter length, int
                        // title length, UTF-8 title bytes, charset byte, int total length, int
                        // block data length.
                        int srcChapIndex = dfs.readInt();
                        short chapIndex = (short) srcChapIndex;
                        dfs.readLong(); // offset;
                        int chapLen = dfs.readInt();
                        int chapTableLen = dfs.readInt();
                        Positon position = new Positon();
                        position.mChapIndex = chapIndex;
                        position.mStreamBlockIndex = 0;
                        position.mOffset = 0;

                        // A zero title length gets an untitled ChapterItem, which is what gets
                        // added below.
                        if (chapTableLen > 0) {
                            int size = chapTableLen;
                            if (!isReadableLength(dfs, size)) {
                                loaded = false;
                                break;
                            }
                            byte[] data = new byte[size];
                            if (size != dfs.read(data, 0, size)) {
                                loaded = false;
                                break;
                            }
                            String title = new String(data, 0, size, "utf-8");
                            ChapterItem chapterItem = new ChapterItem(title,
                                    position, chapLen);
                            oldChapItem = chapterItem;
                        } else {
                            oldChapItem = new ChapterItem("", position, chapLen);
                        }
                        byte charset = dfs.readByte();
                        int chapTotalLen = dfs.readInt();
                        int chapDBLen = dfs.readInt();
                        // 18 + title + 4 covers the bytes consumed through the charset byte: 1
                        // type + 4 index + 8 offset + 4 length + 4 title length + 1 charset = 22,
                        // plus the title. The extra 8 in mOffset skips the two trailing ints.
                        // Example: an entry at 4 with a 10-byte title moves the offset to 36 and
                        // sets mOffset to 44.
                        offset_chaptable = offset_chaptable
                                + (18 + chapTableLen + 4);
                        streamChap = new StreamChap(null);
                        streamChap.mOffset = offset_chaptable + 8;
                        streamChap.mChapLen = chapTotalLen;
                        streamChap.mIsLoaded = false;
                        streamChap.mChapCharset = charset;
                        mLength += streamChap.mChapLen;
                        // chapDBLen counts the two trailing ints plus the block data, so adding it
                        // gives the next entry: 36 + 108 = 144, which equals 44 + 100 block bytes.
                        offset_chaptable = offset_chaptable + chapDBLen;
                        // Chapters whose total length is 0 are neither registered nor listed, so
                        // map lookups for them return null.
                        if (streamChap.mChapLen > 0) {
                            mStreamBlocksMap.put(new Integer(chapIndex),
                                    streamChap);
                            // Once the online chapter list has been taken over, titles from the
                            // cache are not appended to it.
                            if (!chapListLoaded)
                                mChapters.add(oldChapItem);
                        }
                        continue;
                    } else {
                        streamChap.mBlocks = (list);
                        streamChap.mIsLoaded = true;
                        loaded = false;
                        break;
                    }
                }
            }
            if (!loaded) {
                break;
            }
        }
        } finally {
            dfs.close();
        }
    }

    @Override
    public void loadFromCache(DataInputStream datainputstream) {

    }

    @Override
    public boolean needLoadChap(int chapIndex) {
        // True when the chapter is unknown or its blocks have not been read yet. After
        // loadStreamChapFromCache every registered chapter needs loading; loadChapFromCache marks
        // it loaded.
        StreamChap streamChap = mStreamBlocksMap
                .get(new Integer(chapIndex));
        return (streamChap == null || !streamChap.mIsLoaded);
    }

    @Override
    public void parse(String fileName) throws IOException {
        // The cache path comes from the book file, not from fileName. The native parser receives
        // the name without the .cache suffix, and the code then checks for that name plus .cache.
        String FileName = PATH.getBookCachePathName(mFile.getPhysicalFile().getPath());
        File file = new File(FileName + ".cache");
        // Native parsing runs only when no cache exists, so an existing cache file is reused as it
        // is.
        if (!file.exists()) {
            LOG.E("LOG", "C Parse Start");
            parser.parse(FileName);
            LOG.E("LOG", "C Parse end");
        }
        // Whether the file exists is the only thing checked after the native call; a file that is
        // still missing is reported as a parse error.
        if (!file.exists()) {
            throw new IOException("JNI Parser Error");
        }
        LOG.E("LOG", "Java parse start");
        FileInputStream fs = new FileInputStream(file);
        BufferedInputStream bfs = new BufferedInputStream(fs);
        DataInputStream dfs = new DataInputStream(bfs);
        // Only the chapter table is read here; block records are loaded per chapter later.
        try {
            loadStreamChapFromCache(dfs);
        } finally {
            dfs.close();
        }
        LOG.E("LOG", "Java parse end");
    }

    @Override
    public void saveToCache(DataOutputStream dataoutputstream) {
    }

    public void loadStreamChapFromCache(DataInputStream dfs) throws IOException {
        LOG.E("LOG", "Load StreamChap Start!");
        StreamChap streamChap = new StreamChap(null);
        // skip offset's length
        dfs.readInt(); // offset
        // The leading int takes 4 bytes, so the first table entry starts at file offset 4.
        // offset_chaptable tracks the absolute file offsets that become each StreamChap's mOffset.
        int offset_chaptable = 4;
        ChapterItem oldChapItem = null;
        while (true) {
            int type = dfs.read();
            if (type == -1)
                break;
            // Only consecutive chapter table entries are read; end of file or any other type byte
            // ends the scan.
            if (type != 0x09) { // CHAPTABLE
                break;
            }
            int srcChapIndex = dfs.readInt();
            // The short cast keeps the low 16 bits, so indexes above 32767 wrap.
            short chapIndex = (short) srcChapIndex;
            dfs.readLong(); // offset;
            int chapLen = dfs.readInt();
            int chapTableLen = dfs.readInt();
            Positon position = new Positon();
            position.mChapIndex = chapIndex;
            position.mStreamBlockIndex = 0;
            position.mOffset = 0;

            if (chapTableLen > 0) {
                int size = chapTableLen;
                // A bad title length or a short read returns at once: entries read so far stay
                // registered, and the start percents below are not computed.
                if (!isReadableLength(dfs, size)) {
                    return;
                }
                byte[] data = new byte[size];
                if (size != dfs.read(data, 0, size)) {
                    return;
                }
                String title = new String(data, 0, size, "utf-8");
                ChapterItem chapterItem = new ChapterItem(title, position,
                        chapLen);
                oldChapItem = chapterItem;
            } else {
                // An entry with a zero title length gets an untitled item.
                oldChapItem = new ChapterItem("", position, chapLen);
            }
            byte charset = dfs.readByte();
            // Same offset arithmetic as in loadChapFromCacheByOffset: 22 header bytes plus the
            // title; 8 more bytes for the two length ints give the position where this chapter's
            // blocks begin.
            offset_chaptable = offset_chaptable + (18 + chapTableLen + 4);
            int chapTotalLen = dfs.readInt();
            int chapDBLen = dfs.readInt();
            streamChap = new StreamChap(null);
            streamChap.mOffset = offset_chaptable + 8;
            streamChap.mChapLen = chapTotalLen;
            streamChap.mIsLoaded = false;
            streamChap.mChapCharset = charset;
            // mLength sums the total lengths of all entries and is the denominator for the start
            // percents below.
            mLength += (streamChap.mChapLen);

            offset_chaptable = offset_chaptable + chapDBLen;
            // chapDBLen includes the two ints already read, so skipping chapDBLen - 8 lands on the
            // next entry without reading any block.
            dfs.skipBytes(chapDBLen - 8);
            // 得到本章节对应本地图书的文字长度等信息
            if (streamChap.mChapLen > 0) {
                mStreamBlocksMap.put(new Integer(chapIndex), streamChap);
                mChapters.add(oldChapItem);
            }
        }
        // Offline books need at least one registered chapter here, because TreeMap.firstKey and
        // lastKey throw NoSuchElementException on an empty map.
        if (!property.isOnline()) {
            int last = mStreamBlocksMap.lastKey();
            int first = mStreamBlocksMap.firstKey();

            int len = 0;
            StreamChap streamChap2 = null;
            // Each chapter's start percent is the length of all earlier registered chapters over
            // mLength: lengths 100 and 300 give 0 and 0.25. Missing indexes in the range are only
            // logged.
            for (int i = first; i <= last; i++) {
                streamChap2 = mStreamBlocksMap.get(i);
                if (streamChap2 != null) {
                    streamChap2.mChapStartPercent = (float) len / mLength;
                    len = len + streamChap2.mChapLen;
                } else {
                    LOG.E("LOG", "chap:" + i);
                }
            }
        }
        LOG.E("LOG", "Load StreamChap Finish!");
    }

    private static boolean isReadableLength(DataInputStream dfs, int size)
            throws IOException {
        // Rejects negative sizes, and sizes larger than what the stream reports as available,
        // before a byte array of that size is allocated.
        return size >= 0 && size <= dfs.available();
    }

}
