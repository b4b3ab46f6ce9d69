/*
 * Drives the clipboard book prompt. fetchBookInfo sends a signed detail request, and
 * BookInfoCallback parses the reply into a BookInfo2. ShowDialogTask then calls show on the main
 * thread, and showDialog builds a dialog that cannot be cancelled. The dialog field is shared
 * state: the button handlers read it to dismiss the dialog, and each dismissal resets the global
 * showing flag and empties the system clipboard. The read button either requests the chapter list
 * with the book's encStr or passes its cmd to the plugin bridge. decryptBookId turns an encrypted
 * string into a numeric book id, and the two report methods send pop and click events for the
 * dialog.
 */
package app.clipboard;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.StatsReporter;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AutoFitTextView;

import account.login.AccountRequest;

import app.http.HttpRequest;

import app.util.AesCipher;
import app.util.RoundedImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import config.ConfigCenter;

public class ClipboardBookHelper {
    /**
     * Ends with "?" so buildDetailUrl can append query parameters directly.
     */
    public static final String DETAIL_URL = PluginRely.URL_BASE_PHP + "/bookstore/newDetail/index?";
    /**
     * Holds the dialog most recently shown by showDialog; the button handlers read it through
     * getDialog. Stays null until a dialog has been shown.
     */
    public Dialog dialog;
    public static String API_URL = PluginRely.URL_BASE_PHP + "/webintf/api/cmd";

    /**
     * Filled by BookInfoCallback. Fields stay null when the reply lacks bookInfo or buttonInfo,
     * and become empty strings when a present object lacks the key, because optString defaults to
     * "".
     */
    public static class BookInfo2 {
        public String bookId;
        public String bookName;
        public String author;
        public String wordCount;
        public String score;
        public String desc;
        public String picUrl;
        public boolean isMagazine;
        public String encStr;
        public String cmd;

        @Override
        public String toString() {
            return "BookInfo{" +
                    "bookName='" + this.bookName + '\'' +
                    ", author='" + this.author + '\'' +
                    ", wordCount='" + this.wordCount + '\'' +
                    ", score='" + this.score + '\'' +
                    ", desc='" + this.desc + '\'' +
                    ", pic='" + this.picUrl + '\'' +
                    '}';
        }
    }

    public ClipboardBookHelper() {
    }

