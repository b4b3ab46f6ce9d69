package com.torbedor.iReader.online.book.core;

/** 一本未下完的书城书 */
public class OnlineBookItem {
    public final String fileName;
    /** 书籍路径的 hashCode */
    public final int hash;

    public OnlineBookItem(String fileName, int hash) {
        this.fileName = fileName;
        this.hash = hash;
    }
}
