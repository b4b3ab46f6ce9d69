package com.torbedor.ReadComponent.CommonLayer.JniEngine.Book;

/**
 * A bookmark: where in the book it stands (core position and percent), its text and when it was
 * made.
 */
public class BookMark {
    public long mID;
    public long mBookID;
    public String mPositon;
    public float mPercent;
    public String mSummary;
    public int mStyle;
    public long mDate;
}
