package bookdata;

/** A shelf book with a store id, as BookStore pages them. */
public class BookInfo2 {
    public String bookId;
    public String name;
    public String author;
}
