package analytics;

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

    /** The reading menu was shown for the book; position names the menu. */
    public static void logMenuShow(String bookName, String bookId, String position) {
        StatsReporter.track("show_read_menu", build("reading", bookName, bookId, "menu", position, "menu", "", null));
    }
}
