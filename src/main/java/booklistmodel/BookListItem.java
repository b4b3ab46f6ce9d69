package booklistmodel;

/** A book row of the book list editor: a book just picked (isBook) or one already in the list. */
public class BookListItem {
    public boolean isBook;
    public BookListDetail.BookEntry bookEntry;
}
