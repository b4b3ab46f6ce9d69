package sentence;

/**
 * The quote the gold-sentence card shows: its book and chapter, and where in the chapter it
 * starts and ends.
 */
public class GoldSentence {
    public static String bookId;
    public static int chapterId;
    public static String chapterStart;
    public static String chapterEnd;
}
