/*
 * Works out how the app was launched from the launching Intent and reports one init_app analytics
 * event for it. registerLifecycle installs StartActivityCallbacks, which calls reportInitApp when
 * an activity starts while none were started. reportInitApp gets a start-type code from
 * getStartType, turns it into a JSON payload with buildInitAppEvent, then reports and flushes it
 * through StatsReporter. Companion has no fields; the one stored value it writes is a timestamp
 * that buildInitAppEvent consumes once when fixTime is set.
 */
package app.beldavik;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import analytics.StatsReporter;

import util.StringUtil;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用启动上报：init_app 事件上报
 */
public final class AppStartReporter {

    /**
     * Start-type codes that getStartType returns and buildInitAppEvent switches on. getStartType
     * returns -1 when none applies, and that falls to the default branch, which reports "other"
     * for both source fields.
     */
    public static final int START_PUSH = 1;
    public static final int START_DEEPLINK = 2;
    public static final int START_SHORTCUT = 3;
    public static final int START_LOCAL_FILE = 4;
    public static final int START_DESKTOP = 5;
    public static final int START_RED_DOT = 6;
    /**
     * Boolean extra that marks a shortcut launch. It is checked only after the launcher test, so a
     * launcher intent that carries it still counts as desktop or red dot.
     */
    @NotNull
    public static final String EXTRA_IS_SHORTCUT = "isShortcut";
    /**
     * Shared instance through which other classes call the reporting methods.
     */
    @NotNull
    public static final Companion Companion = new Companion();


    public static final class Companion {

        public Companion() {
            //no op
        }

        private int getStartType(Intent intent) {
            // 从桌面启动和从红点图标启动都匹配，需执行红点判断
            if (isLauncherIntent(intent)) {
                return intent.getBooleanExtra("isRedot", false) ? START_RED_DOT : START_DESKTOP;
            } else if (intent.getBooleanExtra(EXTRA_IS_SHORTCUT, false)) {
                return START_SHORTCUT;
            } else if (intent.getBooleanExtra("fromPush", false)) {
                return START_PUSH;
            } else {
                Uri uri = intent.getData();
                if (uri == null) {
                    return START_DESKTOP; // 默认为桌面，不一定对
                }
                // This test must come before the deeplink test because both accept the same
                // scheme. Only a query that contains "shortcut", in any case, tells them apart;
                // for example, "from=Shortcut" gives START_SHORTCUT.
                if (!StringUtil.isEmpty(uri.getScheme()) && uri.getScheme().toLowerCase(Locale.getDefault()).equals("ireader") && uri.getQuery() != null && uri.getQuery().toLowerCase(Locale.getDefault()).contains("shortcut")) {
                    return START_SHORTCUT;
                } else if (!StringUtil.isEmpty(uri.getScheme()) && uri.getScheme().toLowerCase(Locale.getDefault()).equals("ireader")) {
                    return START_DEEPLINK;
                }
                if (!StringUtil.isEmpty(uri.getScheme()) && uri.getScheme().toLowerCase(Locale.getDefault()).equals("content")) {
                    return START_LOCAL_FILE;
                }
            }
            return -1;
        }

        /**
         * getCategories() returns null for an intent with no categories, so that is checked before
         * contains().
         */
        private boolean isLauncherIntent(Intent intent) {
            // Intent.ACTION_MAIN对应的是主入口，Intent.CATEGORY_LAUNCHER对应的是加入程序列表
            return !StringUtil.isNullOrEmpty(intent.getAction())
                    && Objects.equals(intent.getAction(), Intent.ACTION_MAIN)
                    && intent.getCategories() != null
                    && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER);
        }

