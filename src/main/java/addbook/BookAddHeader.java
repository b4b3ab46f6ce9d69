package addbook;

/** The search row that heads the list of shelf books to add to a book list. */
public class BookAddHeader {
}
