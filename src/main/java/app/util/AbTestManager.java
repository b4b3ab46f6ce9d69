/*
 * Asks a server endpoint which AB test group the current user belongs to and keeps or passes on
 * the answer. Each request method signs a map of user name, resource id and timestamp and posts
 * it. It then reads the asynchronous JSON reply along the path code, body, result, resource id,
 * params, id. The reply reaches an AbTestCallback, becomes a mapped string saved through
 * PluginRely, or becomes an int saved in SPHelperTemp. The bubble experiment keeps two values per
 * user, a group and a consume flag: a save of group 1 sets the flag, needsBubbleAbTestInvoke reads
 * it, and markBubbleAbTestConsumed clears it.
 */
package app.util;

import android.text.TextUtils;

import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server which AB test group this user falls in. Results are kept in SPHelperTemp or
 * SPHelper, or passed back through AbTestCallback.
 */
public class AbTestManager {

    public static final String NEW_USER_BOOK_DETAIL_ID = "f_CB583F8B45604F3C99BD8CA73D489DEB";//新用户详情页
    /**
     * These three names are the ids the server is expected to return for the book detail
     * experiment. requestNewUserBookDetailAbTest looks them up as keys and saves "0", "1" or "2"
     * in their place.
     */
    public static final String OLD_PAGE = "old_page";
    public static final String NEW_PAGE_OLD_BUTTON = "new_page_old_button";
    public static final String NEW_PAGE_NEW_BUTTON = "new_page_new_button";

    /**
     * Passed as the resource id by fetchMainTabBubbleAbTest, whose caller gets the raw id through
     * its own callback.
     */
    public static final String MAIN_TAB_BUBBLE_RESOURCE_ID = "f_8475F500DD7F44D88B82D5F153AA298B";//首页气泡AB测试实验：是否展示
    /**
     * Sent as the resource id by fetchBubbleTextAbTestId and also used as the SPHelper key for the
     * returned text id.
     */
    public static final String BUBBLE_TEXT_RESOURCE_ID = "f_BFF0F7E3909B422597094796840A967A";//首页气泡AB测试实验: 文案id
    public static final String NOTIFICATION_SHOW_EVENT = "notification_show";
    public static final String NOTIFICATION_NOT_SHOW_EVENT = "notification_not_show";

    public static final String SIGN_RESOURCE_ID = "f_A742EC39C91748BD9FDCCE65B11CB634";//签到AB测试
    /**
     * Tags every debug line written by requestSignAbTest.
     */
    public static final String SIGN_LOG_TAG = "sign_debug";

    /**
     * Holds the same value as SIGN_RESOURCE_ID, so both names request and store under the same
     * key.
     */
    public static final String SIGN_RESOURCE_ID_2 = "f_A742EC39C91748BD9FDCCE65B11CB634";

    /**
     * Never sent to the server. It is a prefix joined with the current user name to form the
     * SPHelperTemp key of the bubble group, so the user "abc" reads and writes the key ending in
     * "abc".
     */
    public static final String BUBBLE_ABTEST_GROUP_KEY = "f_9DFBD1C1824C445EABBC4C6424090861";//首页气泡实验，实验组和对照组区域
    public static final String AB_TEST_RESOURCE_ID_3 = "f_B56CE7470A7C4AE1860EAD0472D63146";
    public static final String BUBBLE_LOG_TAG = "bubble_debug";
    /**
     * Prefix of the per-user consume flag key, built the same way as the bubble group key.
     */
    public static final String NEED_CONSUME_BUBBLE_ABTEST_KEY = "needConsumeBubbleABTest";

    /**
     * Ends in "?" so the encoded parameters can be appended directly.
     */
    public static final String AB_TEST_CHECK_URL = PluginRely.URL_BASE_PHP + "/zyboot/ab/check?";

