/*
 * Bridge object that the page's JavaScript calls into, with each callable method marked as a
 * JavascriptInterface. The alert, top and init calls only post numbered messages to the web view's
 * handler, so the work happens on the handler's thread. do_command parses a command whose Data
 * field is itself JSON text, sends a progress broadcast, and then dispatches on Action in a new
 * thread. The chosen action object is stored in mWebView.mAbsJs and executed. do_command writes
 * the web view's mParams, mFile and mAbsJs fields and this object's mIntent, and the worker thread
 * reads that state after do_command has returned.
 */
package com.torbedor.iReader.online.view;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.UserData;
import com.torbedor.iReader.settings.SettingManager;
import com.torbedor.iReader.online.download.manager.OnlineBookManager;
import com.torbedor.iReader.online.js.CollectAction;
import com.torbedor.iReader.online.js.DownloadAction;
import com.torbedor.iReader.online.js.LoginAction;
import com.torbedor.iReader.online.js.OnlineReadAction;
import com.torbedor.iReader.online.js.RechargeAction;
import com.torbedor.iReader.online.js.RegisterAction;
import com.torbedor.iReader.online.js.UserInfoAction;
import com.torbedor.iReader.online.config.NetworkConfig;
import com.torbedor.iReader.online.util.UrlUtil;
import com.torbedor.iReader.app.URL;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>
 * <b>用于网页前端与手机进行交互的类，由CustomWebView注入网页</b>
 * </p>
 */
public class TorbeDorJS {
    /**
     * The web view that injects this object; its handler and its mParams, mFile and mAbsJs fields
     * are the shared state this class works through.
     */
    final CustomWebView mWebView;
    /**
     * Replaced on every do_command call; the worker thread reads this field when it broadcasts,
     * not a value captured at dispatch time.
     */
    Intent mIntent;

    public TorbeDorJS(CustomWebView webView) {
        mWebView = webView;
    }

    /**
     * <p>
     * <b>进行alert提示</b>
     * </p>
     * 
     * @param sContent
     *            提示内容
     */
    @android.webkit.JavascriptInterface public void do_alert(String sContent) {
        // Message code 1 carries the alert text; the handler runs it on its own thread rather than
        // the JavaScript-interface thread that calls this method.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = sContent;
        mWebView.mHandler.sendMessage(msg);
    }

