// Stand-in for the native core's book property record (fields the start chain reads).
package com.torbedor.iReader.JNI.runtime;

public class Book_Property {
    public String filePath;
    public boolean isFineBookNotFromEbk;
    public String mTitle;
    public int mBookID;
    public int mBookType;
    /** The identifier the book file names (none for plain text). */
    public String mIdentifier;

    public int getBookId() {
        return mBookID;
    }

    public String getBookName() {
        return mTitle;
    }
}
