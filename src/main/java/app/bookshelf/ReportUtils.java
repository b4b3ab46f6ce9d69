/*
 * Sends an event report to the batch_report endpoint. Event codes are folded into a decimal
 * bitmask string, which goes into a parameter map with the account's user name and the current
 * time in milliseconds, is signed by AccountRequest, and is posted from a TaskRunner background
 * task. The response is only logged and parsed, and any exception while building or sending is
 * logged and dropped. buildEventMask, buildReportPayload and reportDefault only delegate to
 * encodeEventMask, buildReportParams and sendDefaultReport.
 */
package app.bookshelf;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpListener;
import app.http.HttpPostRequest;

import java.util.HashMap;
import java.util.Map;

import account.login.AccountRequest;

import task.TaskRunner;

import org.json.JSONObject;

public class ReportUtils {

    public static final String TAG = "ReportUtils";

    public static final String BATCH_REPORT_URL = URL.URL_UC_HTTPS_BASE + "/itask/event/batch_report";

    public static final int EVENT_CODE_1 = 1;
    public static final int EVENT_CODE_2 = 2;
    public static final int EVENT_CODE_3 = 3;
    public static final int EVENT_CODE_4 = 4;
    public static final int EVENT_CODE_5 = 5;
    public static final int EVENT_CODE_15 = 15;

    public static final String USER_NAME_KEY = "user_name";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String DATA_KEY = "data";

    /**
     * 事件编号转bitmask
     *
     * @param eventCodes 事件code
     * @return bitmask字符串
     */

    public static String buildEventMask(int[] eventCodes) {
        return encodeEventMask(eventCodes);
    }

    public static Map buildReportPayload(String bitmask) {
        return buildReportParams(bitmask);
    }

    public static String encodeEventMask(int[] eventCodes) {
        // Null or empty input yields an empty string rather than "0".
        if (eventCodes == null || eventCodes.length == 0) {
            return "";
        }

        long bitmask = 0L;

        for (int eventCode : eventCodes) {
            // Code n sets bit n-1: {1, 3} gives 1 | 4 = 5 and is sent as "5", and EVENT_CODE_15
            // sets 16384; repeating a code leaves the mask unchanged.
            bitmask |= (long) (1 << (eventCode - 1));
        }

        return String.valueOf(bitmask);
    }


    /**
     * 获取请求参数
     *
     * @param bitmask 二进制数据
     * @return 请求参数
     */
    public static Map<String, String> buildReportParams(String bitmask) {
        Map<String, String> params = new HashMap<>();

        params.put(USER_NAME_KEY, Account.getInstance().getUserName());

        params.put(TIMESTAMP_KEY, "" + System.currentTimeMillis());

        params.put(DATA_KEY, bitmask);

        // Signing runs last, once the user name, timestamp and data are all in the map.
        AccountRequest.signParams(params);

        return params;
    }


    /**
     * 默认事件上报
     */
    public static void sendDefaultReport() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only event 1 is reported, so the data value sent is "1".
                    int[] eventCodes = {EVENT_CODE_1};

                    String bitmask = buildEventMask(eventCodes);

                    Map params = buildReportPayload(bitmask);

                    HttpPostRequest request = new HttpPostRequest(new HttpListener() {
                        @Override
                        public void onHttpEvent(int type, Object param) {
                            // Only events of type 5 are handled, with param cast to the response
                            // body String.
                            if (type == 5) {
                                String content = (String) param;

                                try {
                                    LOG.D(TAG, "result:" + content);

                                    JSONObject object = new JSONObject(content);

                                    object.optInt("code", -1);
                                } catch (Exception e) {
                                    LOG.e(e);
                                }
                            }
                        }
                    });

                    // The URL gets its query parameters unsigned; the signed values travel in the
                    // posted params map.
                    request.postParams(URL.appendURLParamNoSign(BATCH_REPORT_URL), params);

                } catch (Exception e) {
                    LOG.E(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void reportDefault() {
        sendDefaultReport();
    }


}
