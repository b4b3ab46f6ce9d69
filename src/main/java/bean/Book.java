package bean;

/** A book offered for a book list: from the shelf or a search, with the user's note. */
public class Book {
    public String id;
    public String name;
    public String author;
    public String coverUrl;
    public String note;
    public boolean selected;
}
