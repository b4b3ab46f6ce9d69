/*
 * Loads the VIP popup data for a book and decides whether to show a VIP tab tip. loadVipPopup
 * parses a code-0 response into a BookInfoHolder and picks its "vip_popup" item with
 * findPopupItem. It then hands that item and the holder's parts to the listener. checkVipTab asks
 * the min-price endpoint for a title and amount. On the UI thread it checks mode and login, then
 * per-user stored values, to choose whether to call the presenter's showVipTipPopWindow. The two
 * requests share no state.
 */
package app.promo;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import bookinfo.BookInfoHolder;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEventListener;
import app.http.HttpEvent;
import app.http.HttpRequest;
import app.bookshelf.sync.AppStatus;
import app.login.ui.DiscoverTabPresenter;
import app.util.JsonUtil;
import util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPopupFetcher {
    public static final String TAG = "float_message";

    /**
     * Used only by loadVipPopup and may be null; checkVipTab reports through its presenter
     * argument.
     */
    public VipPopupListener listener;

    public interface VipPopupListener {
        void onVipPopupLoaded(BookInfoHolder.FeeInfo feeInfo, BookInfoHolder.BookInfo bookInfo, BookInfoHolder.BookDetail bookDetail, List<BookInfoHolder.ListItem> bookList, BookInfoHolder.ExtraInfo extraInfo);

        void onLoadFail();
    }

    public VipPopupFetcher() {}

    public VipPopupFetcher(VipPopupListener listener) {
        this.listener = listener;
    }

    /**
     * This URL already has a query string, so buildUrl joins the book id with "&" rather than "?".
     */
    public static final String VIP_POPUP_URL = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Api.InnerBefore";

    /**
     * Built from PluginRely's base, not URL's, and has no trailing "?"; checkVipTab adds it.
     */
    public static final String MIN_PRICE_URL = PluginRely.URL_BASE_PHP + "/bookstore/channel/min_price";

    /**
     * The book id is appended as given, with no signing step, then the shared URL parameters are
     * added.
     */
    private String buildUrl(String bookId) {
        StringBuilder buf = new StringBuilder(VIP_POPUP_URL);
        String tt = "&bid=" + bookId;
        buf.append(tt);
        return URL.appendURLParam(buf.toString());
    }

    /**
     * Returns null for empty text or any parse error; loadVipPopup treats a null holder as
     * failure.
     */
    private BookInfoHolder parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BookInfoHolder body = null;
        try {
            body = JsonUtil.parseObject(json, BookInfoHolder.class);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return body;
    }

    public void loadVipPopup(String bookId) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object msgObj) {
                switch (msgId) {
                    // 请求失败
                    case HttpEvent.EVENT_ERROR:
                        if (listener != null) {
                            listener.onLoadFail();
                        }
                        break;
                    // 请求完成
                    case HttpEvent.EVENT_STRING:
                        String json = (String) msgObj;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                BookInfoHolder body = VipPopupFetcher.this.parseResponse(json);
                                // Runs before the null check on body; findPopupItem returns null
                                // for a null holder, so nothing fails here.
                                BookInfoHolder.FeeInfo feeInfo = findPopupItem(body);
                                if (listener != null && body != null) {
                                    // Success only needs a parsed holder, so feeInfo and the other
                                    // arguments can still be null.
                                    listener.onVipPopupLoaded(feeInfo, body.bookInfo, body.bookDetail, body.bookList, body.extraInfo);
                                } else {
                                    if (listener != null) {
                                        listener.onLoadFail();
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLoadFail();
                                }
                            }
                        } catch (JSONException e) {
                            LOG.E(TAG, "error " + e.getMessage());
                            LOG.e(e);
                            if (listener != null) {
                                listener.onLoadFail();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        request.getUrlString(buildUrl(bookId), 2, 1);
    }

    /**
     * Scans items in order and returns the first non-null entry whose type is "vip_popup". For
     * example, [null, {type:"x"}, {type:"vip_popup"}] returns the third entry. A null holder, null
     * or empty items, or no match gives null.
     */
    @Nullable
    public BookInfoHolder.FeeInfo findPopupItem(BookInfoHolder body) {
        if (body != null) {
            if (null == body.items || body.items.size() <= 0) {
                return null;
            }
            for (int i = 0; i < body.items.size(); i++) {
                if (body.items.get(i) != null && !TextUtils.isEmpty(body.items.get(i).type) && body.items.get(i).type.equals("vip_popup")) {
                    return body.items.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Sends the signed min-price request and returns at once; anything shown happens later, inside
     * the callback.
     */
    public void checkVipTab(DiscoverTabPresenter presenter) {
        PluginRely.IPluginHttpListener minPriceListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int action, Object obj, Object... objects) {
                // Only action 5 with a String payload is handled; every other event is ignored.
                if (action == 5 && obj instanceof String) {
                    try {
                        JSONObject jsonObj = new JSONObject(obj.toString());
                        // getInt and getJSONObject throw when the key is missing. That ends in the
                        // catch below, so the body null check never sees null and nothing is
                        // shown.
                        int code = jsonObj.getInt("code");
                        if (code == 0) {
                            JSONObject body = jsonObj.getJSONObject("body");
                            if (body != null) {
                                String title = body.getString("title");
                                String amount = body.getString("amount");
                                // The presenter is touched only on the UI thread. A null presenter
                                // is checked there, after the request has already run.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (presenter == null) {
                                            return;
                                        }
                                        // The amount stored for this user, compared with the new
                                        // amount when no channel time is stored.
                                        String channelContent = SPHelper.getInstance().getString("vip_tab_channel_content_" + PluginRely.getUserName(), "");
                                        // No tip in teenager mode, without a user SSID, or when
                                        // AppStatus.appMode is 3.
                                        if (!PluginRely.isCurrentTeenagersMode() && !TextUtils.isEmpty(PluginRely.getUserSSID()) && AppStatus.appMode != 3) {
                                            long channelTime = SPHelper.getInstance().getLong("vip_tab_channel_" + PluginRely.getUserName(), 0);
                                            // 72 hours = 72 × 60 × 60 × 1000 = 259,200,000 ms. A
                                            // stored time of 1,000,000 allows the tip only once
                                            // the clock passes 260,200,000.
                                            long time = channelTime + 72 * 60 * 60 * 1000L;
                                            // A stored channel time of 0 counts as none. A changed
                                            // amount then shows the tip at once; the same amount
                                            // shows it only 72 hours after the stored show time.
                                            if (channelTime == 0) {
                                                if (!channelContent.equals(amount)) {
                                                    presenter.showVipTipPopWindow(title, amount);
                                                } else {
                                                    long channelShowTime = SPHelper.getInstance().getLong("vip_tab_channel_show_" + PluginRely.getUserName(), 0);
                                                    long showTime = channelShowTime + 72 * 60 * 60 * 1000L;
                                                    if (System.currentTimeMillis() > showTime) {
                                                        presenter.showVipTipPopWindow(title, amount);
                                                    }
                                                }
                                            } else {
                                                if (System.currentTimeMillis() > time) {
                                                    presenter.showVipTipPopWindow(title, amount);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are only printed; the presenter gets no call and no
                        // failure is reported.
                        e.printStackTrace();
                    }
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        // The timestamp is added before addSignParam, so it is part of what gets signed.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        PluginRely.addSignParam(params);
        PluginRely.getUrlString(false, MIN_PRICE_URL + "?" + StringUtil.joinParams(params, ""), minPriceListener, null);
    }
}