    /**
     * The call is asynchronous. The reply goes to a new BookInfoCallback carrying this helper, so
     * the dialog later opens on this same instance. The signed URL passes through
     * URL.appendURLParam before it is requested.
     */
    public void fetchBookInfo(final Context context, final String bookId) {
        String url = buildDetailUrl(DETAIL_URL, bookId);
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new BookInfoCallback(this, bookId, context));
        String urlStr = URL.appendURLParam(url);
        request.getUrlString(urlStr);
    }

    /**
     * Returns "" for an empty base URL; bookId is not checked. Example: base ".../index?" and
     * bookId "123" give ".../index?bid=123&style=3&sign=<s>&timestamp=<t>".
     */
    public String buildDetailUrl(String url, String bookId) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("bid=").append(bookId);
        urlBuilder.append("&style=3");

        // Only usr and bid go into the signing map; style is in the URL but is not part of it.
        // sign and timestamp are read back from the same map after signParams has run on it.
        HashMap<String, String> params = new HashMap<>();
        String userName = PluginRely.getUserName();
        params.put("usr", userName);
        params.put("bid", bookId);
        AccountRequest.signParams(params);
        urlBuilder.append("&sign=").append(params.get("sign"));
        urlBuilder.append("&timestamp=").append(params.get("timestamp"));

        return urlBuilder.toString();
    }

    public static void show(final ClipboardBookHelper clipboardBookHelper, final Context context, final BookInfo2 bookInfo) {
        clipboardBookHelper.showDialog(context, bookInfo);
    }

    private void showDialog(Context context, BookInfo2 bookInfo) {
        // While a bookshelf dialog is showing, nothing is displayed and no pop event is reported.
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
            LOG.D("ClipboardDebug", "剪切板 isShowingDialogOnBookshelf -> true");
            return;
        }
        this.dialog = new Dialog(context, R.style.dialog_default);
        View dialogView = createDialogView(context, bookInfo);
        this.dialog.setContentView(dialogView);
        // Back and outside touches cannot dismiss it, so only the read and close buttons reach the
        // dismiss listener.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        // Every dismissal, from either button, resets the global flag and clears the clipboard
        // through dismissDialog.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                GlobalFieldRely.isShowingClipboardDialog = false;
                LOG.D("ClipboardDebug", "剪切板 isShowingClipboardDialog -> false");
                ClipboardBookHelper.dismissDialog(ClipboardBookHelper.this);
            }
        });
        this.dialog.show();
        // The flag is set only after show() and reset only in the dismiss listener.
        GlobalFieldRely.isShowingClipboardDialog = true;
        LOG.D("ClipboardDebug", "剪切板 isShowingClipboardDialog -> true");
        // The pop event is sent once for each dialog actually shown.
        reportPopWindow(bookInfo.bookId);
    }

    private void requestChapterList(String encStr) {
        fetchChapterList(encStr);
    }

    public static void dismissDialog(ClipboardBookHelper clipboardBookHelper) {
        clipboardBookHelper.clearClipboard();
    }

    private View createDialogView(Context context, BookInfo2 bookInfo) {
        View view = View.inflate(context, R.layout.dialog_read_book_clipboard, null);
        bindDialogView(view, bookInfo);
        return view;
    }

    private void bindDialogView(View view, final BookInfo2 bookInfo) {
        if (view == null || bookInfo == null) {
            return;
        }

        final BookCoverView bookCoverView = (BookCoverView) view.findViewById(R.id.book_cover);
        final AutoFitTextView bookAuthor = (AutoFitTextView) view.findViewById(R.id.book_author);
        TextView bookName = (TextView) view.findViewById(R.id.book_name);
        TextView bookDesc = (TextView) view.findViewById(R.id.book_desc);
        final TextView readButton = (TextView) view.findViewById(R.id.book_read_button);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_btn);
        TextView bookTip = (TextView) view.findViewById(R.id.book_tip);
        // The tip row appears only the first time any clipboard dialog is bound. The preference is
        // written before display, so later dialogs hide the tip even if this one is closed at
        // once.
        boolean hasShowedTip = SPHelperTemp.getInstance().getBoolean("hasShowedClipboardTip", false);
        if (!hasShowedTip) {
            SPHelperTemp.getInstance().setBoolean("hasShowedClipboardTip", true);
            bookTip.setVisibility(View.VISIBLE);
        } else {
            bookTip.setVisibility(View.GONE);
        }

        bookCoverView.disableShadows();
        bookCoverView.setRoundCorners(true);
        RoundedImageUtils.loadCoverImageWithListener(bookCoverView, bookInfo.picUrl);

        // Author first, then the tail segments. For wordCount "300" and score "8.5" the tail is "
        // · 300", " · " and "8.5分", with the score in a second color. An empty score or "0" drops
        // both its separator and the score.
        bookAuthor.setMainSegment(new AutoFitTextView.Segment(bookInfo.author, APP.getResources().getColor(R.color.color_A6222222)));
        List<AutoFitTextView.Segment> spans = new ArrayList<>();
        if (!TextUtils.isEmpty(bookInfo.wordCount)) {
            spans.add(new AutoFitTextView.Segment(" · " + bookInfo.wordCount, APP.getResources().getColor(R.color.color_A6222222)));
        }
        if (!TextUtils.isEmpty(bookInfo.score) && !"0".equals(bookInfo.score)) {
            spans.add(new AutoFitTextView.Segment(" · ", APP.getResources().getColor(R.color.color_A6222222)));
            spans.add(new AutoFitTextView.Segment(bookInfo.score + "分", APP.getResources().getColor(R.color.color_FFE8554D)));
        }
        bookAuthor.setTailSegments(spans);
        bookAuthor.refresh();

        bookName.setText(bookInfo.bookName);
        bookDesc.setText(bookInfo.desc);

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A net type of -1 shows the network-error toast and leaves the dialog open, with
                // no click reported.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                // cmd is used only when encStr is empty.
                if (!TextUtils.isEmpty(bookInfo.encStr)) {
                    startChapterRequest(ClipboardBookHelper.this, bookInfo.encStr);
                } else {
                    PluginRely.invokeJavascriptActionDoCommend(bookInfo.cmd);
                }
                // Dismissing here runs the dismiss listener, which clears the clipboard; the
                // chapter request has already started with the captured encStr.
                if (ClipboardBookHelper.getDialog(ClipboardBookHelper.this) != null && ClipboardBookHelper.getDialog(ClipboardBookHelper.this).isShowing()) {
                    ClipboardBookHelper.getDialog(ClipboardBookHelper.this).dismiss();
                }
                // The reported content is the button's current label text.
                ClipboardBookHelper.reportClickWindow(bookInfo.bookId, String.valueOf(readButton.getText()));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClipboardBookHelper.getDialog(ClipboardBookHelper.this) != null && ClipboardBookHelper.getDialog(ClipboardBookHelper.this).isShowing()) {
                    ClipboardBookHelper.getDialog(ClipboardBookHelper.this).dismiss();
                }
                // Close reports a fixed label instead of reading a view's text.
                ClipboardBookHelper.reportClickWindow(bookInfo.bookId, "关闭");
            }
        });
    }

    /**
     * 解密书籍ID
     *
     * @param s 待解密的加密字符串
     * @return 解密后的书籍ID，如果解密失败或格式不正确则返回null
     */
    public static String decryptBookId(String s) {
        // A remote config switch turns decoding off. Every failure path also returns null, so
        // callers cannot tell a disabled switch from bad input.
        if(ConfigCenter.getInstance().isClipboardReadDisabled()){
            return null;
        }
        try {
            // 将密钥字符串转换为byte数组
            byte[] key = "CLIPBOARD_KEY_PLACEHOLDER".getBytes("UTF-8");
            // 创建16字节的密钥数组
            byte[] realKey = new byte[16];
            // 填充密钥数组，不足部分保持为0
            for (int i = 0; i < realKey.length; i++) {
                if (i < key.length) {
                    realKey[i] = key[i];
                }
            }
            // 解密字符串
            String decrypt = AesCipher.decrypt(s, realKey);
            // 如果解密结果为空，返回null
            if (TextUtils.isEmpty(decrypt)){
                return null;
            }

            // 使用正则表达式匹配书籍ID格式
            Matcher matcher = Pattern.compile("^#bd:(\\d*)#$").matcher(decrypt);
            if(!matcher.find()){
                return null;
            }
            if(matcher.groupCount() < 1){
                return null;
            }
            return matcher.group(1);
        }catch (Exception e){
            // Any exception, from decryption or encoding, is logged with its message and mapped to
            // null.
            LOG.E("ClipboardDebug",e.getMessage());
            return null;
        }
    }

    /**
     * These static accessors are used from the anonymous listeners and dereference the given
     * helper, so it must not be null.
     */
    public static Dialog getDialog(ClipboardBookHelper clipboardBookHelper) {
        return clipboardBookHelper.dialog;
    }

    public static void startChapterRequest(ClipboardBookHelper clipboardBookHelper, String encStr) {
        clipboardBookHelper.requestChapterList(encStr);
    }

    private void clearClipboard() {
        try {
            // An empty plain-text clip replaces whatever was copied; any exception, such as a
            // missing service, is only logged.
            ClipboardManager clipboard = (ClipboardManager) APP.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void fetchChapterList(final String encId) {
        // An empty id sends no request, so the read button then only dismisses the dialog and
        // reports.
        if (TextUtils.isEmpty(encId)) {
            return;
        }
        // The id is sent as dk together with fixed pk and pca values.
        String url = API_URL+"?dk="+encId+"&pk=client_clgChap_order&pca=bkChapters.list";
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object o, Object... objects) {
                // Only event 5 is handled, with o cast to the response string; other events are
                // ignored.
                if (event == 5) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        int code = jsonObject.optInt("code");
                        jsonObject.optString("msg");
                        JSONObject body = jsonObject.optJSONObject("body");
                        // On success the whole body JSON goes to the same plugin bridge that the
                        // read button uses for cmd.
                        if (code == 0 && body != null) {
                            PluginRely.invokeJavascriptActionDoCommend(body.toString());
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }
        };
        // The NET_ONLY cache policy is passed as its int value, with null as the final argument.
        PluginRely.getUrlString(HttpRequest.CachePolicy.NET_ONLY.getValue(), url, listener, null);
    }

    /**
     * Sends click_window with window_name, a one-item bookInfo array and a one-item contents array
     * marked as a button. If a JSON error occurs, it is printed and the event is still sent with
     * whatever was added before the error.
     */
    public static void reportClickWindow(String bookId, String content) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("window_name", "剪切板书籍归因");
            JSONArray bookInfo = new JSONArray();
            JSONObject bookInfoItem = new JSONObject();
            ActionTracker.putString(bookInfoItem, "book_id", bookId);
            bookInfo.put(bookInfoItem);
            properties.put("bookInfo", bookInfo);
            JSONArray contents = new JSONArray();
            JSONObject contentItem = new JSONObject();
            contentItem.put("content", content);
            contentItem.put("content_type", "button");
            contents.put(contentItem);
            properties.put("contents", contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.trackEvent("click_window", properties);
    }

    /**
     * Same shape as the click report but without contents; sent as pop_window when the dialog
     * appears.
     */
    public static void reportPopWindow(String bookId) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("window_name", "剪切板书籍归因");
            JSONArray bookInfo = new JSONArray();
            JSONObject bookInfoItem = new JSONObject();
            ActionTracker.putString(bookInfoItem, "book_id", bookId);
            bookInfo.put(bookInfoItem);
            properties.put("bookInfo", bookInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.trackEvent("pop_window", properties);
    }
}