        /**
         * startType is not validated, so unknown codes reach the default branch. Any
         * JSONException, including one from malformed push data, aborts the whole event and leaves
         * through sneakyThrow unchanged, without a throws clause.
         */
        @NotNull
        public JSONObject buildInitAppEvent(int startType, @NotNull Intent intent, boolean fixTime) {
            try {
                JSONObject par = new JSONObject();

                if (APP.isAppColdStart()) {
                    par.put("start_type", "cold");
                } else {
                    par.put("start_type", "hot");
                }
                par.put("pointId", "1580");
                par.put("from_page", "none");
                par.put("from_page_type", "none");
                par.put("from_page_key", "none");
                par.put("page", "none");
                par.put("page_type", "none");
                par.put("page_key", "none");
                String startSource;
                String startSourceDesc;
                // The default -1 means no timestamp was stored and 0 means it was already used, so
                // both are skipped. Any other value goes under fixedTime_78501 and is then reset
                // to 0, so only one event carries it.
                if (fixTime) {
                    LOG.D("fix_init_app_time", "buildInitAppEventParam -> fixTime");
                    long t = SPHelper.getInstance().getLong("fix_init_app_timestamp", -1);
                    LOG.D("fix_init_app_time", "buildInitAppEventParam -> fixTime -> t=" + t);
                    if (t != 0 && t != -1) {
                        LOG.D("fix_init_app_time", "buildInitAppEventParam -> fixTime -> put & clear");
                        par.put("fixedTime_78501", t);
                        SPHelper.getInstance().setLong("fix_init_app_timestamp", 0);
                    }
                }
                switch (startType) {
                    case START_PUSH:
                        par.put("start_source_position", "通知栏");
                        Intent fromPushIntent = intent;
                        String data = fromPushIntent.getStringExtra("data");
                        if (!StringUtil.isEmpty(data)) {
                            JSONObject jsonData = new JSONObject(Uri.decode(data));
                            if (jsonData.opt("url") != null && jsonData.opt("url") instanceof String) {
                                String url = jsonData.optString("url");
                                if (!StringUtil.isEmpty(url)) {
                                    Uri mUri = Uri.parse(url);
                                    startSourceDesc = mUri != null && mUri.getQueryParameter("startFrom") != null ? mUri.getQueryParameter("startFrom") : url;
                                } else {
                                    startSourceDesc = "other";
                                }
                            } else {
                                startSourceDesc = "other";
                            }
                        } else if (fromPushIntent.getData() != null && !StringUtil.isEmpty(String.valueOf(fromPushIntent.getData()))) {
                            startSourceDesc = String.valueOf(fromPushIntent.getData());
                        } else {
                            startSourceDesc = "other";
                        }
                        startSource = "push";
                        break;
                    case START_SHORTCUT:
                        startSource = "short_cut";
                        startSourceDesc = "other";
                        break;
                    case START_DEEPLINK:
                        Uri uri = intent.getData();
                        if (uri != null) {
                            String sourceFrom = uri.toString();
                            Uri uri2 = Uri.parse(sourceFrom);
                            if (uri2 != null && !TextUtils.isEmpty(uri2.getQueryParameter("start_from"))) {
                                sourceFrom = String.valueOf(uri.getQueryParameter("start_from"));
                            }
                            startSourceDesc = sourceFrom;
                        } else {
                            startSourceDesc = "other";
                        }
                        startSource = "deeplink";
                        break;
                    case START_LOCAL_FILE:
                        startSource = "local_file";
                        startSourceDesc = "other";
                        break;
                    case START_DESKTOP:
                        par.put("start_source_position", "桌面图标");
                        startSourceDesc = "other";
                        startSource = "桌面图标";
                        break;
                    case START_RED_DOT:
                        par.put("start_source_position", "桌面图标");
                        startSource = "红点";
                        startSourceDesc = "other";
                        break;
                    // Covers -1 and any other unlisted code.
                    default:
                        startSourceDesc = "other";
                        startSource = startSourceDesc;
                        break;
                }
                par.put("start_source", startSource);
                par.put("source_desc", startSourceDesc);
                return par;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * StartActivityCallbacks calls this with fixTime false. The start type is worked out
         * before the account check, and the event goes out under the name init_app after setUser
         * receives getUserName().
         */
        public void reportInitApp(@NotNull Intent intent, boolean fixTime) {
            int startType = getStartType(intent);
            // 用户名为空且 getUserNameLazy() 也为空时，放弃上报
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                if (TextUtils.isEmpty(Account.getInstance().getUserNameLazy())) {
                    return;
                }
            }
            StatsReporter.setUser(Account.getInstance().getUserName());
            StatsReporter.report("init_app", buildInitAppEvent(startType, intent, fixTime));
            StatsReporter.flush();
        }

        /**
         * Each call registers a new StartActivityCallbacks with its own counter. Calling this
         * twice would report init_app twice on every return to the foreground.
         */
        public void registerLifecycle(@NotNull IreaderApplication application) {
            application.registerActivityLifecycleCallbacks(new StartActivityCallbacks());
        }

        // 不声明受检异常，原样抛出
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original Throwable is thrown as it is.
            // The method never actually returns its RuntimeException.
            throw (T) thrown;
        }
    }

}
