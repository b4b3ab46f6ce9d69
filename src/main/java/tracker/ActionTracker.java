package tracker;

import com.torbedor.iReader.chaprec.ChapterRec;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The times of the launch steps (application, welcome page, ads, main page), where the launch
 * came from, and the behaviour events of the new-user pages, dialogs and shelf tips.
 */
public class ActionTracker {
    public static long launchTime;
    public static long appCreateTime;
    public static long startTime;
    public static long welcomeTime;
    public static long welcomeToMainTime;
    public static long authTime;
    public static long adTime;
    public static long secondAdTime;
    public static long adExposeTime;
    public static long screenFailTime;
    public static long permissionResultTime;
    public static long readStartTime;
    /** "0" a launch from the launcher icon, "1" from a push, "2" from a link (scheme). */
    public static String launchType = "0";
    public static String launchSource = "";
    public static String readSource = "";
    public static String readBookSource = "";
    public static String publishRedDotFlag = "";
    public static boolean needReportReadBook;
    public static boolean pendingReadReport;
    public static boolean skipStartEvent;
    public static boolean schemeOpening;
    public static boolean mainExposed;
    public static boolean tabClicked;
    /** When and from where the book being opened was asked for; 0 once its open time is reported. */
    public static long openTime;
    public static String source = "";

    public static void clear() {
        openTime = 0L;
        source = "";
    }

    /** The reader's cloud-progress dialog for the book at bookPath: shown, and the button clicked. */
    public static void reportPageShow(String bookPath) {
        Map<String, String> values = new HashMap<>();
        values.put("book_path", String.valueOf(bookPath));
        event(false, "read_progress_sync", values);
    }

    public static void reportClick(String bookPath, String button) {
        Map<String, String> values = new HashMap<>();
        values.put("book_path", String.valueOf(bookPath));
        values.put("button", String.valueOf(button));
        event(true, "read_progress_sync", values);
    }

