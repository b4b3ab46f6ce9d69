/*
 * Shows one of three privacy toggles (recommendations, ads or clipboard reading), chosen by an int
 * extra, with a fixed description and a switch whose state is kept in SPHelperTemp under a
 * per-type boolean key. A tap on the switch row turns the setting on directly when the stored
 * value is false. When it is true, the tap opens a confirmation dialog whose right button runs
 * disablePersonalization. Clipboard changes are also reported to StatsReporter. Recommendation
 * changes are sent to a remote setting endpoint, whose success callback re-applies the state, and
 * they also swap the bookstore channel code and send a local broadcast; ad changes stay local.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.StatsReporter;

import com.apm.applog.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.HashMap;
import java.util.Map;

import account.login.AccountRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import router.PluginRouter;
import callback.ResponseCallback;

/**
 * 个性化推荐、个性化广告及剪切板权限设置页
 */
public class ActivityPersonalization extends ActivityBase {
    /**
     * Extra key read in onCreate; its int value picks TYPE_RECOMMEND, TYPE_AD or TYPE_CLIPBOARD,
     * and every type branch in this class treats any other value, for example 7, as TYPE_RECOMMEND
     * because it lands in the final else.
     */
    public static final String PERSONAL_TYPE_KEY = "KEY_PERSONAL_TYPE";
    /**
     * Preference keys, one per type; each is read with default false, so a switch that was never
     * set shows off and the first tap turns it on.
     */
    public static final String PERSONAL_AD_KEY = "PERSONAL_AD";
    public static final String PERSONAL_REC_KEY = "PERSONAL_REC";
    public static final String PERSONAL_CLIPBOARD_KEY = "PERSONAL_CLIPBOARD";
    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_AD = 1;
    public static final int TYPE_CLIPBOARD = 2;

