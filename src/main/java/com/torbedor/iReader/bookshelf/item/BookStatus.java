package com.torbedor.iReader.bookshelf.item;

/**
 * 书架上一本书的下载状态
 */
public class BookStatus {
    /** 下载任务id */
    public int downloadId;
    /** 下载状态：0 未下载，4 已完成，其他为进行中/暂停/出错 */
    public int status;
    /** 下载进度，0~1 */
    public float progress;

    public BookStatus() {
    }

    public BookStatus(int downloadId) {
        this.downloadId = downloadId;
    }

    public BookStatus(int downloadId, int status, float progress) {
        this.downloadId = downloadId;
        this.status = status;
        this.progress = progress;
    }
}
