package bh;

/**
 * A request for one cartoon chapter.
 */
public class ChapterRequest {
    /** What came of the request: the chapter it asked for. */
    public static class Result {
        public int chapterId;
    }
}
