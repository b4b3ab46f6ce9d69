package comic;

/**
 * A cartoon's description from the catalogue.
 */
public class CartoonBookInfo {
    public String bookId;
    public String bookName;
    public String author;
    public int chapterCount;
}
