package com.torbedor.iReader.bean;

/** The book outline: book-level entries and chapter entries with a summary. */
public class BookOutLineResBean {

    public static class BaseOutLineBean {
        public String title;
    }

    public static class BookOutLineBean extends BaseOutLineBean {
    }

    /** outPosition: the row's place in its group, 0 first, 1 middle, 2 last. */
    public static class ChapterOutlineBean extends BaseOutLineBean {
        public String summary;
        public int outPosition;
    }
}
