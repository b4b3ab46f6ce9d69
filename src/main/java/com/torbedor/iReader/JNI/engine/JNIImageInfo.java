package com.torbedor.iReader.JNI.engine;

/**
 * 书中的一张图片：所在章节与它在书内的资源路径
 */
public class JNIImageInfo {
    public int chapterIndex;
    public String imagePath;
    /** Where the picture stands in the book (a core position). */
    public String imagePos;

    public JNIImageInfo(int chapterIndex, String imagePath) {
        this.chapterIndex = chapterIndex;
        this.imagePath = imagePath;
    }
}