    /**
     * <p>
     * <b>处理操作请求</b>
     * </p>
     * 
     * @param sCommand
     *            操作请求数据
     */
    @android.webkit.JavascriptInterface public void do_command(String sCommand) {

        // Cleared first so that a parse failure leaves mParams null rather than holding the
        // previous command's data.
        mWebView.mParams = null;
        mIntent = new Intent();
        try {
        	
            // Sent before any parsing, so even malformed input starts the progress indicator; the
            // catch at the bottom sends the matching stop.
            mIntent.setAction("com.torbedor.ireader.progress.start_cancel");
            AppContext.context.sendBroadcast(mIntent);
            
            SettingManager.getInstance(
                    mWebView.getContext().getApplicationContext()).refresh();
            Object obj = null;
            // The command is an object such as
            // {"Action":"collect","Data":"{\"FileName\":\"a.txt\"}"}; a non-object value fails the
            // cast, and a missing key makes getString throw, both landing in the outer catch.
            JSONTokener jsonParser = new JSONTokener(sCommand);
            obj = jsonParser.nextValue();
            mWebView.mParams = (JSONObject) obj;
            // 指令类型
            final String action = (String) mWebView.mParams.getString("Action");
            String d = (String) mWebView.mParams.getString("Data");
            jsonParser = new JSONTokener(d);
            obj = jsonParser.nextValue();
            // After this, mParams and cmdParams both hold the inner Data object, which is what
            // every action receives.
            mWebView.mParams = null;
            mWebView.mParams = (JSONObject) obj;
            final JSONObject cmdParams = (JSONObject) obj;

            // Runs the action off the calling thread so do_command returns at once; exceptions
            // thrown in here are not seen by the outer catch.
            new Thread(new Runnable() {

                public void run() {
                    if (action != null) {
                        if (action.equals("register")
                                || action.equals("autoRegister")) {
                            // autoRegister and register share RegisterAction, differing only by
                            // the boolean flag.
                            mWebView.mAbsJs = new RegisterAction(
                                    cmdParams, AppContext.context,
                                    action.equals("autoRegister"));
                            mWebView.mAbsJs.execute();
                            // 下载
                        } else if (action.equals("download")) {
                            // When offline, the stop broadcast carries a resource-string message
                            // and no action runs.
                            if (!NetworkConfig.isNetworkAvailable()) {

                                mIntent.putExtra(
                                        "Message",
                                        AppContext.context
                                                .getResources()
                                                .getString(
                                                        2131296838));
                                mIntent.setAction("com.torbedor.ireader.progress.stop");
                                AppContext.context.sendBroadcast(mIntent);
                                return;
                            }

                            JSONObject params = cmdParams;
                            Intent intent = new Intent();
                            try {
                                // Types 1 and 2 first check for an existing download; any other
                                // type goes straight to DownloadAction.
                                int downloadType = params.getInt("DownloadType");
                                String d = params.getString("FileName");
                                // FileName is appended directly to booksDir, so a name like "../x"
                                // would resolve outside it; isInBooksDir rejects that, and the
                                // exception reaches the catch, which sends stop.
                                File bookFile = new File(UserData.booksDir + d);
                                if (!isInBooksDir(bookFile)) {
                                    throw new IllegalArgumentException(d);
                                }
                                mWebView.mFile = bookFile;

                                // Trace: if the name is already downloading, message 5 is sent and
                                // then stop; type 1 with the file present broadcasts delete; type
                                // 2 with the file present downloads again.
                                if (downloadType == 1 || downloadType == 2) {
                                    /*
                                     * 已存在的书, 已在下传中
                                     */
                                    if (OnlineBookManager
                                            .getInstance(AppContext.context)
                                            .isDownloading(
                                                    d)) {
                                        mWebView.mHandler
                                                .sendEmptyMessage(5);
                                        intent.setAction("com.torbedor.ireader.progress.stop");
                                    } else if (downloadType == 1
                                            && mWebView.mFile.exists()) {
                                        intent.setAction("com.torbedor.ireader.down.book.delete");
                                    } else {
                                        mWebView.mAbsJs = new DownloadAction(cmdParams,
                                                AppContext.context);
                                        mWebView.mAbsJs.execute();
                                    }
                                } else {
                                    mWebView.mAbsJs = new DownloadAction(cmdParams,
                                            AppContext.context);
                                    mWebView.mAbsJs.execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                intent.setAction("com.torbedor.ireader.progress.stop");
                            }

                            // Sent after every path through this branch; when DownloadAction ran,
                            // this fresh intent carries no action.
                            mWebView.getContext().sendBroadcast(intent);
                            // 注销
                        } else if (action.equals("logout")) {
                            mWebView.mAbsJs = new LoginAction(cmdParams,
                                    AppContext.context, action);
                            mWebView.mAbsJs.execute();
                            // loadUrl is posted because WebView methods must be called on the
                            // view's UI thread, not this worker thread.
                            mWebView.post(new Runnable() {
                                public void run() {
                                    mWebView.loadUrl(URL.URL_BASE_PHP + "/book/u/p/user.php?key=1U1");
                                }
                            });
                            mIntent.setAction("com.torbedor.ireader.progress.stop");
                            AppContext.context.sendBroadcast(mIntent);
                            // 登录\检查验证码\找回密码
                        } else if (action.equals("login")
                                || action.equals("checkCode")
                                || action.equals("findPassword")) {
                            mWebView.mAbsJs = new LoginAction(cmdParams,
                                    AppContext.context, action);
                            mWebView.mAbsJs.execute();
                            // 收藏
                        } else if (action.equals("collect")) {
                            mWebView.mAbsJs = new CollectAction(cmdParams,
                                    AppContext.context, null);
                            mWebView.mAbsJs.execute();
                            // 开启在线阅读
                        } else if (action.equals("onlineReader")) {
                            if (!NetworkConfig.isNetworkAvailable()) {

                                mIntent.putExtra(
                                        "Message",
                                        AppContext.context
                                                .getResources()
                                                .getString(
                                                        2131296838));
                                mIntent.setAction("com.torbedor.ireader.progress.stop");
                                AppContext.context.sendBroadcast(mIntent);
                                return;
                            }
                            try {

                                String d = cmdParams
                                        .getString("FileName");
                                // If the name is already downloading, message 5 is sent and the
                                // code falls through to stop. Otherwise OnlineReadAction runs and
                                // returns with no stop broadcast, without being stored in mAbsJs.
                                // A missing FileName also falls through to stop.
                                if (OnlineBookManager
                                        .getInstance(AppContext.context)
                                        .isDownloading(
                                                d)) {
                                    mWebView.mHandler
                                            .sendEmptyMessage(5);
                                } else {
                                    new OnlineReadAction(cmdParams,
                                            AppContext.context).execute();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mIntent.setAction("com.torbedor.ireader.progress.stop");
                            AppContext.context.sendBroadcast(mIntent);
                            // 充值
                        } else if (action.equals("recharge")) {
                            mWebView.mAbsJs = new RechargeAction(cmdParams,
                                    AppContext.context);
                            mWebView.mAbsJs.execute();
                            // 修改密码
                        } else if (action.equals("changePwd")) {
                            mWebView.mAbsJs = new UserInfoAction(cmdParams,
                                    AppContext.context);
                            mWebView.mAbsJs.execute();
                            // 修改用户信息
                        } else if (action.equals("modifyUserInfo")) {
                            mWebView.mAbsJs = new UserInfoAction(cmdParams,
                                    AppContext.context);
                            mWebView.mAbsJs.execute();
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            // Reached for parse failures before the thread starts: sends stop and shows a short
            // resource-string toast.
            e.printStackTrace();
            mIntent.setAction("com.torbedor.ireader.progress.stop");
            AppContext.context.sendBroadcast(mIntent);
            Toast.makeText(mWebView.getContext(),
                    2131297006, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * <p>
     * <b>获取文件名称</b>
     * </p>
     * 
     * @param strUrl
     *            下载地址
     * @return 地址哈希加扩展名
     */
    @android.webkit.JavascriptInterface public String getFileName(String strUrl) {
        if (strUrl == null) {
            return null;
        }
        int dot = strUrl.lastIndexOf(".");
        String ext = dot > strUrl.lastIndexOf("/") ? strUrl.substring(dot) : "";

        return UrlUtil.toHash(strUrl) + ext;
    }

    @android.webkit.JavascriptInterface public void do_top() {
        // Message code 7 is handled by the web view's handler.
        mWebView.mHandler.sendEmptyMessage(7);
    }

    private static boolean isInBooksDir(File file) {
        try {
            // Canonical paths resolve ".." segments and symbolic links before comparing, so the
            // check is on the real location.
            String base = new File(UserData.booksDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator stops a sibling such as "/books2/x" from matching base
            // "/books"; a path equal to the base itself fails the check.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * <p>
     * <b>向网页传递基础参数</b>
     * </p>
     */
    @android.webkit.JavascriptInterface public void init() {
        // Message code 6 asks the handler to pass the base parameters to the page.
        mWebView.mHandler.sendEmptyMessage(6);
    }

}
