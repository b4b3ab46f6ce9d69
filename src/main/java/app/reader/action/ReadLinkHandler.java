/*
 * Turns the special links tapped on a reading page into actions. These include opening plugin or
 * web pages, playing ad videos, queuing chapter or EPUB downloads, opening gift screens, handling
 * series-book inserts, and falling back to a system view intent. handleLink is the main entry and
 * picks a private helper by the link's scheme prefix; handleChapAd, openGiftSend and
 * handleSerialBookLink are separate entry points for their own link kinds. The book and
 * chapPageAdId fields must be set through setBook and setChapPageAdId beforehand, or the chapter
 * ad click report is skipped. The report helpers fill an EventMapData or a map and hand it to the
 * click-event collectors.
 */
package app.reader.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ChapSerialBook.SerialBookBean;
import com.torbedor.ad.ui.video.AdVideoActivity;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.NetworkState;
import util.StringUtil;

import app.webdownload.DownloadTasks;

import router.PluginRouter;

import serial.SerialBookSource;

import lh.GiftStats;

import download.DownloadManager;

import book.Book;

import autobuy.AutoBuySettings;

import web.WebOpener;

public class ReadLinkHandler {

    /**
     * Book whose item supplies the id and name for the chapter ad click report and gates the
     * series-book report fields; handleLink's book parameter does not replace it.
     */
    public Book book;
    /**
     * Ad id sent with the chapter ad click report; while it is empty no report is made.
     */
    public String chapPageAdId;

    public static final String HTTPS_PREFIX = "https://";
    public static final String HTTP_PREFIX = "http://";
    /**
     * Names of the query parameters read from links: the ad id key in trackAppLink, the book id
     * key in downloadChapter and downloadEpub, and the chapter id and book name keys in
     * downloadChapter.
     */
    public static final String AD_ID_KEY = "zyadid";
    public static final String BOOK_ID_KEY = "bookid";
    public static final String CHAP_ID_KEY = "chapid";
    public static final String BOOK_NAME_KEY = "bookname";


    /**
     * 上报追书click事件
     */
    private void reportAddShelfClick(int i_bookid, String book_name) {
        // Builds the click record for adding a series book to the shelf; the book id is stored as
        // text, and the fixed page and block fields mark the series-book insert page.
        EventMapData data = new EventMapData();
        data.page_type = "series_book";
        data.page_key = "";
        data.page_name = "系列书插页";
        data.cli_res_type = "join_bookshelf";
        data.cli_res_id = String.valueOf(i_bookid);
        data.cli_res_name = book_name;
        data.block_type = "series_book";
        data.block_name = "系列书";
        data.station_uid = "S156878826301586";
        Util.clickEvent(data, false);
    }

    /**
     * Plays an ad video link in AdVideoActivity. The context must be an Activity, since it is cast
     * to start the screen for a result with request code 8449; with no network (net type -1) only
     * a toast is shown.
     */
    private void openAdVideo(Context ctx, String str_url) {
        if (TextUtils.isEmpty(str_url)) {
            return;
        }
        if (DeviceInfor.getNetType(ctx) == -1) {
            APP.showToast(R.string.video_network_error);
            return;
        }
        //裁剪前缀替换成网络可访问的http://
        String vid_url = str_url.replace("iReaderAdVideo://", HTTP_PREFIX);
        Intent intent = new Intent(ctx, AdVideoActivity.class);
        intent.putExtra("VideoUrl", vid_url);
        ((Activity) ctx).startActivityForResult(intent, 8449);
    }

