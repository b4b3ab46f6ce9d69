package com.torbedor.iReader.JNI.parser;

/**
 * EBK3 书的目录项：章节序号、字数、内容版本，以及是否已被作者删除（删除的章节仍占一个序号）。
 */
public class EBK3ChapterItem extends ChapterItem {
    public int mWordCount;
    public int mChapIndex;
    public int mEditVersion;
    public boolean mDeleted;

    public EBK3ChapterItem(int id, int level, String name) {
        super(id, level, name);
    }

    public int getChapIndex() {
        return mChapIndex;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
