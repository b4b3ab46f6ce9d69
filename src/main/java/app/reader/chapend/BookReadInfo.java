/*
 * Plain mutable holder for a book's integer id and its name.
 */
package app.reader.chapend;

public class BookReadInfo {
    public int bookId;
    public String bookName;
}
