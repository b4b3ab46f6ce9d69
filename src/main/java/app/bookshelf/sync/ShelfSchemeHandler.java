/*
 * Turns scheme requests into reading actions, with all state held in static fields.
 * openBookWithType works out a book type and calls openBook. openBook opens a local book directly,
 * sends types 26 and 27 to a plugin player fragment, or falls back to fetchAndRunCommand.
 * fetchAndRunCommand downloads command JSON and passes the first usable command to the JavaScript
 * bridge. While no user is logged in, that request is parked in the pending fields, and
 * resumePendingCommand replays it later. runRecommendCommand is a separate path that fetches one
 * command object from a fixed API and forwards it.
 */
package app.bookshelf.sync;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import analytics.StatsReporter;

import router.PluginRouter;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.proxy.NetProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import app.webdownload.ShelfReportHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reader.BookOpener;

public class ShelfSchemeHandler {

    /**
     * Only one request can be parked. A later logged-out call overwrites it, and a logged-in call
     * clears the command and its type.
     */
    public static String pendingCmd;
    public static int pendingType;
    public static boolean pendingFlag;
    /**
     * The type value that means no specific type. resumePendingCommand only replays types above
     * it, and openBookWithType swaps it for the stored book's type.
     */
    public static final int START_SHELF_DEFAULT = 0;
    public static final String TAG = "BookShelfProvider";

    public static void openClubPlayer(int albumId, int reqType) {
        try {
            String className = PluginRouter.getPluginPath("pluginwebdiff_bookstore")
                    + "/ClubPlayerFragment";
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", albumId);
            bundle.putInt("reqType", reqType);
            // Besides the album id and request type, the fragment receives the current time and a
            // fixed source tag.
            bundle.putLong("data_album_start_time", System.currentTimeMillis());
            bundle.putString("data_album_start_source", "scheme");
            // With no current activity, nothing is started. Any exception from the path lookup or
            // fragment start is logged and swallowed.
            Activity context = APP.getCurrActivity();
            if (context != null) {
                PluginRouter.startFragment(context, className, bundle);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    public static void fetchAndRunCommand(final String command, final int type, final boolean flag) {
        String username = Account.getInstance().getUserName();
        // An empty user name counts as logged out here.
        if (TextUtils.isEmpty(username)) {
            // 未登录时先保存命令，之后由 resumePendingCommand 继续执行
            pendingCmd = command;
            pendingType = type;
            pendingFlag = flag;
            return;
        }

        // Clearing the parked command means a replay through resumePendingCommand runs at most
        // once. pendingFlag keeps its old value.
        pendingCmd = null;
        pendingType = 0;
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int status, Object result) {
                switch (status) {
                    // Status 5 carries the response body. Status 0 reports a failure for this
                    // type, and other statuses are ignored.
                    case 5:
                        if (result != null) {
                            try {
                                String s = (String) result;
                                JSONObject json = new JSONObject(s);
                                String code = json.optString("code");
                                // Only a code of "0" is processed. Any other code ends without a
                                // report.
                                if ("0".equals(code)) {
                                    JSONArray array = json.getJSONArray("body");
                                    if (array != null) {
                                        // Each element must hold a cmd string that is itself JSON.
                                        // The loop returns at the first command that serializes to
                                        // a non-empty string, so later elements are not run.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject item = (JSONObject) array.get(i);
                                            String cmdString = item.getString("cmd");
                                            JSONObject cmdJson = new JSONObject(cmdString);

                                            // add flag
                                            cmdJson.put("startShelef", flag);
                                            // Along with the flag, the command gets the current
                                            // time and a scheme source tag before it is forwarded.
                                            cmdJson.put("startTimeRead", System.currentTimeMillis());
                                            cmdJson.put("readSource", "scheme");

                                            String cmd = cmdJson.toString();
                                            if (!TextUtils.isEmpty(cmd)) {
                                                // The tracker flag is set just before the command
                                                // goes to the JavaScript bridge.
                                                ActionTracker.schemeOpening = true;
                                                PluginRely.invokeJavascriptActionDoCommend(cmd);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed body, a missing cmd key or a non-object element all
                                // end here and are reported as a failure for this type.
                                ShelfReportHelper.report(type, false);
                            }
                        }
                        break;
                    case 0:
                        ShelfReportHelper.report(type, false);
                        break;
                }
            }
        });
        // The command itself is used as the URL, with parameters appended unsigned. The listener
        // above handles the reply.
        request.getUrlString(URL.appendURLParamNoSign(command));
    }

    public static void runRecommendCommand(final int shelfType, String baseCmd, final boolean flag) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object result, Object... t) {
                switch (id) {
                    // Statuses -1 and 0 both report a failure. Status 5 parses the body.
                    case -1:
                    case 0:
                        ShelfReportHelper.report(shelfType, false);
                        break;
                    case 5:
                        try {
                            JSONObject json = new JSONObject(String.valueOf(result));
                            // The integer code is turned into a string, so a code of 0 matches
                            // "0". A missing or non-integer code throws and is reported as a
                            // failure.
                            String code = json.getInt("code") + "";
                            if ("0".equals(code)) {
                                // add flag
                                JSONObject cmdJson = json.optJSONObject("body");
                                // A missing or non-object body is skipped without a report. Unlike
                                // fetchAndRunCommand, only the flag is added here, not a time or
                                // source.
                                if (cmdJson != null) {
                                    cmdJson.put("startShelef", flag);
                                    PluginRely.invokeJavascriptActionDoCommend(cmdJson.toString());
                                }
                            } else {
                                // A non-zero code is only logged. No failure report is sent.
                                LOG.D("ShelfRecommend", "进入阅读器服务器验证失败" + json);
                            }
                        } catch (JSONException e) {
                            LOG.E(TAG, e.getMessage(), e);
                            LOG.D("ShelfRecommend", "进入阅读器服务器验证失败catch" + e.getMessage());
                            ShelfReportHelper.report(shelfType, false);
                        }
                        break;
                }
            }
        };

        // baseCmd is appended as the dk value as given. Common parameters are then added, and the
        // request goes to the network only.
        String url = PluginRely.URL_BASE_PHP + "/webintf/api/cmd?dk=" + baseCmd;
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(NetProxy.CacheMode.NET_ONLY.getRequstType(), url, listener, null);
    }

