package lh;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/**
 * 阅读页打开送礼页面时的统计上报
 */
public class GiftStats {

    /** 打开送礼弹窗 */
    public static void reportSendGiftDialog(String bookId, String bookName) {
        report(bookId, bookName, "send_gift_dialog", "gift");
    }

    /** 打开送礼页面；tag 为 gift（礼物）、voice（语音）或 text（文字） */
    public static void reportSendGift(String bookId, String bookName, String tag) {
        report(bookId, bookName, "send_gift", tag);
    }

    private static void report(String bookId, String bookName, String type, String tag) {
        Map<String, String> data = new ArrayMap<>();
        data.put("page_type", "reading");
        data.put("page_name", bookName);
        data.put("page_key", bookId);
        data.put("cli_res_type", type);
        data.put("cli_res_name", tag);
        BEvent.clickEvent(data, true, null);
    }
}
