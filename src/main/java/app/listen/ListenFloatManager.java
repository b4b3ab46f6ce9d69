package app.listen;

/**
 * The floating listening button: why reading aloud stopped, as its listeners are told.
 */
public class ListenFloatManager {
    public enum StopType {
        NORMAL
    }
}
