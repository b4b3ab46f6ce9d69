package booklist;

/** An entry of a book list. */
public class BookListItem {
    public String id;
}
