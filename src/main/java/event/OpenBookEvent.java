package event;

/**
 * Names of the open-book events.
 */
public class OpenBookEvent {
    /** A book could not be opened (or lost its rights) while opening. */
    public static final String OPEN_BOOK = "open_book";
}
