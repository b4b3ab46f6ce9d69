package tracker;

/** Told, once a reader window was reported shown, the store id of the book it was shown over (0: a book of the device). */
public interface OpenCallback {
    void open(int bookId);
}
