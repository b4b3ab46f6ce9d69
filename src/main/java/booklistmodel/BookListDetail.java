package booklistmodel;

import java.io.Serializable;
import java.util.List;

/**
 * A book list as the server gives it: its creator, header and books, and whether the user
 * collected and liked it.
 */
public class BookListDetail implements Serializable {
    public boolean collect;
    public boolean doLike;
    public String owner;
    public Header header;
    public List<BookEntry> entries;

    public static class Header implements Serializable {
        public String title;
        public String description;
    }

    /** A book of the list; note is the user's new recommendation text, changed once it is edited. */
    public static class BookEntry implements Serializable {
        public String bookId;
        public String name;
        public String author;
        public String coverUrl;
        public String recommend;
        public String note;
        public boolean changed;
    }
}
