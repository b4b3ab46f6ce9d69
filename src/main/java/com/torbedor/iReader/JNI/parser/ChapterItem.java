package com.torbedor.iReader.JNI.parser;

/**
 * One entry of a book's catalogue as the reading core lists it: the chapter's index, its depth
 * (1 for a top-level chapter) and its title.
 */
public class ChapterItem {
    public int id;
    public int mLevel;
    public String mName;

    public ChapterItem(int id, int level, String name) {
        this.id = id;
        mLevel = level;
        mName = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return mName;
    }
}
