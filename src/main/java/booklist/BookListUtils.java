/*
 * Shared static helpers for the book-list screens. A network check shows a toast when offline.
 * Other helpers build a share JSON payload, join book names, and reformat date strings. A group of
 * open methods builds a URL from a prefix and an id, then opens it through PluginRouter when the
 * current activity is an ActivityBase, or through WebOpener otherwise. A null-safe string equality
 * test and a set of request-code constants complete the class.
 */
package booklist;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;

import router.PluginRouter;
import web.WebOpener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListUtils {

    /**
     * Request codes for this feature; all sixteen values are distinct, with a jump from 31207 to
     * 31213 after REQUEST_CODE_8.
     */
    public static final int REQUEST_CODE_1 = 31200;
    public static final int REQUEST_CODE_2 = 31201;
    public static final int REQUEST_CODE_3 = 31202;
    public static final int REQUEST_CODE_4 = 31203;
    public static final int REQUEST_CODE_5 = 31204;
    public static final int REQUEST_CODE_6 = 31205;
    public static final int REQUEST_CODE_7 = 31206;
    public static final int REQUEST_CODE_8 = 31207;
    public static final int REQUEST_CODE_9 = 31213;
    public static final int REQUEST_CODE_10 = 31214;
    public static final int REQUEST_CODE_11 = 31215;
    public static final int REQUEST_CODE_12 = 31216;
    public static final int REQUEST_CODE_13 = 31217;
    public static final int REQUEST_CODE_14 = 31218;
    public static final int REQUEST_CODE_15 = 31219;
    public static final int REQUEST_CODE_16 = 31220;

    /**
     * 无网络时提示并返回 true
     */
    public static boolean checkNetworkAvailable() {
        // Returns true, after showing the network-error toast, when getNetType gives -1, and false
        // otherwise; callers stop when it returns true.
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            APP.showToast(R.string.tip_net_error);
            return true;
        }
        return false;
    }

    public static JSONObject buildBookListJson(String title, String desc, String url, String coverUrl) {
        // Uses the fixed type "activity" and pos "bookshop".
        return buildBookListJsonWithType(title, desc, url, coverUrl, "activity", "bookshop");
    }

    public static JSONObject buildBookListJsonWithType(String title, String desc, String url, String coverUrl, String type, String pos) {
        JSONObject booklistJsonObj = null;
        // The result is assigned before any put, so a JSONException returns a partly filled object
        // rather than null.
        try {
            booklistJsonObj = new JSONObject();
            JSONObject attract = new JSONObject();
            JSONObject attr = new JSONObject();
            attract.put("type", type);
            attract.put("pos", pos);
            attract.put("attr", attr);
            // attr is filled after being put into attract; org.json keeps the reference, so
            // sub_type still appears inside attract.
            attr.put("sub_type", "booklist");

            booklistJsonObj.put("title", title);
            booklistJsonObj.put("summary", desc);
            booklistJsonObj.put("url", url);
            booklistJsonObj.put("picUrl", coverUrl);
            booklistJsonObj.put("shareType", "none");
            booklistJsonObj.put("Speaker", "");
            booklistJsonObj.put("isEdit", false);
            booklistJsonObj.put("attract", attract);
        } catch (JSONException e) {
            LOG.e(e);
        }
        return booklistJsonObj;
    }

    public static String joinBookNames(ArrayList<BookRef> bookref) {
        if (bookref != null && bookref.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (BookRef ref : bookref) {
                // Each name is followed by a space and the whole is prefixed by a newline, e.g.
                // refs "A","B" give "\nA B ". A null or empty list gives "".
                builder.append(ref.name + " ");
            }
            return "\n" + builder.toString();
        }
        return "";
    }

    public static String formatDate(String date) {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parses the full "yyyy-MM-dd hh:mm:ss" text and keeps only the date part; if parsing
            // fails the input is returned unchanged.
            Date d = oldFormat.parse(date);
            return newFormat.format(d);
        } catch (ParseException e) {
            LOG.e(e);
            return date;
        }
    }

    public static void openBookDetail(String bookid) {
        // bookid is appended without appendURLParam, unlike the ISBN openers below.
        String url = URL.URL_BOOK_ONLINE_DETAIL0 + bookid;
        // getCurrActivity() is called again for the cast, so the check and the cast each read the
        // current activity.
        if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityBase) {
            PluginRouter.openUrl((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            WebOpener.openUrl(url, "");
        }
    }

    public static void openBookDetailV2(String bookid) {
        String url = URL.URL_BOOK_ONLINE_DETAIL1 + bookid;
        if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityBase) {
            PluginRouter.openUrl((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            WebOpener.openUrl(url, "");
        }
    }

    public static void openBookDetailV3(String bookid) {
        String url = URL.URL_BOOK_ONLINE_DETAIL2 + bookid;
        if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityBase) {
            PluginRouter.openUrl((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            WebOpener.openUrl(url, "");
        }
    }

    public static void openIsbnBookFirst(String isbn) {
        String url = URL.URL_BOOKLIST_ISBN_BOOK0 + isbn;
        // The ISBN variants pass the URL through appendURLParam before opening it.
        url = URL.appendURLParam(url);
        if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityBase) {
            PluginRouter.openUrl((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            WebOpener.openUrl(url, "");
        }
    }

    public static void openIsbnBookSecond(String isbn) {
        String url = URL.URL_BOOKLIST_ISBN_BOOK1 + isbn;
        url = URL.appendURLParam(url);
        if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityBase) {
            PluginRouter.openUrl((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            WebOpener.openUrl(url, "");
        }
    }

    /**
     * 拼接一个url第三个isbn书籍外跳样式
     */
    public static void openIsbnBookThird(String isbn) {
        String url = URL.URL_BOOKLIST_ISBN_BOOK2 + isbn;
        url = URL.appendURLParam(url);
        if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityBase) {
            PluginRouter.openUrl((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            WebOpener.openUrl(url, "");
        }
    }

    /**
     * 两个字符串是否都是非空的且相等
     */
    public static boolean isEqualNonEmpty(String str1, String str2) {
        // Both must be non-empty and equal: ("", "") and ("a", null) give false, and a null str1
        // is caught before equals is reached.
        return !TextUtils.isEmpty(str1) && str1.equals(str2);
    }
}
