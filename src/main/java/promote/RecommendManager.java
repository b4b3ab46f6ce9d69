/*
 * A singleton that tracks the recommendation for the current book and fetches it once per book.
 * onBookOpened with fromRecommend records a key that switches the feature on. shouldShow(bookId)
 * then gates show(), which resets per-book state and requests delivery/recommend for that id.
 * RecommendHttpListener stores the first list entry in mData through onRecommendResult and ignores
 * replies for a book that is no longer requested. On a non-zero code it retries every five
 * seconds, up to a limit, while the TXT reader is still in front. The getters and the
 * seven-argument shouldShow read mData, and clear() resets everything except the video flag.
 */
package promote;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.Model.TouFangBackConfirmBean.BodyBean;

import router.PluginRouter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The exit recommendation of a book opened from the delivery channel: asked from the server once
 * per book on resume, it decides which window the reader shows on leaving.
 */
public class RecommendManager {

    /**
     * Server view_type values 1 to 4 map to these constants in declaration order.
     */
    public enum ViewType {VIEW_TYPE_READ_TASK, VIEW_TYPE_CHAP_PREVIEW, VIEW_TYPE_RECOMMEND_BOOKS, VIEW_TYPE_BENEFITS}

    private static final RecommendManager INSTANCE = new RecommendManager();
    /**
     * Set before every request and cleared on any HTTP event, so shouldShow(bookId) refuses to
     * start a second request while one is outstanding.
     */
    static volatile boolean requesting;
    private String mBookKey;
    private String mRequestedId;
    /**
     * Each getter copies this into a local before testing it, so a single call works on one
     * consistent value.
     */
    private volatile BodyBean mData;
    private int mRetryCount;
    private boolean mVideoOpened;

    public static RecommendManager getInstance() {
        return INSTANCE;
    }

    /** The app was installed from a delivery channel. */
    public boolean isEnabled() {
        return APP.isTouFangChannel();
    }

    public boolean isRecommendOn() {
        // mBookKey is set only by onBookOpened with fromRecommend true, and cleared only by
        // clear().
        return mBookKey != null;
    }

    public boolean isRecommendEnabled() {
        return isEnabled() && isRecommendOn();
    }

    public boolean hasRecommendData() {
        return mData != null;
    }

    public boolean isRecommendedBook(String bookId) {
        return bookId != null && bookId.equals(mRequestedId);
    }

    public void onBookOpened(String bookKey, boolean fromRecommend) {
        if (fromRecommend) {
            mBookKey = bookKey;
        }
    }

    public boolean shouldShow(String bookId) {
        // Fails for the id already requested, so each book is fetched at most once until clear()
        // or a different book resets mRequestedId.
        return isRecommendEnabled() && !requesting && !TextUtils.isEmpty(bookId) && !bookId.equals(mRequestedId);
    }

    public void show(String bookId) {
        // mRequestedId is recorded before the request goes out; the listener compares against it
        // and drops replies for any other id.
        mRequestedId = bookId;
        mData = null;
        mRetryCount = 0;
        mVideoOpened = false;
        retryRequest(bookId, true);
    }

    /** The exit window is offered once per book (popBookId holds the last one) and only with data. */
    public boolean shouldShow(boolean animate, int seconds, int page, String currentBookId, boolean premium, String popBookId, String bookId) {
        // Passes only when data is present, the current book is the requested one, and bookId
        // differs from the stored popBookId. bookId must be non-null. On success bookId is saved,
        // so an immediate repeat call with the same popBookId declines.
        if (!hasRecommendData() || !isRecommendedBook(currentBookId) || bookId.equals(popBookId)) {
            return false;
        }
        PluginRely.setSPString("popBookId", bookId);
        return true;
    }

    public ViewType getViewType() {
        BodyBean data = mData;
        // For example, view_type 3 becomes values()[2], which is VIEW_TYPE_RECOMMEND_BOOKS; 0, 5
        // or missing data give null.
        return data == null || data.view_type < 1 || data.view_type > 4 ? null : ViewType.values()[data.view_type - 1];
    }

    public BodyBean getData() {
        return mData;
    }

    public BodyBean.RecommendBookBean getRecommendBookBean() {
        BodyBean data = mData;
        // Never returns null; an empty bean stands in when there is no data or no recommend_book.
        return data == null || data.recommend_book == null ? new BodyBean.RecommendBookBean() : data.recommend_book;
    }

    public String getVideoUrl() {
        BodyBean data = mData;
        return data == null ? null : data.video_url;
    }

