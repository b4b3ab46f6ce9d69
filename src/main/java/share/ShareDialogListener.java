package share;

/**
 * Given to the note share card by the screen that opens it.
 */
public interface ShareDialogListener {
}
