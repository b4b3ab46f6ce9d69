package com.torbedor.iReader.read.Search;

/**
 * One place the keyword was found: its position in the book, its chapter and the text around it.
 */
public class SearchItem {
    public String mSearchPositionS;
    public String mChapterName;
    public String mContent;

    public SearchItem(String position, String chapterName, String content) {
        mSearchPositionS = position;
        mChapterName = chapterName;
        mContent = content;
    }
}
