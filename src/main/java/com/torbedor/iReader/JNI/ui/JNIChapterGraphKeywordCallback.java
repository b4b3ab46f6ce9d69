package com.torbedor.iReader.JNI.ui;

import java.util.List;

/**
 * 排版某章时，引擎向宿主要这一章需要标出的关键词
 */
public interface JNIChapterGraphKeywordCallback {
    List<String> loadChapterGraphKeyword(int chapterIndex);
}