    /**
     * Shared base for both remote calls; it already ends with "?" so callers append the
     * URL-encoded query string directly.
     */
    public static final String RECOMMEND_SETTING_URL = PluginRely.URL_BASE_PHP + "/zybk/api/recommend/setting?";
    public TextView titleText;
    public TextView descText;
    public RelativeLayout switchLayout;
    public TextView switchLabel;
    public SwitchCompat switchView;
    public TextView openPrivacyText;
    /**
     * Stays TYPE_RECOMMEND when the intent has no extras or no PERSONAL_TYPE_KEY entry.
     */
    public int personalType = TYPE_RECOMMEND;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.vellelor.iReaderFree.R.layout.personalization_layout);
        // 设置类型
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent was started without extras, hence the guard
        // before reading the type.
        if (extras != null) {
            personalType = extras.getInt(PERSONAL_TYPE_KEY, TYPE_RECOMMEND);
        }
        titleText = (TextView) findViewById(com.vellelor.iReaderFree.R.id.personalization_title);
        descText = (TextView) findViewById(com.vellelor.iReaderFree.R.id.personalization_desc);
        switchLayout = (RelativeLayout) findViewById(com.vellelor.iReaderFree.R.id.personalization_switch_layout);
        switchLabel = (TextView) findViewById(com.vellelor.iReaderFree.R.id.personalization_text);
        switchView = (SwitchCompat) findViewById(com.vellelor.iReaderFree.R.id.personalization_switch);
        openPrivacyText = (TextView) findViewById(com.vellelor.iReaderFree.R.id.open_privacy_text);
        // The views must be looked up before bindSettingView, which writes into the title,
        // description, label and switch.
        bindSettingView();
        // Only the row gets a listener; enablePersonalization decides between turning on and
        // asking to turn off from the stored preference, not from the switch's displayed state.
        switchLayout.setOnClickListener(v -> enablePersonalization());
        openPrivacyText.setOnClickListener(v -> openPrivacyPage());
    }

    /**
     * Fills title, description, label and switch for personalType; the switch mirrors the local
     * preference only, and no remote query is made here.
     */
    private void bindSettingView() {
        if (personalType == TYPE_CLIPBOARD) {
            titleText.setText("剪切板权限说明");
            descText.setText("\u5f53\u60a8\u4f7f\u7528\u9080\u8bf7\u597d\u53cb\u5e76\u590d\u5236\u9080\u8bf7\u7801\u3001\u70b9\u51fb\u201c\u641c\u7d22\u680f\u201d\u201c\u4e66\u67b6-\u798f\u5229\u201d\u3001\u4f7f\u7528\u201c\u5e2e\u52a9\u4e0e\u53cd\u9988\u201d\u201c\u7b2c\u4e09\u65b9\u6d3b\u52a8\u201d\u65f6\uff0c\u4e3a\u5224\u65ad\u60a8\u662f\u5426\u53c2\u4e0e\u6211\u4eec\u4e0e\u7b2c\u4e09\u65b9\u5f00\u5c55\u7684\u7279\u5b9a\u6d3b\u52a8\u6216\u5b9e\u73b0\u590d\u5236\u7c98\u8d34\u529f\u80fd\uff0c\u6211\u4eec\u9700\u8981\u8bfb\u53d6\u60a8\u7684\u526a\u5207\u677f\u4fe1\u606f\uff0c\u7528\u4e8e\u9a8c\u8bc1\u662f\u5426\u6709\u76f8\u5173\u53e3\u4ee4\u4fe1\u606f\u3002\n\u5f00\u542f\u72b6\u6001\u4e0b\uff0c\u526a\u5207\u677f\u4fe1\u606f\u4ec5\u4f1a\u5728\u60a8\u7684\u8bbe\u5907\u4e0a\u672c\u5730\u5904\u7406\uff0c\u6211\u4eec\u4e0d\u4f1a\u4e0a\u4f20\u548c\u5b58\u50a8\u60a8\u7684\u526a\u5207\u677f\u4fe1\u606f\u7528\u4e8e\u5176\u4ed6\u4efb\u4f55\u7528\u9014\u3002\u5173\u95ed\u540e\uff0c\u6211\u4eec\u5c06\u4e0d\u518d\u8bfb\u53d6\u526a\u5207\u677f\u4fe1\u606f\uff0c\u4f46\u5728\u5206\u4eab\u3001\u6d3b\u52a8\u8054\u52a8\u7b49\u573a\u666f\u4e0b\uff0c\u4f7f\u7528\u4f53\u9a8c\u53ef\u80fd\u53d7\u5230\u5f71\u54cd\u3002");
            switchLabel.setText("剪切板权限");
            boolean openPer = SPHelperTemp.getInstance().getBoolean(PERSONAL_CLIPBOARD_KEY, false);
            switchView.setChecked(openPer);
        } else if (personalType == TYPE_AD) {
            titleText.setText("个性化广告说明");
            descText.setText("\u6211\u4eec\u5e73\u53f0\u4e0a\u7684\u5e7f\u544a\u4e3b\u4f1a\u9009\u62e9\u6295\u653e\u4e2a\u6027\u5316\u5e7f\u544a\uff0c\u4ee5\u63d0\u4f9b\u5bf9\u60a8\u66f4\u6709\u4ef7\u503c\u3001\u66f4\u5951\u5408\u60a8\u9700\u6c42\u7684\u5e7f\u544a\u4fe1\u606f\u3002\u6b64\u7b49\u7a0b\u5e8f\u5316\u5e7f\u544a\u662f\u5e7f\u544a\u4e3b\u6839\u636e\u60a8\u5728\u5176\u5e94\u7528\u4e2d\u7684\u7528\u6237\u504f\u597d\uff0c\u5728\u60a8\u5f53\u524d\u4f7f\u7528\u7684\u5e94\u7528\u4e0a\u8fdb\u884c\u7684\u5e7f\u544a\u5c55\u793a\uff0c\u5728\u5e7f\u544a\u5c55\u793a\u8fc7\u7a0b\u4e2d\uff0c\u6211\u4eec\u4ec5\u63d0\u4f9b\u4e86\u7a0b\u5e8f\u5316\u5e7f\u544a\u5bf9\u63a5\u6280\u672f\uff0c\u4e0d\u4f1a\u83b7\u53d6\u60a8\u5728\u5e7f\u544a\u4e3b\u7f51\u7ad9\u6216\u5e94\u7528\u7684\u884c\u4e3a\u6216\u4e2a\u4eba\u6570\u636e\uff0c\u6211\u4eec\u52aa\u529b\u8fd0\u7528\u5148\u8fdb\u6280\u672f\u59a5\u5584\u4fdd\u62a4\u60a8\u7684\u9690\u79c1\u3002\u5982\u60a8\u4e0d\u5e0c\u671b\u4f7f\u7528\u4e2a\u6027\u5316\u5e7f\u544a\u670d\u52a1\uff0c\u53ef\u5728\u672c\u754c\u9762\u4e0b\u65b9\u201c\u4e2a\u6027\u5316\u5e7f\u544a\"\u6309\u94ae\u8fdb\u884c\u5173\u95ed\u64cd\u4f5c\uff0c\u5173\u95ed\u540e\uff0c\u60a8\u770b\u5230\u7684\u5e7f\u544a\u6570\u91cf\u5e76\u4e0d\u4f1a\u51cf\u5c11\uff0c\u4f46\u60a8\u770b\u5230\u7684\u5e7f\u544a\u76f8\u5173\u6027\u4f1a\u964d\u4f4e\u3002");
            switchLabel.setText("个性化广告");
            boolean openPer = SPHelperTemp.getInstance().getBoolean(PERSONAL_AD_KEY, false);
            switchView.setChecked(openPer);
        } else {
            titleText.setText("个性化推荐说明");
            descText.setText("\u4e3a\u4e86\u63d0\u9ad8\u60a8\u7684\u4f7f\u7528\u4f53\u9a8c\uff0c\u6211\u4eec\u4f1a\u6839\u636e\u60a8\u7684\u64cd\u4f5c\u65e5\u5fd7\uff08\u5305\u62ec\u641c\u7d22\u5173\u952e\u5b57\u3001\u7d2f\u8ba1\u4f7f\u7528\u65f6\u957f\u3001\u8bfb\u8fc7\u7684\u4e66\u7c4d\u548c\u7ae0\u8282\u3001\u521b\u5efa\u548c\u6536\u85cf\u7684\u4e66\u5355\uff09\uff0c\u4ee5\u53ca\u60a8\u7684\u63d0\u4f9b\u7684\u57fa\u672c\u8d44\u6599\u4fe1\u606f\uff08\u6635\u79f0\u3001\u6027\u522b\u3001\u5e74\u9f84\u3001\u504f\u597d\uff09\uff0c\u901a\u8fc7\u8ba1\u7b97\u673a\u7b97\u6cd5\u6a21\u578b\u81ea\u52a8\u8ba1\u7b97\u3001\u9884\u6d4b\u60a8\u7684\u504f\u597d\uff0c\u4e3a\u60a8\u63d0\u4f9b\u60a8\u53ef\u80fd\u611f\u5174\u8da3\u7684\u4e66\u7c4d\u53ca\u5176\u4ed6\u76f8\u5173\u7684\u66f4\u4e30\u5bcc\u7684\u5185\u5bb9\u3002\u6211\u4eec\u7684\u4e2a\u6027\u5316\u63a8\u8350\u7b97\u6cd5\u4ec5\u57fa\u4e8e\u7528\u6237\u884c\u4e3a\u548c\u7279\u5f81\u63d0\u4f9b\u76f8\u5173\u6027\u66f4\u9ad8\u548c\u66f4\u4e30\u5bcc\u7684\u4fe1\u606f\uff0c\u4e0d\u4f1a\u8bc6\u522b\u60a8\u4f5c\u4e3a\u7279\u5b9a\u81ea\u7136\u4eba\u7684\u771f\u5b9e\u8eab\u4efd\u3002\n\u60a8\u53ef\u81ea\u4e3b\u9009\u62e9\u63a7\u5236\u4e2a\u6027\u5316\u63a8\u8350\u4fe1\u606f\uff0c\u5982\u679c\u60a8\u5bf9\u6211\u4eec\u4e3a\u60a8\u63a8\u8350\u7684\u5185\u5bb9\u4e0d\u611f\u5174\u8da3\uff0c\u60a8\u53ef\u4ee5\u81ea\u4e3b\u9009\u62e9\u201c\u4e0d\u611f\u5174\u8da3\u201d\u7b49\u6765\u51cf\u5c11\u7c7b\u4f3c\u5185\u5bb9\u7684\u63a8\u8350\uff0c\u6216\u901a\u8fc7\u4ee5\u4e0b\u6309\u94ae\u5173\u95ed\u201c\u4e2a\u6027\u5316\u63a8\u8350\u201d\uff0c\u6211\u4eec\u5c06\u4e0d\u4f1a\u57fa\u4e8e\u60a8\u7684\u4e2a\u6027\u5316\u4fe1\u606f\u5411\u60a8\u63a8\u8350\u60a8\u53ef\u80fd\u611f\u5174\u8da3\u7684\u4fe1\u606f\u6216\u5185\u5bb9\uff1b\u60a8\u4e5f\u53ef\u4ee5\u4e00\u952e\u5f00\u542f\u4e2a\u6027\u5316\u63a8\u8350\uff0c\u4ee5\u83b7\u5f97\u66f4\u52a0\u4e30\u5bcc\u7684\u5185\u5bb9\u3002");
            switchLabel.setText("个性化推荐");
            boolean openPer = SPHelperTemp.getInstance().getBoolean(PERSONAL_REC_KEY, false);
            switchView.setChecked(openPer);
        }
    }

    /**
     * Works as a toggle. Example: for TYPE_AD with PERSONAL_AD false, a tap checks the switch and
     * stores true; a second tap finds true and shows the close dialog, leaving both untouched
     * until the user confirms.
     */
    private void enablePersonalization() {
        if (personalType == TYPE_CLIPBOARD) {
            boolean relatePerRec = SPHelperTemp.getInstance().getBoolean(PERSONAL_CLIPBOARD_KEY, false);
            if (!relatePerRec) {
                switchView.setChecked(true);
                SPHelperTemp.getInstance().setBoolean(PERSONAL_CLIPBOARD_KEY, true);
                // Only the clipboard type sends a stats event on change.
                reportClipboardSetting(true);
            } else {
                showCloseDialog();
            }
        } else if (personalType == TYPE_AD) {
            boolean openPer = SPHelperTemp.getInstance().getBoolean(PERSONAL_AD_KEY, false);
            if (!openPer) {
                switchView.setChecked(true);
                SPHelperTemp.getInstance().setBoolean(PERSONAL_AD_KEY, true);
            } else {
                showCloseDialog();
            }
        } else {
            boolean openPer = SPHelperTemp.getInstance().getBoolean(PERSONAL_REC_KEY, false);
            if (!openPer) {
                switchView.setChecked(true);
                SPHelperTemp.getInstance().setBoolean(PERSONAL_REC_KEY, true);
                // The preference is already true before the request starts; toggleCallback sets it
                // again only on success, and its onFail does nothing, so a failed request leaves
                // the local state on.
                updateRecommendStatus(true, toggleCallback);
                // The channel switch runs right after the request is started, not after the server
                // answers.
                updateBookstoreChannel(true);
            } else {
                showCloseDialog();
            }

        }
    }

    /**
     * Called only from the close dialog's confirm button; mirrors the enable path with false for
     * the chosen type.
     */
    private void disablePersonalization() {
        if (personalType == TYPE_CLIPBOARD) {
            SPHelperTemp.getInstance().setBoolean(PERSONAL_CLIPBOARD_KEY, false);
            reportClipboardSetting(false);
        } else if (personalType == TYPE_AD) {
            SPHelperTemp.getInstance().setBoolean(PERSONAL_AD_KEY, false);
        } else {
            SPHelperTemp.getInstance().setBoolean(PERSONAL_REC_KEY, false);
            updateRecommendStatus(false, toggleCallback);
            updateBookstoreChannel(false);
        }
        // Unchecked for all three types here, while for recommendations toggleCallback may later
        // set the switch again from the request result.
        switchView.setChecked(false);
    }

    /**
     * Builds {"page":..., "contents":[{"content":..., "content_type":"button"}]}, where content is
     * one of two fixed labels chosen by open.
     */
    private void reportClipboardSetting(boolean open) {
        JSONObject trackJson = new JSONObject();
        try {
            trackJson.put("page", "剪切板设置页面");
            JSONArray contents = new JSONArray();
            JSONObject content = new JSONObject();
            content.put("content", open ? "开启" : "关闭");
            content.put("content_type", "button");
            contents.put(content);
            trackJson.put("contents", contents);
        } catch (Exception e) {
            LOG.e(e);

        }
        StatsReporter.reportEvent("click_clipboardsettings_content", trackJson);
    }


    private void openPrivacyPage() {
        // Ignores a tap that Util.inQuickClick flags as a quick repeat, so rapid taps do not open
        // the page twice.
        if (Util.inQuickClick()) return;
        String url = URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_detail.html";
        if (!TextUtils.isEmpty(url)) {
            PluginRouter.openUrl(this, url, null, -1, false);
        }
    }

    /**
     * Reads the remote recommendation state: cb.onSuccess receives body.status, and onFail
     * receives "" for every other outcome. The only caller in this class is queryStatus, with
     * queryCallback.
     */
    public void queryRemoteStatus(ResponseCallback cb) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objects) {
                // Event ids other than -1, 0 and 5 fall out of the switch and no callback runs.
                switch (eventId) {
                    case -1:
                    case 0:
                        if (cb != null) {
                            cb.onFail("");
                        }
                        return;
                    // For id 5, param must be a String that parses as JSON with "code" 0 and an
                    // object "body". A missing code reads as 0 through optInt, and a missing
                    // status as "". Any other outcome, including a parse error, drops to the
                    // onFail below.
                    case 5: {
                        if (param != null && param instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String) param);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    JSONObject body = json.optJSONObject("body");
                                    if (body != null) {
                                        String status = body.optString("status");
                                        if (cb != null) {
                                            cb.onSuccess(status);
                                            // The return sits inside the null check, so with a
                                            // null cb control reaches the final onFail guard,
                                            // which also does nothing.
                                            return;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (cb != null) {
                            cb.onFail("");
                        }
                        return;
                    }
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        String usr = Account.getInstance().getUserName();
        params.put("usr", usr);
        params.put("p2", Device.getCustomerId());
        // Signing runs on the usr and p2 entries; the query string is built from the map
        // afterwards, so any entries signParams adds are included.
        AccountRequest.signParams(params);
        String urlParam = Util.getUrledParamStr(params);
        String url = RECOMMEND_SETTING_URL + urlParam;
        LOG.D("PerDebug", "查询个性化开关状态 -> 请求接口：" + url);
        // The request completes asynchronously, and its result arrives only through the listener
        // above.
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * Receives the result of updateRecommendStatus from both enable and disable. It posts to the
     * activity handler so the switch, preference and toast change on that handler's thread; if
     * getHandler() returns null, the result is dropped. "open" checks the switch, and anything
     * else, such as "closed", unchecks it.
     */
    public final ResponseCallback toggleCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String status) {
            if (getHandler() != null) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (switchView != null) {
                            boolean open = TextUtils.equals(status, "open");
                            switchView.setChecked(open);
                            SPHelperTemp.getInstance().setBoolean(PERSONAL_REC_KEY, open);
                            if (open) {
                                APP.showToast("已开启，重启应用后生效");
                            } else {
                                APP.showToast("已关闭，重启应用后生效");
                            }
                        }
                    }
                });
            }
        }

        // A failure leaves the switch and preference as the enable or disable path already set
        // them.
        @Override
        public void onFail(String msg) {
        }
    };

    /**
     * Same update as toggleCallback without the toast; the remote status overwrites the local
     * preference.
     */
    public final ResponseCallback queryCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String status) {
            if (getHandler() != null) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (switchView != null) {
                            boolean open = TextUtils.equals(status, "open");
                            switchView.setChecked(open);
                            SPHelperTemp.getInstance().setBoolean(PERSONAL_REC_KEY, open);
                        }
                    }
                });
            }
        }

        @Override
        public void onFail(String msg) {
        }
    };

    /**
     * 更新个性化推荐状态
     */
    public static void updateRecommendStatus(boolean open, ResponseCallback cb) {
        // Success reports the requested state, not anything from the response body. Example: with
        // open=true and a response of {"code":0}, cb.onSuccess("open") is called; with code 1,
        // cb.onFail("") is called.
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int eventId, Object param, Object... objects) {
                switch (eventId) {
                    case -1:
                    case 0:
                        if (cb != null) {
                            cb.onFail("");
                        }
                        return;
                    case 5: {
                        // instanceof is false for null, so no separate null check is needed.
                        if (param instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String) param);
                                int code = json.optInt("code");
                                // With a null cb, a code-0 response falls through to the
                                // null-guarded onFail below, so nothing is called.
                                if (code == 0 && cb != null) {
                                    cb.onSuccess(open ? "open" : "closed");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (cb != null) {
                            cb.onFail("");
                        }
                        return;
                    }
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        String usr = Account.getInstance().getUserName();
        params.put("usr", usr);
        params.put("p2", Device.getCustomerId());
        AccountRequest.signParams(params);
        // act and status are put into the map after signParams has already run on it.
        params.put("act", "update");
        String status = open ? "open" : "closed";
        params.put("status", status);
        String urlParam = Util.getUrledParamStr(params);
        // Account and device parameters are appended raw with "&", not through getUrledParamStr
        // like the map entries.
        String loginUrl = Account.getInstance().getAccountParams();
        String deviceParams = Device.getUrlParam();
        String url = RECOMMEND_SETTING_URL + urlParam + "&" + loginUrl + "&" + deviceParams;
        LOG.D("PerDebug", "设置个性化开关状态 -> 请求接口：" + url);
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 开启个性化推荐和关闭个性化推荐对应的书店频道改变
     */
    private void updateBookstoreChannel(boolean open) {
        //开启个性化推荐：PR202204
        //关闭个性化推荐：adzy202404
        if (open) {
            // The code is written both to the preference and to the static ChannelManager field,
            // so the stored value and the in-memory value agree. The broadcast then lets
            // in-process receivers for that action react; the two branches differ only in the code
            // string.
            SPHelperTemp.getInstance().setString("key_show_bookstore_recommend", "PR202204");
            ChannelManager.KEY_BOOKSTORE_PUBLISH = "PR202204";
            Intent intent = new Intent();
            intent.setAction("com.torbedor.iReader.free.FreeModeBroadCast");
            // LocalBroadcastManager delivers only to receivers registered in this process through
            // the same manager.
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        } else {
            SPHelperTemp.getInstance().setString("key_show_bookstore_recommend", "adzy202404");
            ChannelManager.KEY_BOOKSTORE_PUBLISH = "adzy202404";
            Intent intent = new Intent();
            intent.setAction("com.torbedor.iReader.free.FreeModeBroadCast");
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);

        }
    }

    @Override
    public void assembleToolbar() {
        // The toolbar title follows the same type mapping as bindSettingView, with unknown types
        // falling to the recommendation title.
        if (personalType == TYPE_CLIPBOARD) {
            mToolbar.setTitle(APP.getString(com.vellelor.iReaderFree.R.string.mine_title_clipboard));
        } else if (personalType == TYPE_AD) {
            mToolbar.setTitle(APP.getString(com.vellelor.iReaderFree.R.string.mine_title_personal_ad));
        } else {
            mToolbar.setTitle(APP.getString(com.vellelor.iReaderFree.R.string.mine_title_personal_recommand));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so it applies to this activity's exit.
        Util.overridePendingTransition(this, com.vellelor.iReaderFree.R.anim.push_right_in,
                com.vellelor.iReaderFree.R.anim.push_right_out);
    }

    /**
     * Supplies the dialog title for showCloseDialog; getCloseMessage supplies its body by the same
     * type mapping.
     */
    private String getCloseTitle() {
        String title;
        if (personalType == TYPE_CLIPBOARD) {
            title = "关闭剪辑板权限";
        } else if (personalType == TYPE_AD) {
            title = "关闭个性化广告";
        } else {
            title = "关闭个性化推荐";
        }
        return title;
    }

    private String getCloseMessage() {
        // Falls back to a fixed name when PluginRely.getAppContext() is null; the name appears
        // only in the clipboard message.
        String appName = PluginRely.getAppContext() != null ?
                PluginRely.getAppContext().getResources().getString(R.string.app_name) :
                "书苑";
        String msg;
        if (personalType == TYPE_CLIPBOARD) {
            msg = "关闭后，将不再自动读取剪切板信息，" + appName + "优惠购书等活动体验可能受到影响。";
        } else if (personalType == TYPE_AD) {
            msg = "关闭后，您可能会错过自己感兴趣的广告内容，确定要关闭吗？";
        } else {
            msg = "关闭后，您可能会错过自己感兴趣的内容，确定要关闭吗？";
        }
        return msg;
    }

    /**
     * The button labels come from the alert_btn_personalization array. Only APP.EVENT_BUTTON_RIGHT
     * runs disablePersonalization; any other event closes without changing the switch or
     * preference.
     */
    private void showCloseDialog() {
        APP.showDialog(
                getCloseTitle(),
                getCloseMessage(),
                com.vellelor.iReaderFree.R.array.alert_btn_personalization,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object object) {
                        // 11：确认关闭
                        if (which == APP.EVENT_BUTTON_RIGHT) {
                            disablePersonalization();
                        }
                    }
                },
                null
        );
    }

    private void queryStatus() {
        // Wires the remote query to queryCallback, so the switch and preference follow the
        // server's value when it succeeds.
        queryRemoteStatus(queryCallback);
    }
}
