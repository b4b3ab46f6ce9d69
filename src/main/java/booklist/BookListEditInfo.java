package booklist;

import java.util.ArrayList;

/** A book list being edited: its settings and its entries. */
public class BookListEditInfo {
    public Meta meta = new Meta();
    public ArrayList<BookListItem> items = new ArrayList<>();

    public static class Meta {
        public String id;
        public String name;
        public String description;
        /** "1" public, "0" private. */
        public String isPublic;
        /** "1" when others may add books. */
        public String canAdd;
    }
}
