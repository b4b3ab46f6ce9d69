package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * 章节包计费信息：从 startIndex 到 endIndex 的章节；assetInfo 为已拥有的章节范围 "start-end,start-end"。
 */
public class ChapPackFeeInfo {
    public int bookId;
    public String bookName;
    public String displayBookName;
    public int startIndex;
    public int endIndex;
    public String assetInfo;
    public String payURL;
    public String downloadURL;
}
