package com.torbedor.iReader.voice.entity;

/**
 * 听书的章节
 */
public class ChapterBean {
    public long mBookId;
    public int mChapterId;
    public String mChapterName;
}