    /**
     * -1 is the unassigned sentinel. It is also written when the server response lacks this
     * experiment or its params, so the next request retries.
     */
    public static boolean isBubbleAbTestUnassigned(){
        return getBubbleAbTestGroup() == -1;
    }

    /**
     * Keys are server ids and values are what gets saved. A reply id of "new_page_old_button"
     * saves "1" under the key below; any other id saves nothing.
     */
    public static void requestNewUserBookDetailAbTest() {
        Map<String, String> map = new HashMap<>();
        map.put(OLD_PAGE, "0");
        map.put(NEW_PAGE_OLD_BUTTON, "1");
        map.put(NEW_PAGE_NEW_BUTTON, "2");
        requestAbTestAndStore(NEW_USER_BOOK_DETAIL_ID, map, "status_show_new_user_book_detail");
    }


    /**
     * The key is built from the account user name at call time, so after an account switch the
     * method reads the other user's group, or -1 if that user was never assigned.
     */
    public static int getBubbleAbTestGroup(){
        return SPHelperTemp.getInstance().getInt(AbTestManager.BUBBLE_ABTEST_GROUP_KEY + Account.getInstance().getUserName(), -1);
    }


    /**
     * Fire and forget: nothing tells the caller when or whether the value was saved, and a null or
     * empty result keeps the previous SPHelper value.
     */
    public static void fetchBubbleTextAbTestId(){
        requestAbTest(BUBBLE_TEXT_RESOURCE_ID, new AbTestCallback() {
            @Override
            public void onResult(String result) {
                // Stored under the resource id with no user-name suffix, so every account on the
                // device shares this value.
                if (!TextUtils.isEmpty(result)) {
                    SPHelper.getInstance().setString(BUBBLE_TEXT_RESOURCE_ID, result);
                }
            }
        });
    }


    /**
     * Adds nothing to requestAbTest, so the same early returns apply and the callback may never
     * run.
     */
    public static void fetchMainTabBubbleAbTest(AbTestCallback callback){
        requestAbTest(MAIN_TAB_BUBBLE_RESOURCE_ID, callback);
    }


