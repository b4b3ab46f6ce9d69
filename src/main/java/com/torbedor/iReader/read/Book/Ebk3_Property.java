/*
 * Plain holder for a book's id, type, name, author and version. isOnline is true only when the
 * type equals BOOKTYPE_ONLINE (2).
 */
package com.torbedor.iReader.read.Book;

public class Ebk3_Property {
	
	public static final int BOOKTYPE_ALL = 0;
	public static final int BOOKTYPE_FEN = 1;
	public static final int BOOKTYPE_ONLINE = 2;
	
	public int mBookId;
	public int mBookType;
	
	public String mBookName;
	public String mBookAuthor;
	
	/**
	 * The constructor never sets this field, so it stays 0 until a caller assigns it.
	 */
	public int mBookVersion;
	
	
	public Ebk3_Property(String bookName, String bookAuthor, int bookId, int bookType) {
		mBookId = bookId;
		mBookType = bookType;
		mBookName = bookName;
		mBookAuthor = bookAuthor;
	}
	
	
	public boolean isOnline() {
		return mBookType == BOOKTYPE_ONLINE;
	}
	

}
