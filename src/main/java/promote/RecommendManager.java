package promote;

import android.text.TextUtils;

import app.http.HttpEvent;
import app.http.HttpEventListener;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendManager {

    /**
     * Handles the recommendation response for one request; the manager, retry flag and param are
     * kept so a retry can resend the same request.
     */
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
        public void onHttpEvent(HttpEvent event, int msgType, Object obj) {
            requesting = false;
            switch (msgType) {
                // Only message type 5 is handled; every other type is ignored.
                case 5:
                    try {
                        String data = (String) obj;
                        JSONObject jsonObject = new JSONObject(data);
                        LOG.D("RECOMMEND_BOOK", "视频信息：" + data);
                        // A missing "code" throws and lands in the catch below, which only logs,
                        // so neither a result nor a retry follows.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject bodyObj = jsonObject.optJSONObject("body");
                            if (bodyObj != null) {
                                // If body or list is missing, the manager gets no callback at all;
                                // an empty list or an empty first entry yields the string "NULL"
                                // instead.
                                JSONArray array = bodyObj.optJSONArray("list");
                                if (array != null) {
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
                            // Retries while the count read is 4 or less and this listener allows
                            // it, each one posted to the main thread 5 seconds later.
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
                // The retry is sent only while the current activity is the TXT book browser;
                // otherwise the retry chain ends here.
                if (PluginRely.getCurrActivity() != null && PluginRely.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                    listener.manager.retryRequest(listener.param, listener.canRetry);
                } else {
                    LOG.D("TouFang.Manager", "响应失败 -> 页面已关闭，停止请求");
                }
            }
        }
    }

}
