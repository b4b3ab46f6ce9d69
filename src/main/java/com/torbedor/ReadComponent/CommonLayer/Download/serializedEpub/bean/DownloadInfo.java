package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * 章节下载信息。feeUnit 10 为按本计费；type 5 为连载 EPUB。
 */
public class DownloadInfo {
    public int bookId;
    public int chapterId;
    public String bookName;
    public String displayBookName;
    public String chapterPreReadUrl;
    public String downloadUrl;
    public int feeUnit;
    public int type;

    @Override
    public String toString() {
        return "DownloadInfo{bookId=" + bookId + ", chapterId=" + chapterId + ", type=" + type + ", feeUnit=" + feeUnit
                + ", downloadUrl=" + downloadUrl + "}";
    }
}
