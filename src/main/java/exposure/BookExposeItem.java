package exposure;

/**
 * One book shown on the shelf, kept for the exposure report: the book and the position it was
 * last shown at.
 */
public class BookExposeItem {
    public int bookId;
    public String bookName;
    public int bookSrc;
    public int position;
}
