package com.torbedor.iReader.JNI.ui;

/**
 * 排版引擎在章节末尾插入的一块内容（由广告位转换而来）
 */
public class JNIChapterPatchItem {
    public final JNIAdItem adItem;

    public JNIChapterPatchItem(JNIAdItem adItem) {
        this.adItem = adItem;
    }
}
