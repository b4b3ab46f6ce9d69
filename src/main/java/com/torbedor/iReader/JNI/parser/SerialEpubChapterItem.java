package com.torbedor.iReader.JNI.parser;

/**
 * 连载 EPUB 的目录项：另带本章的文件列表及各文件的字数、大小（均以 ";" 分隔）。
 */
public class SerialEpubChapterItem extends EBK3ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public SerialEpubChapterItem(int id, int level, String name) {
        super(id, level, name);
    }
}
