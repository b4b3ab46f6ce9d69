package ui.popup;

import java.util.ArrayList;

/** The books the shelf recommends in its popup, with the popup's title and text. */
public class BookRecommendData {
    public String id;
    public String title;
    public String desc;
    public ArrayList<BookItem2> books;

    /** A recommended book: its cover and the command that adds it (action). */
    public static class BookItem2 {
        public String id;
        public String name;
        public String cover;
        public String action;
    }
}
