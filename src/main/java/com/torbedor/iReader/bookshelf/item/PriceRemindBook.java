package com.torbedor.iReader.bookshelf.item;

/**
 * 降价提醒的书
 */
public class PriceRemindBook {
    public int bookId;
}
