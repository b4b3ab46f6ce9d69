package bookapi;

/**
 * The audio book that goes with a text book, and the invitation the menu bar shows for it.
 */
public class AudioBean {
    public String bookId;
    public String listName;
    public Invite invite;

    public static class Invite {
        public String text;
        /** The page the invitation opens. */
        public String url;
    }
}