    /**
     * Writes false for the current user only. Another account's flag keeps its own value.
     */
    public static void markBubbleAbTestConsumed(){
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "markAsInvokedBubbleABTest");
        SPHelperTemp.getInstance().setBoolean(AbTestManager.NEED_CONSUME_BUBBLE_ABTEST_KEY + Account.getInstance().getUserName(), false);
    }

    /**
     * Defaults to false. It becomes true only when group 1 is saved and false again after
     * markBubbleAbTestConsumed.
     */
    public static boolean needsBubbleAbTestInvoke(){
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "needsInvokeBubbleABTest");
        return SPHelperTemp.getInstance().getBoolean(AbTestManager.NEED_CONSUME_BUBBLE_ABTEST_KEY + Account.getInstance().getUserName(), false);
    }



    /**
     * Sends one request for one resource id and reports the params id string through the callback.
     * The listener is built first so it can close over resourceId and callback; the resourceId is
     * needed again to find the experiment's entry in the reply.
     */
    public static void requestAbTest(final String resourceId, final AbTestCallback callback) {

        // When there is no network or the resource id is empty, the method returns early and the
        // callback is never called.
        if (PluginRely.getNetTypeImmediately() == -1) {

            return;
        }
        if (TextUtils.isEmpty(resourceId))
            return;

        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object objResult, Object... objects) {
                // Only type 0 and a type 5 String result reach the callback. Any other type, or a
                // type 5 result that is not a String, ends without a call.
                switch (type) {
                    // Type 0 is reported to the callback as null.
                    case 0: {
                        if (callback != null)
                            callback.onResult(null);
                    }
                    break;
                    case 5:
                        if (objResult instanceof String) {
                            try {
                                LOG.D("ABTestUtil", "ABTest data:" + objResult.toString());
                                JSONObject jsonObject = new JSONObject(objResult.toString());
                                // getInt throws when code is absent or not numeric. The catch
                                // below then reports null to the callback.
                                int code = jsonObject.getInt("code");
                                JSONObject body = jsonObject.optJSONObject("body");
                                String id = null;
                                if (code == 0 && body != null) {
                                    JSONObject result = body.optJSONObject("result");
                                    if (result != null) {
                                        JSONObject shareResult = result.optJSONObject(resourceId);
                                        if (shareResult != null) {
                                            JSONObject params = shareResult.optJSONObject("params");
                                            if (params != null) {
                                                // optString gives "" when params exist without an
                                                // id. The callback gets null when the code is
                                                // non-zero or any level of the response is missing.
                                                id = params.optString("id");
                                            }
                                        }
                                    }
                                }
                                LOG.D("ABTestUtil", "ABTest id:" + resourceId + " result:" + id);
                                if (callback != null)
                                    callback.onResult(id);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null)
                                    callback.onResult(null);
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // All three request methods that follow build this same three-entry map. The timestamp is
        // in milliseconds, so two requests made in the same millisecond carry identical
        // parameters.
        final Map<String, String> reqMap = new HashMap<>();
        reqMap.put("usr", PluginRely.getUserName());
        reqMap.put("resourceIds", resourceId);
        reqMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Signing runs after all other parameters are added so they are covered. The same map is
        // encoded into both the URL and the POST body.
        PluginRely.addSignParam(reqMap);
        String url = AB_TEST_CHECK_URL;
        StringBuilder builder = new StringBuilder(url).append(Util.getUrledParamStr(reqMap,
                ""));
        try {
            // If posting throws, the exception is only printed and the callback is not called, the
            // same as the early returns.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(builder.toString())
                    , httpListener, null, Util.getUrledParamStr(reqMap, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the reply id through groupMap and saves the mapped value with PluginRely.setSPString
     * under spKey. No callback exists, so an empty spKey or resourceId, a null groupMap or a read
     * network type of -1 all return silently without a request.
     */
    public static void requestAbTestAndStore(final String resourceId, final Map<String, String> groupMap, final String spKey) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            return;
        }
        if (TextUtils.isEmpty(spKey))
            return;
        if (TextUtils.isEmpty(resourceId))
            return;
        if (groupMap == null)
            return;

        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object objResult, Object... objects) {
                // Only a type 5 String reply is read. Every other event type is ignored, so a
                // failed request leaves the stored value as it was.
                switch (type) {
                    case 5:
                        if (objResult instanceof String) {
                            try {
                                JSONObject jsonObject = new JSONObject(objResult.toString());
                                int code = jsonObject.getInt("code");
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (code == 0 && body != null) {
                                    JSONObject result = body.optJSONObject("result");
                                    if (result != null) {
                                        JSONObject shareResult = result.optJSONObject(resourceId);
                                        if (shareResult != null) {
                                            JSONObject params = shareResult.optJSONObject("params");
                                            if (params != null) {
                                                // optString returns "" when params has no id. That
                                                // finds nothing in groupMap unless the map has an
                                                // empty-string key, so nothing is saved.
                                                String abTestId = params.optString("id");
                                                // Only ids listed in groupMap are stored. An
                                                // unmapped id, a failed request or a parse error
                                                // leaves the previous stored value unchanged.
                                                String value = groupMap.get(abTestId);
                                                if (!TextUtils.isEmpty(value)) {
                                                    PluginRely.setSPString(spKey, value);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };

        final Map<String, String> reqMap = new HashMap<>();
        reqMap.put("usr", PluginRely.getUserName());
        reqMap.put("resourceIds", resourceId);
        reqMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        PluginRely.addSignParam(reqMap);
        String url = AB_TEST_CHECK_URL;
        StringBuilder builder = new StringBuilder(url).append(Util.getUrledParamStr(reqMap,
                ""));
        try {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(builder.toString())
                    , httpListener, null, Util.getUrledParamStr(reqMap, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the bubble group only while the current user's stored group is -1, and hands every
     * parsed reply to saveBubbleAbTestGroup. The check and the save use the account user name,
     * while the request sends PluginRely.getUserName().
     */
    public static void requestBubbleAbTest(final String resourceId) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            LOG.D(AbTestManager.BUBBLE_LOG_TAG, "请求AB测试：没有可用网络");
            return;
        }

        // Any stored value other than -1, including 0, stops further requests for this user.
        if (!isBubbleAbTestUnassigned()) {
            // The group is read a second time only to build this log message; 1 is logged one way
            // and any other assigned value the other way.
            LOG.D(AbTestManager.BUBBLE_LOG_TAG, "请求AB测试：已经命中" + (AbTestManager.getBubbleAbTestGroup() == 1 ? "试验组" : "对照组") + "，不再请求");
            return;
        }

        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object objResult, Object... objects) {
                switch (type) {
                    case 5:
                        if (objResult instanceof String) {
                            try {
                                LOG.D(AbTestManager.BUBBLE_LOG_TAG, "请求AB测试：响应结果" + objResult.toString());
                                JSONObject jsonObject = new JSONObject(objResult.toString());
                                int code = jsonObject.getInt("code");
                                JSONObject body = jsonObject.optJSONObject("body");
                                // A non-zero code or a missing result saves nothing, so the group
                                // stays as it was.
                                if (code == 0 && body != null) {
                                    JSONObject result = body.optJSONObject("result");
                                    if (result != null) {
                                        JSONObject shareResult = result.optJSONObject(resourceId);
                                        if (shareResult != null) {
                                            JSONObject params = shareResult.optJSONObject("params");
                                            if (params != null) {
                                                // optInt gives 0 when the id is missing or not
                                                // numeric, and 0 is then stored as an assigned
                                                // group.
                                                int id = params.optInt("id");
                                                Diagnosis.eventLog("实验:" + resourceId + ", 状态:" + id, 4);
                                                // Saving 1 here also raises the consume flag through
                                                // saveBubbleAbTestGroup.
                                                AbTestManager.saveBubbleAbTestGroup(id);
                                            } else {
                                                // A missing params object, or a missing entry for
                                                // this resource id below, writes -1 explicitly. A
                                                // missing result object writes nothing. Both leave
                                                // the user unassigned, so the next call requests
                                                // again.
                                                AbTestManager.saveBubbleAbTestGroup(-1);
                                            }
                                        } else {
                                            AbTestManager.saveBubbleAbTestGroup(-1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Parse failures are only logged, so the stored group and the flag
                                // stay unchanged.
                                LOG.e(e);
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };

        final Map<String, String> reqMap = new HashMap<>();
        reqMap.put("usr", PluginRely.getUserName());
        reqMap.put("resourceIds", resourceId);
        reqMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        PluginRely.addSignParam(reqMap);
        String url = AbTestManager.AB_TEST_CHECK_URL;
        StringBuilder builder = new StringBuilder(url).append(Util.getUrledParamStr(reqMap, ""));
        String formatUrl = PluginRely.appendURLParam(builder.toString());
        // The debug line holds the full URL and the body parameters, including those added by
        // addSignParam.
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "请求AB测试：" + formatUrl + "&" + Util.getUrledParamStr(reqMap, null));
        try {
            PluginRely.postUrlString(false, formatUrl
                    , httpListener, null, Util.getUrledParamStr(reqMap, null));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Same request and reply path as requestBubbleAbTest, but the resource id is both the
     * experiment sent and the SPHelperTemp key. Nothing here raises a flag or calls back. Callers
     * see the group only by reading that key.
     */
    public static void requestSignAbTest(final String resourceId) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            LOG.D(AbTestManager.SIGN_LOG_TAG, "请求AB测试：没有可用网络");
            return;
        }

        // Stored under the resource id itself, with no user suffix, unlike the bubble group. -1
        // means not yet assigned.
        int savedState = SPHelperTemp.getInstance().getInt(resourceId, -1);
        // Any saved value other than -1 stops the request, whichever group it is.
        if (savedState != -1) {
            LOG.D(AbTestManager.SIGN_LOG_TAG, "请求AB测试：命中" + (savedState == 1 ? "试验组" : "对照组") + ", 固不再请求网络");
            return;
        }

        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object objResult, Object... objects) {
                switch (type) {
                    case 5:
                        if (objResult instanceof String) {
                            try {
                                LOG.D(AbTestManager.SIGN_LOG_TAG, "请求AB测试：响应结果" + objResult.toString());
                                JSONObject jsonObject = new JSONObject(objResult.toString());
                                int code = jsonObject.getInt("code");
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (code == 0 && body != null) {
                                    JSONObject result = body.optJSONObject("result");
                                    if (result != null) {
                                        JSONObject shareResult = result.optJSONObject(resourceId);
                                        if (shareResult != null) {
                                            JSONObject params = shareResult.optJSONObject("params");
                                            // A missing experiment entry or params writes nothing,
                                            // so the next call requests again.
                                            if (params != null) {
                                                // optInt returns 0 when id is missing or not
                                                // numeric. 0 is then stored and, being different
                                                // from -1, stops every later request for this
                                                // resource id.
                                                int id = params.optInt("id");
                                                Diagnosis.eventLog("实验:" + resourceId + ", 状态:" + id, 4);
                                                SPHelperTemp.getInstance().setInt(resourceId, id);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        final Map<String, String> reqMap = new HashMap<>();
        reqMap.put("usr", PluginRely.getUserName());
        reqMap.put("resourceIds", resourceId);
        reqMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        PluginRely.addSignParam(reqMap);
        String url = AbTestManager.AB_TEST_CHECK_URL;
        StringBuilder builder = new StringBuilder(url).append(Util.getUrledParamStr(reqMap, ""));
        String formatUrl = PluginRely.appendURLParam(builder.toString());
        LOG.D(AbTestManager.SIGN_LOG_TAG, "请求AB测试：" + formatUrl + "&" + Util.getUrledParamStr(reqMap, null));
        try {
            PluginRely.postUrlString(false, formatUrl
                    , httpListener, null, Util.getUrledParamStr(reqMap, null));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The key uses the user name read when this runs. Called from a reply listener, that is the
     * account active when the reply arrives, not necessarily the one that sent the request.
     */
    public static void saveBubbleAbTestGroup(int type){
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "saveBubbleAbTest：" + type);
        // The group is written before the flag, so a read of needsBubbleAbTestInvoke that sees
        // true also finds group 1 already stored.
        SPHelperTemp.getInstance().setInt(AbTestManager.BUBBLE_ABTEST_GROUP_KEY + Account.getInstance().getUserName(), type);
        // Only group 1 raises the consume flag. Other values leave the flag as it is.
        if (type == 1) {
            setNeedInvokeBubbleAbTest();
        }
    }

    /**
     * Also public, so a caller can raise the flag without saving a group. needsBubbleAbTestInvoke
     * then returns true until markBubbleAbTestConsumed runs.
     */
    public static void setNeedInvokeBubbleAbTest(){
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "setNeedInvokeBubbleABTest");
        SPHelperTemp.getInstance().setBoolean(AbTestManager.NEED_CONSUME_BUBBLE_ABTEST_KEY + Account.getInstance().getUserName(), true);
    }


    /**
     * resultId may be null when the request fails or the response lacks an id.
     */
    public interface AbTestCallback {
        /**
         * Called once per finished request in requestAbTest and not at all on the early-return
         * paths. An empty string is possible when params lack an id.
         */
        void onResult(String resultId);
    }
}
