package position;

/**
 * The reading position a page opened from the reader hands back in its result.
 */
public class DuiPosition {
    public static final String EXTRA_POSITION = "position";
}