    public boolean hasVideo(String bookId) {
        // True for the requested book until openVideoPage runs; show() clears the flag for the
        // next book.
        return !mVideoOpened && isRecommendedBook(bookId);
    }

    public void openVideoPage(Activity activity, String url, String bookId) {
        mVideoOpened = true;
        PluginRouter.openUrl(activity, url, null, -1, true);
    }

    public String getDeliveryUserId() {
        return SPHelper.getInstance().getString("toufang_user_id", "");
    }

    public void setDeliveryUserId(String userId) {
        SPHelper.getInstance().setString("toufang_user_id", userId);
    }

    public void clear() {
        mBookKey = null;
        mRequestedId = null;
        mData = null;
        mRetryCount = 0;
    }

    void onRecommendResult(String bean) {
        // The listener passes "NULL" for an empty list or an empty first entry, which clears the
        // data; anything else is parsed by fastjson into a BodyBean.
        mData = "NULL".equals(bean) ? null : JSON.parseObject(bean, BodyBean.class);
    }

    void retryRequest(String bookId, boolean canRetry) {
        requesting = true;
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new RecommendHttpListener(this, canRetry, bookId));
        // The listener carries this book id and the retry permission, so a retry repeats exactly
        // this request.
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/delivery/recommend?bookId=" + bookId));
    }

    static int getRetryCount(RecommendManager manager) {
        return manager.mRetryCount;
    }

    static void increaseRetryCount(RecommendManager manager) {
        manager.mRetryCount++;
    }

    static String getRequestTag(RecommendManager manager) {
        return manager.mRequestedId;
    }

    public static class RecommendHttpListener implements HttpEventListener {

        public final RecommendManager manager;
        public final boolean canRetry;
        public final String param;

        public RecommendHttpListener(RecommendManager manager, boolean canRetry, String param) {
            this.manager = manager;
            this.canRetry = canRetry;
            this.param = param;
        }

        @Override
        public void onHttpEvent(HttpEvent event, int msgType, Object result) {
            // Cleared for every event type, but only string replies are handled; an error event
            // neither stores data nor schedules a retry.
            requesting = false;
            switch (msgType) {
                case HttpEvent.EVENT_STRING:
                    try {
                        String data = (String) result;
                        JSONObject jsonObject = new JSONObject(data);
                        LOG.D("RECOMMEND_BOOK", "视频信息：" + data);
                        // A reply without a numeric "code" throws here and is only logged, with no
                        // retry.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject bodyObj = jsonObject.optJSONObject("body");
                            if (bodyObj != null) {
                                JSONArray array = bodyObj.optJSONArray("list");
                                // The reply is applied only while param still equals mRequestedId,
                                // so a late reply for an earlier book cannot overwrite the current
                                // data.
                                if (array != null && TextUtils.equals(param, getRequestTag(manager))) {
                                    if (array.length() > 0) {
                                        String bean = array.getString(0);
                                        if (TextUtils.isEmpty(bean)) {
                                            bean = "NULL";
                                        }
                                        manager.onRecommendResult(bean);
                                    } else {
                                        manager.onRecommendResult("NULL");
                                    }
                                }
                            }
                        } else {
                            // The count is checked before it is incremented and starts at 0 after
                            // show(). Counts 0 through 4 each trigger a retry, which allows five
                            // retries spaced five seconds apart.
                            if (getRetryCount(manager) <= 4 && canRetry) {
                                LOG.D("TouFang.Manager", "响应失败 code -> 53100");
                                increaseRetryCount(manager);
                                IreaderApplication.getInstance().getMainHandler().postDelayed(new RecommendRetryTask(this), 5 * 1000);
                            }
                        }
                    } catch (Exception e) {
                        LOG.E("TouFang.Manager", e.getLocalizedMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        public static class RecommendRetryTask implements Runnable {
            public final RecommendHttpListener listener;

            public RecommendRetryTask(RecommendHttpListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                LOG.D("TouFang.Manager", "响应失败 -> retry..." + RecommendManager.getRequestTag(listener.manager));
                // A retry is sent only while the TXT reader activity is in front. It reuses the
                // same canRetry value, so the chain continues until the count runs out.
                if (PluginRely.getCurrActivity() != null && PluginRely.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                    listener.manager.retryRequest(listener.param, listener.canRetry);
                } else {
                    LOG.D("TouFang.Manager", "响应失败 -> 页面已关闭，停止请求");
                }
            }
        }
    }

}
