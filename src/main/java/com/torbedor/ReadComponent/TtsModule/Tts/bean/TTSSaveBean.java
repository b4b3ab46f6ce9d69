package com.torbedor.ReadComponent.TtsModule.Tts.bean;

import java.io.Serializable;

/**
 * The book handed to reading aloud: its id and file, where to start, the chapter, whether reading
 * aloud is forbidden for it, and its cover.
 */
public class TTSSaveBean implements Serializable {
    private final int bookID;
    private final String filePath;
    private final String curPositon;
    private final int chapIndex;
    private final String curChapterName;
    private final boolean forbid;
    private String bookCoverPath;

    public TTSSaveBean(int bookID, String filePath, String curPositon, int chapIndex, String curChapterName,
            boolean forbid, String bookCoverPath) {
        this.bookID = bookID;
        this.filePath = filePath;
        this.curPositon = curPositon;
        this.chapIndex = chapIndex;
        this.curChapterName = curChapterName;
        this.forbid = forbid;
        this.bookCoverPath = bookCoverPath;
    }

    public int getBookID() {
        return bookID;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCurPositon() {
        return curPositon;
    }

    public int getChapIndex() {
        return chapIndex;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    public boolean isForbid() {
        return forbid;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }
}
