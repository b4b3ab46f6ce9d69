package circle;

import android.content.res.Resources;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

import analytics.StatsReporter;

/**
 * The reading menu's entry to a book's reader circle: its tip is shown once, and showing and
 * opening the entry are reported with the book and the circle's tag.
 */
public class CircleHelper {
    private static final String KEY_TIP_SHOWN = "read_circle_tip_shown";

    /** The open book's circle: its tag, page url and tip; all null while the book has none (the menu then hides the entry). */
    public String tag;
    private String url, tip;

    public String getUrl() {
        return url;
    }

    public String getTip() {
        return tip;
    }

    public static void openCircle(String bookId, String tag) {
        report("click", bookId, tag);
    }

    public static void reportCircleShow(String bookId, String tag) {
        report("show", bookId, tag);
    }

    private static void report(String event, String bookId, String tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("position", "read_circle");
            json.put("book_id", bookId);
            json.put("tag", tag);
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.track(event, json);
    }

    public static boolean isCircleTipShown() {
        return SPHelper.getInstance().getBoolean(KEY_TIP_SHOWN, false);
    }

    public static void markCircleTipShown() {
        SPHelper.getInstance().setBoolean(KEY_TIP_SHOWN, true);
    }

    public static int getCircleTipColor(Resources res) {
        return res.getColor(R.color.read_circle_tip_text);
    }
}
