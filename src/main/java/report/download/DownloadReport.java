/*
 * Builds analytics payloads for the comic download screens and hands each one to BEvent. Every
 * method allocates a fresh ArrayMap, fills page_type and usually page_name, page_key and
 * cli_res_type, then sends it once through BEvent.showEvent for show events or BEvent.clickEvent
 * for user actions, always with the arguments true and null. No state is shared between calls. The
 * public constants supply the page_type and page_name values so that events for the same screen
 * stay consistent.
 */
package report.download;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 下载模块埋点上报入口。
 */
public class DownloadReport {

    /**
     * page_type values sent with the events; reportManageDownloaded writes the downloaded value as
     * a literal instead of using PAGE_TYPE_DOWNLOADED.
     */
    public static final String PAGE_TYPE_DOWNLOADED = "downloaded";
    public static final String PAGE_TYPE_DOWNLOADING = "downloading";
    public static final String PAGE_TYPE_MY_DOWNLOAD = "my_download";
    public static final String PAGE_TYPE_BATCH = "batch_download";

    /**
     * page_name values; reportBookClick repeats the downloaded-page name as a literal, so editing
     * this constant does not change that event.
     */
    public static final String PAGE_NAME_DOWNLOADED = "漫画已下载页";
    public static final String PAGE_NAME_DOWNLOADING = "漫画下载中页";
    public static final String PAGE_NAME_BATCH = "漫画批量下载页";
    public static final String PAGE_NAME_DOWNLOADED_CHAPTER = "漫画已下载章节页";

