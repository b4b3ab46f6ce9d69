package booklist;

/**
 * A book named in a book list (by its name).
 */
public class BookRef {
    public String name;
}
