package com.torbedor.iReader.sign;

/**
 * 书摘里的推荐位（每日推荐、推书卡片）
 */
public class BookShelfHeaderRecData {
    public String id;
    public String type;
    public String name;
    public Book book;
    public java.util.List<Book> books;

    public static class Book {
        public int id;
        public String bookName;
        public String pic;
    }
}
