package readstate;

/**
 * State of the book open in the reader that other screens look at.
 */
public class ReadState {
    /** The open book's type (BookItem.mType). */
    public static int currentBookType;
}
