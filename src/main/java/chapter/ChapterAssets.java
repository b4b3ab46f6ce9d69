package chapter;

import java.util.TreeSet;

/**
 * What the user owns of a paid book.
 */
public class ChapterAssets {
    /** The whole book is free, or the chapters (by id) that are bought or free. */
    public static class Asset {
        public boolean isFree;
        public final TreeSet<Integer> chapters = new TreeSet<>();

        public void add(int chapterId) {
            chapters.add(chapterId);
        }
    }
}
