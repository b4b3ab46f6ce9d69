package vipinfo;

/**
 * The book-init answer: for a VIP book, the tip the reader shows when it opens.
 */
public class BookInitResult {
    public Tip tip;

    public static class Tip {
        public String text;
        public String subText;
    }
}