    /**
     * Queues a single chapter download from an iReaderChap link. The link needs bookid, chapid and
     * bookname query values; if any is missing the method ends silently, and a non-numeric id
     * throws into the catch below, which only logs.
     */
    private void downloadChapter(String url) {
        if (url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String bid = uri.getQueryParameter(BOOK_ID_KEY);
            String cid = uri.getQueryParameter(CHAP_ID_KEY);
            String book_name = uri.getQueryParameter(BOOK_NAME_KEY);
            String pk = uri.getQueryParameter("pk");
            if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(book_name))
                return;
            int bookid = Integer.parseInt(bid);

            String download_url = Util.getBookChapDownloadURL(bookid, Integer.parseInt(cid));
            // The optional pk value is joined before the shared URL parameters are appended, e.g.
            // base + "&pk=abc".
            download_url = URL.appendURLParam(TextUtils.isEmpty(pk) ? download_url : download_url + "&pk=" + pk);
            // The file is named after the raw book name, brackets included, in the book directory
            // with an .ebk3 extension.
            String txt_Filename = PATH.getBookDir() + book_name + ".ebk3";
            // A name that resolves outside the book directory, such as one containing "../", makes
            // isInsideDir return false, and nothing is queued.
            if (!isInsideDir(PATH.getBookDir(), txt_Filename)) {
                return;
            }
            // Brackets are stripped only for the toast text; the file path keeps them.
            book_name = book_name.replace("《", "").replace("》", "");
            // If the file already exists, no download is queued and the user is told the book
            // exists.
            if (FILE.isExist(txt_Filename)) {
                APP.showToast(APP.getString(R.string.txt_tip_bookexits) + book_name);
                return;
            }
            // Extra task options passed to the download manager, all with zero, false or empty
            // values.
            HashMap<String, Object> ext = new HashMap<>();
            ext.put("getDRMAuth", false);
            ext.put("bookVersion", 0);
            ext.put("resourceName", "");
            ext.put("resourceId", 0);
            ext.put("resourceType", 0);
            ext.put("resourceVersion", 0);
            DownloadManager.getInstance().addTask(bookid, txt_Filename, 0, "", download_url, ext);
            APP.showToast(R.string.txt_tip_addbooktodownload);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Resolves both paths canonically and checks that the target starts with the directory plus a
     * separator. The separator keeps a sibling such as "/books2/a" from matching "/books"; any
     * IOException while resolving returns false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads a book's EPUB from an iReaderEpub link, using the given book name for the file.
     * Only the bookid query value is read; the URL comes from the download manager with pk=EPS and
     * the shared parameters appended.
     */
    private void downloadEpub(String bookName, String url) {
        if (url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String bid = uri.getQueryParameter(BOOK_ID_KEY);
            if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(bookName)) {
                return;
            }
            int bookid = Integer.parseInt(bid);
            String download_url = DownloadManager.getInstance().getDownloadUrl(bookid);
            download_url = URL.appendURLParam(download_url + "&pk=EPS");
            String txt_Filename = PATH.getBookDir() + bookName + ".epub";
            bookName = bookName.replace("《", "").replace("》", "");
            // The network is checked only after the path is built; with no network a toast is
            // shown and nothing starts.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            AutoBuySettings.getInstance().download(download_url, txt_Filename, 4);
            // The dialog gets the EPUB path as its handle, which the cancel listener casts back to
            // String and passes to cancel, so cancelling stops that download.
            APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.DialogCancelListener() {
                @Override
                public void onCancel(Object hander) {
                    AutoBuySettings.getInstance().cancel((String) hander);
                }
            }, txt_Filename);
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    /**
     * Strips the iReaderGiftAuthor prefix and opens the rest as a plugin route with
     * localChapterTail set; an empty remainder opens nothing, and errors are only logged.
     */
    private void openGiftAuthor(String url) {
        if (url == null) {
            return;
        }
        try {
            url = url.replace("iReaderGiftAuthor://", "");
            Bundle bundle = new Bundle();
            bundle.putBoolean("localChapterTail", true);
            if (!StringUtil.isEmpty(url)) {
                PluginRouter.openUrl(true, PluginRely.getCurrActivity(), url, bundle, -1, true);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private int parseSerialIndex(String url, String ID) {
        String[] tmp = url.split(ID);
        if (tmp.length <= 1) {
            return -1;
        }
        String index = tmp[1];
        if (StringUtil.isEmpty(index) || index.length() != 1) {
            return -1;
        }
        int i_i = Integer.parseInt(index);
        i_i -= 1;
        if (i_i < 0 || i_i > 2) {
            return -1;
        }
        return i_i;
    }

    /**
     * Collects the book name, book id and chapter id when a book is given, then reads the ad id
     * query value from the link; parse errors are only logged.
     */
    private void trackAppLink(Book book, String url) {
        String bookName = "", bookPK = "", chapPK = "";
        if (book != null) {
            BookItem bookItem = book.getBookItem();
            bookName = bookItem != null ? bookItem.mName : "";
            bookPK = bookItem != null ? String.valueOf(bookItem.mBookID) : "";
            chapPK = String.valueOf(book.getChapterId());

        }
        if (url == null) {
            return;
        }
        try {
            String trackTag = "";
            Uri uri = Uri.parse(url);
            trackTag = uri.getQueryParameter(AD_ID_KEY);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // 上报系列书插页点击事件
    private void reportSerialBookClick(int pageIndex, int bookID, String bookName) {
        EventMapData data = new EventMapData();
        data.page_type = "series_book";
        data.page_key = "";
        data.page_name = "系列书插页";
        data.cli_res_type = "bk";
        data.block_type = "bk";
        // Resource and block ids come from the parameters, but they are filled only when this
        // handler's own book field and its item are set.
        if (book != null && book.getBookItem() != null) {
            data.cli_res_id = String.valueOf(bookID);
            data.cli_res_name = bookName;
            data.block_name = bookName;
            data.block_id = String.valueOf(bookID);
        }
        // The position is the 0-based slot from parseSerialIndex, so 0 to 2.
        data.block_pos = String.valueOf(pageIndex);
        data.station_uid = "S156878750913484";
        Util.clickEvent(data, false);
    }

    /**
     * Sends the chapter ad click for the current book. It needs the book, its item and a non-empty
     * chapPageAdId, otherwise it returns without reporting; the page key and name are the book id
     * and name, and the resource id is the ad id.
     */
    private void reportChapAdClick() {
        LOG.D("chapad2", "reportChapAdClickEvent mBook: " + book + " mChapPageAdId: " + chapPageAdId);
        if (book == null || book.getBookItem() == null) {
            return;
        }
        if (TextUtils.isEmpty(chapPageAdId)) {
            return;
        }
        String bookId = book.getBookItem().mBookID + "";
        String bookName = book.getBookItem().mName;
        Map<String, String> data = new ArrayMap<>();
        data.put("page_type", "reading");
        data.put("page_name", bookName);
        data.put("page_key", bookId);
        data.put("cli_res_type", "ad");
        data.put("cli_res_id", chapPageAdId);
        BEvent.clickEvent(data, true, null);
        LOG.D("chapad2", "reportChapAdClickEvent done, bookId: " + bookId + " bookName: " + bookName + " mChapPageAdId: " + chapPageAdId);
    }

    public void handleChapAd(Context context, String str_adurl) {
        if (TextUtils.isEmpty(str_adurl))
            return;

        // 跳转外部URL
        String tmp_url = str_adurl.replace("iReaderChapAdv://", "");
        String[] tmp_adinfo = tmp_url.split("@");
        if (tmp_adinfo.length < 2)
            return;
        String actionType = tmp_adinfo[0].replace("actionType.", "");
        String cur_adurl = tmp_adinfo[1].replace("url=", "");
        if (actionType.equals("2"))// 事件跳转
        {
            cur_adurl = cur_adurl.replace("iReaderStore://", HTTP_PREFIX);
            WebOpener.open(cur_adurl);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cur_adurl));
            context.startActivity(intent);
        }
    }

    public void openGiftSend(Activity call, String str_adurl, int bookId, String bookName, int chapId) {
        if (TextUtils.isEmpty(str_adurl))
            return;
        if (str_adurl.equals("iReaderGiftSend://1")) {
            Bundle bundle = new Bundle();
            bundle.putString("id", bookId + "");
            bundle.putInt("chapterId", chapId);
            bundle.putInt("fromType", 2);
            bundle.putString("name", bookName);
            // The dialog is given the current orientation and multi-window state, read from the
            // app context.
            boolean isPortrait = APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            bundle.putBoolean("isPortrait", isPortrait);
            bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
            bundle.putBoolean("isShowFinishAnim", false);
            bundle.putBoolean("isFullScreenContent", false);
            PluginRouter.openUrl(false, call, PluginRouter.getPluginPath("pluginwebdiff_bookstore2") +
                    "/SendGiftDialogFragment", bundle, 8457, true);
            // Zero animations suppress the screen transition when the dialog opens.
            Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
            GiftStats.reportSendGiftDialog(String.valueOf(bookId), bookName);
        } else if (str_adurl.equals("iReaderGiftSend://2") || str_adurl.equals("iReaderGiftAudio://") || str_adurl.equals(
                "iReaderGiftAudioTip://")) {
            int giftType = 0;
            // The tag sent with the stats event follows the gift type: gift, voice or text.
            String tag = "gift";
            if (str_adurl.equals("iReaderGiftAudio://")) {
                giftType = 1;
                tag = "voice";
            } else if (str_adurl.equals("iReaderGiftAudioTip://")) {
                giftType = 2;
                tag = "text";
            }
            Bundle bundle = new Bundle();
            bundle.putString("id", bookId + "");
            bundle.putInt("chapterId", chapId);
            bundle.putInt("fromType", 2);
            bundle.putInt("giftType", giftType);
            bundle.putString("name", bookName);
            PluginRouter.openUrl(true, call, PluginRouter.getPluginPath("pluginwebdiff_bookstore2") +
                    "/SendGiftFragment", bundle, 8457, true);
            GiftStats.reportSendGift(String.valueOf(bookId), bookName, tag);
        }
    }

    public boolean handleSerialBookLink(Activity call, SerialBookSource mSource, String url,
                                        int mBid, boolean bBuySuc) {
        if (mSource == null) {
            return bBuySuc;
        }
        if (TextUtils.isEmpty(url)) {
            return bBuySuc;
        }
        if (url.startsWith("iReaderSerialBook://")) {
            int i_index = parseSerialIndex(url, "iReaderSerialBook://");
            List<SerialBookBean.Data.SerialBookItem> l_data = mSource.getBooks(mBid);
            // A slot of -1, or one past the end of the list such as 2 in a two-book list, returns
            // without action.
            if (l_data == null || i_index == -1 || i_index >= l_data.size()) {
                return bBuySuc;
            }
            SerialBookBean.Data.SerialBookItem b = l_data.get(i_index);
            if (b == null) {
                return bBuySuc;
            }
            String s_url = b.getUrl();
            String book_name = b.getBookName();
            int i_bookid = b.getBookId();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFullScreenContent", false);
            PluginRouter.openUrl(true, call, s_url, bundle, 0, true);
            reportSerialBookClick(i_index, i_bookid, book_name);
        } else if (url.startsWith("iReaderSerialBookShelf://")) {
            // When offline, the shelf link only shows a toast, before any parsing.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.online_net_error_add_shelf);
                return bBuySuc;
            }
            int i_index = parseSerialIndex(url, "iReaderSerialBookShelf://");
            List<SerialBookBean.Data.SerialBookItem> l_data = mSource.getBooks(mBid);
            if (l_data == null || i_index == -1 || i_index >= l_data.size()) {
                return bBuySuc;
            }
            SerialBookBean.Data.SerialBookItem b = l_data.get(i_index);
            if (b == null) {
                return bBuySuc;
            }
            int i_bookid = b.getBookId();
            // A book already on the shelf is not added again, but the click is still reported and
            // the source still gets setChanged(false).
            if (!PluginRely.isExistInBookshelf(i_bookid)) {
                PluginRely.addToBookShelf(i_bookid);
            }
            reportAddShelfClick(i_bookid, b.getBookName());
            mSource.setChanged(false);
            if (i_bookid == mBid) {
                bBuySuc = true;
            }
        } else if (url.startsWith("iReaderSerialBookMore://")) {
            // The more link ignores any slot and opens the source's more-URL for mBid, if one
            // exists and the device is online.
            String full_url = mSource.getMoreUrl(mBid);
            if (StringUtil.isEmpty(full_url)) {
                return bBuySuc;
            }
            if (NetworkState.isOffline()) {
                APP.showToast(R.string.tip_net_error);
                return bBuySuc;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFullScreenContent", false);
            PluginRouter.openUrl(true, call, full_url, bundle, 0, true);
        }
        return bBuySuc;
    }

    /**
     * Main link entry: the prefixes are tested in this order and the first match wins, and a link
     * with no known prefix goes to a system ACTION_VIEW intent. The book parameter is used for
     * app-link tracking and the EPUB name, while the ad click report uses the book field. Any
     * exception, including one from a null url, is caught and only logged.
     */
    public void handleLink(Context context, Book book, String url) {
        try {
            if (url.startsWith("iReaderStore://")) {
                String tmp_url = url.replace("iReaderStore://", HTTP_PREFIX);
                PluginRouter.openUrl(true, APP.getCurrActivity(), tmp_url,
                        null, -1, true);
                // Store and plugin links count as chapter ad clicks and are reported after
                // opening.
                reportChapAdClick();
                return;
            }
            if (url.startsWith("iReaderAdVideo://")) {
                openAdVideo(context, url);
                return;
            }
            // Returning here keeps audio links from reaching the system view fallback below.
            if (url.startsWith("iReaderAudio://")) {
                // 音频链接不做处理
                return;
            }
            if (url.startsWith("iReaderApp://")) {
                DownloadTasks.openDownloadUri(APP.getCurrActivity(), url);
                this.trackAppLink(book, url);
                return;
            }

            if (url.startsWith("iReaderChap://")) {
                this.downloadChapter(url);
                return;
            }
            if (url.startsWith("iReaderGiftAuthor://")) {
                this.openGiftAuthor(url);
                return;
            }
            if (url.startsWith("iReaderEpub://")) {
                // Without a book or book item the EPUB link is consumed and nothing is downloaded.
                if (book != null && book.getBookItem() != null) {
                    this.downloadEpub(book.getBookItem().mName, url);
                }
                return;
            }
            if (url.startsWith("plugin://") ||
                    url.startsWith("page://")) {
                PluginRouter.openUrl(true, APP.getCurrActivity(), url,
                        null, -1, true);
                reportChapAdClick();
                return;
            }
            String cur_url = url;
            if (!cur_url.startsWith("/") && (!cur_url.toLowerCase()
                    .startsWith(HTTP_PREFIX) && (!cur_url.toLowerCase().startsWith(HTTPS_PREFIX)))) {
                cur_url = HTTP_PREFIX + cur_url;
            }
            // Book status is cleared before leaving the reader for the external view.
            APP.clearBookStatus();
            Uri theURI = Uri.parse(cur_url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, theURI));
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    public void setChapPageAdId(String str) {
        this.chapPageAdId = str;
    }

    public void setBook(Book st_book) {
        this.book = st_book;
    }


}
