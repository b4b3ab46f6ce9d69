package com.torbedor.iReader.JNI.ui;

import java.util.List;

/**
 * 排版引擎排到章节末尾时，向上层要该章节后插入的内容
 */
public interface JNIChapterPatchLoadCallback {
    JNIAdItem[] loadChapterFooterAdItem(int chapterIndex);

    List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex);
}
