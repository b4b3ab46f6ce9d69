package com.torbedor.iReader.bookshelf.item;

/**
 * 书架上的一本书（供推荐、相邻书籍列表用）
 */
public class SimilarityBook {
    public int bookId;
    public String bookName;
    public String bookAuthor;
    public String bookCoverPath;
    public int bookType;
    public int position;
}