    /** The text value of key in params, "" when there is none. */
    public static String getParam(android.os.Bundle params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** A launch from source at time. */
    public static void setLaunchTime(long time, String source) {
        startTime = time;
        launchSource = source == null ? "" : source;
        launchType = "push".equals(source) ? "1" : "2";
    }

    /** Where the welcome page's intent comes from. */
    public static void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getData() != null) {
            launchType = "2";
            launchSource = String.valueOf(intent.getData().getScheme());
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("pushId")) {
            launchType = "1";
            launchSource = "push";
        } else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            launchType = "0";
            launchSource = "launcher";
        }
    }

    /** A text-link ad under a chapter came into view. */
    public static void trackTextLinkShow(String bookPath, String chapterId, String chapterName, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_key", bookPath);
        map.put("chapter_id", chapterId);
        map.put("chapter_name", chapterName);
        map.put("block_type", "text_link");
        map.put("content", text);
        BEvent.showEvent(map, false, null);
    }

    /** The shelf header's recommendation card came into view. */
    public static void trackRecInfoShow(String name, String desc) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_type", "bookshelf");
        map.put("block_type", "rec_info");
        map.put("cli_res_name", name);
        map.put("content", desc);
        BEvent.showEvent(map, false, null);
    }

    /** The shelf header's streamer card came into view, with the card's own type, id and values. */
    public static void trackRecStreamerShow(String type, String id, String ext) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_type", "bookshelf");
        map.put("block_type", "rec_streamer");
        map.put("cli_res_type", type);
        map.put("cli_res_id", id);
        map.put("ext", ext);
        BEvent.showEvent(map, false, null);
    }

    /** The footer page after a chapter came into view. */
    public static void trackChapterFooterShow(String bookId, String bookName, int chapter, int orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_key", bookId);
        map.put("page_name", bookName);
        map.put("chapter_id", String.valueOf(chapter));
        map.put("order_id", String.valueOf(orderId));
        map.put("block_type", "chapter_footer");
        BEvent.showEvent(map, false, null);
    }

    /** The reader liked a chapter in its footer; packageId is the footer's ad package (0: none). */
    public static void trackLike(String bookId, String bookName, int chapter, int packageId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_key", bookId);
        map.put("page_name", bookName);
        map.put("chapter_id", String.valueOf(chapter));
        map.put("package_id", String.valueOf(packageId));
        map.put("block_type", "chapter_footer");
        map.put("cli_res_type", "like");
        BEvent.clickEvent(map, true, null);
    }

    public static void trackDislike(String bookId, String bookName, int chapter) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_key", bookId);
        map.put("page_name", bookName);
        map.put("chapter_id", String.valueOf(chapter));
        map.put("block_type", "chapter_footer");
        map.put("cli_res_type", "dislike");
        BEvent.clickEvent(map, true, null);
    }

    /** A recommended book at the end of a chapter came into view, with the recommendation's own values. */
    public static void trackRecommendShow(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book,
            Map<String, String> extra) {
        HashMap<String, String> map = new HashMap<>(extra);
        map.put("page_name", bookName);
        map.put("block_type", "chapter_recommend");
        map.put("cli_res_id", book == null ? "" : String.valueOf(book.id));
        BEvent.showEvent(map, false, null);
    }

    /** The recommended book at position pos (from 1) came into view. */
    public static void trackRecommendItemShow(String bookName, String pos,
            ChapterRec.LocalBookRecommendBean.BooksBean book) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_name", bookName);
        map.put("block_type", "chapter_recommend_item");
        map.put("cli_res_pos", pos);
        map.put("cli_res_id", book == null ? "" : String.valueOf(book.id));
        BEvent.showEvent(map, false, null);
    }

    /** Marks an event as coming from a reward video shown for source, and whether one was watched in this run. */
    public static void appendVideoParams(Map<String, String> ext, String source) {
        ext.put("video_source", source);
        ext.put("see_video", com.torbedor.iReader.app.APP.mIsSeeVideo ? "1" : "2");
    }

    /** The values every start event carries. */
    public static Map<String, Object> getCommonParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("launch_type", launchType);
        map.put("launch_source", launchSource);
        map.put("usr", Account.getInstance().getUserNameLazy());
        return map;
    }

    public static HashMap<String, Object> getCommonExt() {
        return new HashMap<>(getCommonParams());
    }

    /** The launch step times as spans from the launch, for the main page's start event. */
    public static HashMap<String, Object> getStartExtras() {
        HashMap<String, Object> map = new HashMap<>();
        long base = launchTime;
        map.put("launch_time", base);
        if (base > 0) {
            if (welcomeTime > 0) map.put("app_to_welcome", welcomeTime - base);
            if (permissionResultTime > 0) map.put("app_to_permission", permissionResultTime - base);
            if (adExposeTime > 0) map.put("app_to_ad", adExposeTime - base);
            if (screenFailTime > 0) map.put("app_to_ad_fail", screenFailTime - base);
        }
        return map;
    }

    public static String getSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return TextUtils.isEmpty(op) ? "" : op;
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private static void event(boolean click, String pageType, Map<String, String> values) {
        values.put("page_type", pageType);
        if (click) {
            BEvent.clickEvent(values, true, null);
        } else {
            BEvent.showEvent(values, true, null);
        }
    }

    private static String join(List<?> items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : items) {
            if (sb.length() > 0) sb.append(',');
            sb.append(String.valueOf(o));
        }
        return sb.toString();
    }

    /** A click in the new-user preference page: the block, what was clicked, its place, the books. */
    public static void trackEvent(String block, String content, int position, List<?> books) {
        Map<String, String> m = new HashMap<>();
        m.put("block_name", block);
        m.put("cli_res_name", content);
        m.put("cli_res_pos", String.valueOf(position));
        m.put("books", join(books));
        event(true, "new_user_preference", m);
    }

    public static void trackClick(String block, String content, int position, List<?> tags, String extra) {
        Map<String, String> m = new HashMap<>();
        m.put("block_name", block);
        m.put("cli_res_name", content == null ? "none" : content);
        m.put("cli_res_pos", String.valueOf(position));
        m.put("tags", join(tags));
        if (extra != null) m.put("ext", extra);
        event(true, "new_user_preference", m);
    }

    /** A click on the listening page: the book, what was clicked and its kind (a button). */
    public static void trackClick(String bookId, String content, String type) {
        Map<String, String> m = new HashMap<>();
        m.put("cli_res_id", bookId);
        m.put("cli_res_name", content);
        m.put("cli_res_type", type);
        event(true, "tts_player", m);
    }

    /** An entry (content, of a type such as "button") was shown on the page pageKey. */
    public static void trackExpose(String pageKey, String content, String type) {
        Map<String, String> m = new HashMap<>();
        m.put("page_key", pageKey);
        m.put("cli_res_name", content);
        m.put("cli_res_type", type);
        event(false, "read_highlight_menu", m);
    }

    public static void trackExposure(String block, String content) {
        Map<String, String> m = new HashMap<>();
        m.put("block_name", block);
        m.put("cli_res_name", content);
        event(false, "new_user_preference", m);
    }

    public static void trackExposure(boolean selected, String block, List<?> books) {
        Map<String, String> m = new HashMap<>();
        m.put("block_name", block);
        m.put("selected", selected ? "1" : "0");
        m.put("books", join(books));
        event(false, "new_user_preference", m);
    }

    public static void trackTagsExposure(String block, List<?> tags, String extra) {
        Map<String, String> m = new HashMap<>();
        m.put("block_name", block);
        m.put("tags", join(tags));
        if (extra != null) m.put("ext", extra);
        event(false, "new_user_preference", m);
    }

    private static Map<String, String> dialog(String bookId, String chapterId, String windowId) {
        Map<String, String> m = new HashMap<>();
        m.put("book_id", bookId);
        m.put("chapter_id", chapterId);
        m.put("window_id", windowId);
        return m;
    }

    public static void reportDialogShow(String bookId, String chapterId, String windowId) {
        event(false, "pay_close_window", dialog(bookId, chapterId, windowId));
    }

    public static void reportDialogClick(String bookId, String chapterId, String windowId, String content, String type) {
        Map<String, String> m = dialog(bookId, chapterId, windowId);
        m.put("cli_res_name", content);
        m.put("cli_res_type", type);
        event(true, "pay_close_window", m);
    }

    /** The update tag on a shelf book was shown. */
    public static void reportRemindTag(String bookId, String bookName) {
        Map<String, String> m = new HashMap<>();
        m.put("book_id", bookId);
        m.put("book_name", bookName);
        m.put("cli_res_type", "remind_tag");
        event(false, "bookshelf", m);
    }

    /** Whether notifications and push channels are on, once per main-page start. */
    public static void reportPushStatus(HashMap<String, String> status) {
        Map<String, String> m = new HashMap<>(status);
        m.put("device", Device.getBrand());
        event(false, "push_status", m);
    }

    /** A click on the page: the event, the book it concerns (id, name), its place and what was clicked. */
    public static void trackEvent(String event, String bookId, String bookName, String position, String content, String page) {
        Map<String, String> m = new HashMap<>();
        m.put("event", event);
        m.put("cli_res_id", bookId);
        m.put("cli_res_name", bookName);
        m.put("cli_res_pos", position);
        m.put("content", content);
        event(true, page, m);
    }

    /** The resource type reported for a book: its source as text. */
    public static String getResType(int bookSrc) {
        return String.valueOf(bookSrc);
    }

    /** A plain event with one value. */
    public static void track(String event, String value) {
        Map<String, String> m = new HashMap<>();
        m.put("event", event);
        m.put("value", value);
        event(true, null, m);
    }

    /** An event with its values, from no particular point or page. */
    public static void trackEvent(String event, JSONObject values) {
        trackEvent(event, values, null, null);
    }

    /** An event with its values, the point id and the page it came from (the bundle's page keys). */
    public static void trackEvent(String event, JSONObject values, String pointId, android.os.Bundle from) {
        trackEventWithSource(event, values, pointId, from == null ? null : from.getString("page"),
                from == null ? null : from.getString("block"), from);
    }

    /** As trackEvent, with the page and block the user came from. */
    public static void trackEventWithSource(String event, JSONObject values, String pointId, String fromPage,
            String fromBlock, android.os.Bundle from) {
        Map<String, String> m = new HashMap<>();
        m.put("event", event);
        m.put("pointId", pointId);
        m.put("values", values == null ? "{}" : values.toString());
        if (fromPage != null) m.put("from_page", fromPage);
        if (fromBlock != null) m.put("from_block", fromBlock);
        event(true, from == null ? null : from.getString("page_type"), m);
    }

    private static Map<String, String> chapterEndBook(String chapterId, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> extra) {
        Map<String, String> m = new HashMap<>();
        if (extra != null) m.putAll(extra);
        m.put("chapter_id", chapterId);
        m.put("cli_res_id", String.valueOf(book.getId()));
        m.put("cli_res_name", book.getTitle());
        m.put("block_type", "chapter_end_recommend");
        return m;
    }

    /** The book recommended at a chapter's end was opened. */
    public static void trackBookClick(String chapterId, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> extra) {
        Map<String, String> m = chapterEndBook(chapterId, book, extra);
        m.put("cli_res_type", "book");
        event(true, "reading", m);
    }

    /** "More" beside a chapter-end recommendation was opened. */
    public static void trackMoreClick(String chapterId, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> extra) {
        Map<String, String> m = chapterEndBook(chapterId, book, extra);
        m.put("cli_res_type", "more");
        event(true, "reading", m);
    }

    /** A chapter-end recommendation was added to the shelf. */
    public static void trackAddShelfClick(String chapterId, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> extra) {
        Map<String, String> m = chapterEndBook(chapterId, book, extra);
        m.put("cli_res_type", "add_shelf");
        event(true, "reading", m);
    }

    /** Where in the chapter-end list the tapped book stood (1 first). */
    public static void trackClickPosition(String chapterId, String position, ChapterRec.LocalBookRecommendBean.BooksBean book) {
        Map<String, String> m = chapterEndBook(chapterId, book, null);
        m.put("cli_res_pos", position);
        event(true, "reading", m);
    }
}
