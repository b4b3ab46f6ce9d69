package cartoontask;

import java.util.List;

import bh.ChapterRequest;
import comic.CartoonChapter;

/**
 * A cartoon chapter load's answer (message 910017), handed on to the cartoon reader by the screen
 * that gets it: the chapter with its pages (null when it has none), the request it answers and
 * why it was asked for (source).
 */
public class CartoonMessage {
    public CartoonChapter chapter;
    public ChapterRequest.Result result;
    public int source;
    public Catalog chapterList;

    /** The ids of the cartoon's chapters in reading order. */
    public static class Catalog {
        public List<Integer> chapters;
    }
}
