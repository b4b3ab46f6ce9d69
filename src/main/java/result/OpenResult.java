package result;

/**
 * Why the last open of a book failed: the core's error code and its message.
 */
public class OpenResult {
    public int code;
    public String message;
}