    public static void resumePendingCommand() {
        // A replay needs both a non-empty command and a type above 0. A parked request with type 0
        // or less is never resumed here.
        if (!TextUtils.isEmpty(pendingCmd)
                && pendingType > START_SHELF_DEFAULT) {
            fetchAndRunCommand(pendingCmd, pendingType, pendingFlag);
        }
    }

    public static void openBook(int bookID, int bookType, String recommendCmd, boolean flag) {
        // 类型 26、27 交给 ClubPlayerFragment 打开
        if (26 == bookType || 27 == bookType) {
            // A network type of -1 shows an error toast and stops before anything opens.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
                return;
            }

            // A positive start time means a scheme launch is being timed. For example, a start of
            // 1000 ms and a current time of 1350 ms reports 350 ms.
            if (ActionTracker.startTime > 0) {
                long spendTime = System.currentTimeMillis() - ActionTracker.startTime;
                StatsReporter.reportDuration("scheme", "readBook", spendTime);
            }
            openClubPlayer(bookID, bookType);
        } else {
            // For other types, the book is looked up locally by id and type. A book that is found
            // opens directly, with no network check.
            BookItem bookItem = DBAdapter.getInstance().queryBookID(bookID, bookType);
            if (bookItem != null) {
                if (ActionTracker.startTime > 0) {
                    long spendTime = System.currentTimeMillis() - ActionTracker.startTime;
                    StatsReporter.reportDuration("scheme", "readBook", spendTime);
                }
                BookOpener.open(bookItem, flag);
            } else {
                // Only the remote fallback needs the network, so the check comes after the local
                // lookup fails.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }

                // The book type is also the command type, so it decides whether a logged-out
                // request can be resumed later.
                fetchAndRunCommand(recommendCmd, bookType, flag);
            }
        }


    }

    public static void openBookWithType(int bookID, int bookType, String recommendCmd, boolean flag) {
        // For type 0, the stored book's own type is used instead, so a local book of type 26 still
        // goes to the player. If no book is found, type 0 is passed on unchanged.
        if (bookType == START_SHELF_DEFAULT) {
            BookItem bookItem = DBAdapter.getInstance().queryBookID(bookID, bookType);
            if (bookItem != null) {
                openBook(bookID, bookItem.mType, recommendCmd, flag);
            } else {
                openBook(bookID, bookType, recommendCmd, flag);
            }
        } else {
            openBook(bookID, bookType, recommendCmd, flag);
        }
    }
}
