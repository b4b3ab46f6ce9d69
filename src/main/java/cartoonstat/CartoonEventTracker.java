package cartoonstat;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Events of the cartoon screen's dialog that offers to go to the read position synced from
 * another device.
 */
public class CartoonEventTracker {
    public static void trackSyncDialogShow(String bookId) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("bid", bookId);
        BEvent.event("cartoon_sync_progress_show", map);
    }

    /** button: the text of the button tapped. */
    public static void trackSyncDialogClick(String bookId, String button) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("bid", bookId);
        map.put("button", button);
        BEvent.event("cartoon_sync_progress_click", map);
    }
}
