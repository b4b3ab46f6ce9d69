package trace;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Counts loads of the reader's pendants (back-confirm offers), by kind of book.
 */
public class PendantStat {
    public enum Type {TYPE_BOOK}

    public static void record(Type type) {
        BEvent.event("pendant_load", type.name());
    }
}
