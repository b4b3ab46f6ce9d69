package analytics;

import android.support.v4.util.SimpleArrayMap;

import org.json.JSONObject;

/**
 * Reading-page events: a click or a shown window on a page, for a book, as statistics events.
 */
public class EventLogger {
    private static JSONObject build(String pageType, String bookName, String bookId, String resType,
                                    String resName, String blockType, String blockName, JSONObject extra) {
        JSONObject json = extra == null ? new JSONObject() : extra;
        try {
            json.put("page_type", pageType);
            json.put("page_name", bookName);
            json.put("page_key", bookId);
            json.put("cli_res_type", resType);
            json.put("cli_res_name", resName);
            json.put("block_type", blockType);
            json.put("block_name", blockName);
        } catch (Exception e) {
            com.torbedor.iReader.tools.LOG.e(e);
        }
        return json;
    }

    public static void logEvent(String pageType, String bookName, String bookId, String resType, String resName,
                                String blockType, String blockName, JSONObject extra) {
        StatsReporter.track("click_read_content", build(pageType, bookName, bookId, resType, resName, blockType, blockName, extra));
    }

    public static void logClick(String pageType, String bookName, String bookId, String resType, String resName,
                                String blockType, String blockName, JSONObject extra) {
        StatsReporter.track("click_button", build(pageType, bookName, bookId, resType, resName, blockType, blockName, extra));
    }

    /** As logEvent, with the values of params added to extra. */
    public static void logEventWithParams(String pageType, String bookName, String bookId, String resType, String resName,
                                          String blockType, String blockName, JSONObject extra, SimpleArrayMap params) {
        JSONObject json = extra == null ? new JSONObject() : extra;
        try {
            for (int i = 0; params != null && i < params.size(); i++) {
                json.put(String.valueOf(params.keyAt(i)), params.valueAt(i));
            }
        } catch (Exception e) {
            com.torbedor.iReader.tools.LOG.e(e);
        }
        logEvent(pageType, bookName, bookId, resType, resName, blockType, blockName, json);
    }

    /** Something happened on a page (e.g. the cartoon pay page): action, with its detail. */
    public static void logPageEvent(String pageType, String pageName, String pageKey, String action, String detail) {
        StatsReporter.track("page_event", build(pageType, pageName, pageKey, action, detail, "", "", null));
    }

    /** The bind-phone page was shown. */
    public static void logBindPhoneView() {
        logPageEvent("account_bindphone", "绑定手机号", "", "show", "");
    }

    /** The reading menu was shown for the book; position names the menu. */
    public static void logMenuShow(String bookName, String bookId, String position) {
        StatsReporter.track("show_read_menu", build("reading", bookName, bookId, "menu", position, "menu", "", null));
    }
}
