/*
 * A WebView subclass that hosts online pages, enables JavaScript and injects a TorbeDorJS bridge
 * object under the name "TorbeDorJS". Its handler turns message codes into JavaScript calls or
 * toasts. loadUrl broadcasts a hide-error intent, encodes the URL through AppState, and skips the
 * load when the result equals mLastUrl; otherwise it loads the page and may start a log upload.
 * alertDelete removes the book at mFile from the database and disk on a background thread, then
 * runs a DownloadAction built from mParams. mFile must be set before alertDelete, or the thread
 * returns without doing anything.
 */
package com.torbedor.iReader.online.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vellelor.iReader.db.BookDatabase;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.UserData;
import com.torbedor.iReader.online.loader.UserLogUploader;
import com.torbedor.iReader.online.js.AbsJs;
import com.torbedor.iReader.online.js.DownloadAction;
import com.torbedor.iReader.online.util.UpdateChecker;

import java.io.File;

import org.json.JSONObject;

/**
 * <p>
 * <b>网页显示控件</b>
 * </p>
 */
public class CustomWebView extends WebView {
    /**
     * Created on the constructing thread, so handleMessage runs on that thread's looper; senders
     * pick the case by msg.what.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
            // 向网页传递基础参数
            case 6:
                // Calls the page's getParam with the base params plus the last book path and last
                // font path appended as usr and rgt fields; it goes through the overridden
                // loadUrl, so it is encoded like any other load.
                loadUrl("javascript:getParam('" + AppState.getBaseParams()
                        + "&usr=" + UserData.lastBookPath + "&rgt" + "=" + UserData.lastFontPath + "')");
                break;
            // 滚动到顶部
            case 7:
                loadUrl("javascript:scroll(0,0)");
                break;
            // 显示网页传来的提示
            case 1:
                boolean isShowLong = false;
                // msg.obj must be a String, or the cast throws.
                AppContext.showToast(getContext(), (String) msg.obj, isShowLong);
                break;
            // 重复下载提示
            case 5:
                isShowLong = false;
                AppContext.showToast(getContext(),
                        2131296852, isShowLong);
                break;
            }
        }
    };

    File mFile = null;

    /**
     * Does nothing unless AWaitingDelete is true; the work runs on a new thread so database and
     * file I/O stay off the caller's thread.
     */
    public void alertDelete(final boolean AWaitingDelete) {

        if (!AWaitingDelete) {
            return;
        }
        new Thread(new Runnable() {

            public void run() {
                // mFile is read when the thread runs, not when alertDelete is called.
                if (mFile == null) {
                    return;
                }

                BookDatabase database = new BookDatabase(AppContext.context);
                database.open();
                BookInfo bookInfo = new BookInfo();
                // loadBookInfo fills bookInfo by path, and its bookId removes the database record
                // even if the file is already gone from disk.
                database.loadBookInfo(mFile.getPath(), bookInfo);
                database.removeBook(bookInfo.bookId);

                // File cleanup and the follow-up download run only when the book file still
                // exists.
                if (mFile.exists()) {
                    // 刪除文件
                    if (mFile.exists()) {
                        mFile.delete();
                    }

                    if (bookInfo.tempPath != null
                            && !"".equals(bookInfo.tempPath)) {
                        File f = new File(bookInfo.tempPath);
                        if (f.exists()) {
                            f.delete();
                        }
                    }

                    // For these three book types, cache files named from bookName with ".cache"
                    // and ".txt" suffixes are also removed.
                    if (bookInfo.bookType == 14
                            || bookInfo.bookType == 15
                            || bookInfo.bookType == 10) {

                        File cache = new File(
                                UserData.getCachePath(bookInfo.bookName,
                                        ".cache"));
                        if (cache.exists()) {
                            cache.delete();
                        }
                        cache = new File(UserData.getCachePath(bookInfo.bookName,
                                ".txt"));
                        if (cache.exists()) {
                            cache.delete();
                        }
                    }

                    // Replaces mAbsJs with a new action from mParams and runs it on this
                    // background thread.
                    mAbsJs = new DownloadAction(mParams, AppContext.context);
                    mAbsJs.execute();
                }
            }
        }).start();
    }

    /**
     * Holds an encoded URL that loadUrl compares against, so a repeat load can be skipped.
     */
    protected String mLastUrl = null;
    JSONObject mParams;

    /**
     * 加载网页
     * @param url
     *            网址
     */
    @Override
    public void loadUrl(String url) {
        // A null or empty URL returns before the broadcast.
        if (url == null || url.equals("")) {
            return;
        }
        getContext().sendBroadcast(
                new Intent("com.vellelor.iReader.online.page_need_hide_error"));

        final String encodeUrl = AppState.encodeUrl(url);
        if (mLastUrl != null && mLastUrl.equals(encodeUrl)) {
            mLastUrl = encodeUrl;
        } else {
            super.loadUrl(encodeUrl);

            // The upload starts only when the UpdateChecker singleton exists and reports a
            // non-empty URL; each such load constructs a new UserLogUploader.
            if (UpdateChecker.instance != null) {
                final String uploadURL = UpdateChecker.instance.getUploadUrl();
                if (uploadURL.length() > 0) {
                    new UserLogUploader(getContext(), uploadURL);
                }
            }
        }
    }

    public void clearBack() {
        // Exceptions from clearHistory are printed and swallowed.
        try {
            clearHistory();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // js交互对象
    public TorbeDorJS mTorbeDorJS;
    public AbsJs mAbsJs;

    /**
     * The handler argument is not stored, and the cache mode is left at its setting.
     */
    public CustomWebView(Context context, Handler handler) {
        super(context);

        // 设置参数
        WebSettings webSettings = getSettings();
        // 设置支持javascript
        webSettings.setJavaScriptEnabled(true);

        // 设置不显示水平滚动条
        setHorizontalScrollBarEnabled(false);
        // 水平滚动条不覆盖在内容上
        setHorizontalScrollbarOverlay(false);

        mTorbeDorJS = new TorbeDorJS(this);
        this.addJavascriptInterface(mTorbeDorJS, "TorbeDorJS");
        
    }

    /**
     * Used when inflated from layout XML; unlike the other constructor, it also sets the default
     * cache mode.
     */
    public CustomWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // 设置参数
        WebSettings webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置支持javascript
        webSettings.setJavaScriptEnabled(true);

        // 设置不显示水平滚动条
        setHorizontalScrollBarEnabled(false);
        // 水平滚动条不覆盖在内容上
        setHorizontalScrollbarOverlay(false);

        mTorbeDorJS = new TorbeDorJS(this);
        // 将js接口注入网页
        this.addJavascriptInterface(mTorbeDorJS, "TorbeDorJS");

    }

}
