package app.webdownload;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import analytics.StatsReporter;

/**
 * 书架打开书籍（scheme/推荐命令）的结果上报
 */
public class ShelfReportHelper {

    public static void report(int type, boolean success) {
        try {
            JSONObject value = new JSONObject();
            value.put("type", type);
            value.put("result", success ? "success" : "fail");
            StatsReporter.record("shelf_open_book", value);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
