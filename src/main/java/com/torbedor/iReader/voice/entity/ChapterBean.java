package com.torbedor.iReader.voice.entity;

/**
 * 听书的章节
 */
public class ChapterBean {
    public long mBookId;
    public int mChapterId;
    public String mChapterName;
    public String mBookName;
    /** The kind of book (26: an audio book). */
    public int mType;
    /** Where playing stopped within the chapter (0: its start). */
    public int mPosition;

    public int getChapterId() {
        return mChapterId;
    }
}