    /**
     * Show event for the my-download page; showType 0 reports type downloaded and any other value,
     * such as 1, reports downloading.
     */
    public static void reportShowMyDownload(int showType) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_MY_DOWNLOAD);
        dataMap.put("cli_res_type", "show");
        dataMap.put("type", showType == 0 ? PAGE_TYPE_DOWNLOADED : PAGE_TYPE_DOWNLOADING);
        BEvent.showEvent(dataMap, true, null);
    }

    /**
     * Same showType mapping as reportShowMyDownload, but here it picks both page_type and
     * page_name; for example, 0 gives downloaded with the downloaded page name.
     */
    public static void reportShowDownloadPage(int showType) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", showType == 0 ? PAGE_TYPE_DOWNLOADED : PAGE_TYPE_DOWNLOADING);
        dataMap.put("page_name", showType == 0 ? PAGE_NAME_DOWNLOADED : PAGE_NAME_DOWNLOADING);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "show");
        BEvent.showEvent(dataMap, true, null);
    }

    /**
     * Show event for a book's downloaded-chapter page, with the book id as page_key.
     */
    public static void reportShowChapter(String bookId) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED_CHAPTER);
        dataMap.put("page_key", bookId);
        dataMap.put("cli_res_type", "show");
        BEvent.showEvent(dataMap, true, null);
    }

    public static void reportShowBatch(int tabType) {
        // The map is raw so page_key can hold tabType as an Integer rather than a String.
        ArrayMap dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_name", PAGE_NAME_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "show");
        BEvent.showEvent(dataMap, true, null);
    }

    /**
     * Click on an album entry; position 27 adds biz_type knowledge_pay, 26 adds treader, and any
     * other value sends no biz_type key at all.
     */
    public static void reportAlbumClick(int position, String categoryId, String categoryName) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        if (27 == position) {
            dataMap.put("biz_type", "knowledge_pay");
        } else if (26 == position) {
            dataMap.put("biz_type", "treader");
        }
        dataMap.put("page_type", PAGE_TYPE_MY_DOWNLOAD);
        dataMap.put("cli_res_type", "album");
        dataMap.put("cli_res_id", categoryId);
        dataMap.put("cli_res_name", categoryName);
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Click on a book in the downloaded list, identified by the given id and name.
     */
    public static void reportBookClick(String categoryId, String categoryName) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", "漫画已下载页");
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "bk");
        dataMap.put("cli_res_name", categoryName);
        dataMap.put("cli_res_id", categoryId);
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Batch page show event with the same 27/26 biz_type mapping; unlike reportShowBatch it sends
     * no page_name.
     */
    public static void reportShowBatchBiz(int bookType, int tabType) {
        ArrayMap dataMap = new ArrayMap<>();
        if (27 == bookType) {
            dataMap.put("biz_type", "knowledge_pay");
        } else if (26 == bookType) {
            dataMap.put("biz_type", "treader");
        }
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "show");
        BEvent.showEvent(dataMap, true, null);
    }

    /**
     * Click event with cli_res_type downloading on the batch page, carrying biz_type when bookType
     * is 27 or 26.
     */
    public static void reportDownloadingBiz(int bookType, int tabType) {
        ArrayMap dataMap = new ArrayMap<>();
        if (27 == bookType) {
            dataMap.put("biz_type", "knowledge_pay");
        } else if (26 == bookType) {
            dataMap.put("biz_type", "treader");
        }
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "downloading");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Sends a click event, not a show event, with cli_res_type download; the payload matches
     * reportBatchDownload apart from the optional biz_type and the missing page_name.
     */
    public static void reportShowBatchDownloadBiz(int bookType, int tabType) {
        ArrayMap dataMap = new ArrayMap<>();
        if (27 == bookType) {
            dataMap.put("biz_type", "knowledge_pay");
        } else if (26 == bookType) {
            dataMap.put("biz_type", "treader");
        }
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "download");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Click event with cli_res_type downloading plus page_name, without any biz_type.
     */
    public static void reportShowBatchDownload(int tabType) {
        ArrayMap dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_name", PAGE_NAME_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "downloading");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * cli_res_id holds the clicked position as an Integer and page_key holds the category id,
     * which is why this map is raw.
     */
    public static void reportContentClick(String categoryId, int position) {
        ArrayMap dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED_CHAPTER);
        dataMap.put("page_key", categoryId);
        dataMap.put("cli_res_type", "content");
        dataMap.put("cli_res_id", position);
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * The chapter-page events from here differ only in cli_res_type: manage, delete and
     * batch_delete.
     */
    public static void reportManageChapter(String categoryId) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED_CHAPTER);
        dataMap.put("page_key", categoryId);
        dataMap.put("cli_res_type", "manage");
        BEvent.clickEvent(dataMap, true, null);
    }

    public static void reportDeleteChapter(String categoryId) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED_CHAPTER);
        dataMap.put("page_key", categoryId);
        dataMap.put("cli_res_type", "delete");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Downloading-page actions start, pause and clear share one payload shape with an empty
     * page_key and differ only in cli_res_type.
     */
    public static void reportStartDownloading() {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADING);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADING);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "start");
        BEvent.clickEvent(dataMap, true, null);
    }

    public static void reportPauseDownloading() {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADING);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADING);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "pause");
        BEvent.clickEvent(dataMap, true, null);
    }

    public static void reportDownloadingClear() {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADING);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADING);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "clear");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * isSelectAll true sends select_all and false sends clear_all, on the batch page for the given
     * tab.
     */
    public static void reportSelectAll(int tabType, boolean isSelectAll) {
        ArrayMap dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_name", PAGE_NAME_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", isSelectAll ? "select_all" : "clear_all");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Downloaded-page actions batch_delete, delete and manage all send an empty page_key.
     */
    public static void reportBatchDeleteDownloaded() {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "batch_delete");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Uses the chapter page name and the category id as page_key, unlike
     * reportBatchDeleteDownloaded, while keeping the same batch_delete type.
     */
    public static void reportBatchDeleteChapter(String categoryId) {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED_CHAPTER);
        dataMap.put("page_key", categoryId);
        dataMap.put("cli_res_type", "batch_delete");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Single-item delete on the downloaded page, as opposed to the chapter-level
     * reportDeleteChapter.
     */
    public static void reportDeleteDownloaded() {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_DOWNLOADED);
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "delete");
        BEvent.clickEvent(dataMap, true, null);
    }

    public static void reportManageDownloaded() {
        ArrayMap<String, String> dataMap = new ArrayMap<>();
        dataMap.put("page_type", "downloaded");
        dataMap.put("page_name", PAGE_NAME_DOWNLOADED);
        dataMap.put("page_key", "");
        dataMap.put("cli_res_type", "manage");
        BEvent.clickEvent(dataMap, true, null);
    }

    /**
     * Batch page buy click; reportBatchDownload below sends the identical payload except for
     * cli_res_type download.
     */
    public static void reportBatchDownloadBuy(int tabType) {
        ArrayMap dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_name", PAGE_NAME_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "buy");
        BEvent.clickEvent(dataMap, true, null);
    }

    public static void reportBatchDownload(int tabType) {
        ArrayMap dataMap = new ArrayMap<>();
        dataMap.put("page_type", PAGE_TYPE_BATCH);
        dataMap.put("page_name", PAGE_NAME_BATCH);
        dataMap.put("page_key", tabType);
        dataMap.put("cli_res_type", "download");
        BEvent.clickEvent(dataMap, true, null);
    }
}
