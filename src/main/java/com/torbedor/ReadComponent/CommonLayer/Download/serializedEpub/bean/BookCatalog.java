package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * 书籍目录信息。
 */
public class BookCatalog {
    public int bookId;
    public int bookType;
    public String twsInfo;
    public boolean isCloudSync;
}
