/*
 * Loads the discover list from DiscoverConstants.DISCOVER_URL, binds it to a DiscoverFragment, and
 * handles item clicks and red-point badges. onViewCreated and onResume call requestData, which
 * keeps at most one request in flight through requesting and stops fetching once a network
 * response has parsed (cacheLoaded). Cached data, through isCacheAvailable, and network data,
 * through onHttpEvent, both go through parseAndShow, which posts the binding to the main thread.
 * An account callback, registered in onCreate and removed in onDestroy, clears cacheLoaded so the
 * next requestData fetches again for the new user.
 */
package app.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import discover.DiscoverConstants;
import discover.DiscoverData;
import discover.DiscoverItem;
import discover.DiscoverItem.ItemRedPoint;
import app.http.CacheChecker;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import router.PluginRouter;

import java.util.Map;

import org.json.JSONException;

public class DiscoverPresenter extends FragmentPresenter<DiscoverFragment> implements HttpEventListener, CacheChecker {

    public static final String TAG = "DiscoverPresenter";

    public HttpRequest httpRequest;
    public DiscoverData discoverData;
    /**
     * Set in onCreate and used as the context for openUrl.
     */
    public Activity activity;
    /**
     * True from requestData until onHttpEvent sees an error or string result, so repeated resumes
     * do not start duplicate requests.
     */
    public boolean requesting;
    /**
     * Set only by a network parse that did not throw, even when it yields zero items; while true,
     * requestData does nothing.
     */
    public boolean cacheLoaded;
    public IAccountChangeCallback accountCallback = new IAccountChangeCallback() {

        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName) {
            // Clearing the flag lets the next requestData refetch; the rebind is posted to the
            // main thread and skipped if the view is detached.
            cacheLoaded = false;
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    if (isViewAttached()) {
                        bindView();
                    }

                }
            });
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            return false;
        }
    };

    public DiscoverPresenter(DiscoverFragment fragment) {
        super(fragment);
    }

    private void bindView() {
        // Binds a newly constructed DiscoverData instead of the last parsed one held in the field.
        DiscoverData discoverData = new DiscoverData();
        getView().bindData(discoverData);
    }

    /**
     * Returns true only when the json parses and yields at least one item. Parse errors are
     * logged, and a JSONCodeException also shows a toast, but only for network data, so cache
     * parsing never toasts.
     */
    private boolean parseAndShow(String json, boolean isCache) {
        try {
            discoverData = new DiscoverData(json);

            if (!isCache) {
                cacheLoaded = true;
            }

            if (discoverData.items.size() != 0) {
                // The binding rechecks attachment when it runs, since the view may detach before
                // the posted task executes.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().bindData(discoverData);
                        }
                    }
                });
                return true;
            }
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        } catch (JSONCodeException e) {
            LOG.E("log", e.getMessage());
            if (!isCache) {
                APP.showToast(e.getMessage());
            }
        }
        return false;
    }

    public void requestData() {
        if (cacheLoaded) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        httpRequest = new HttpRequest();
        httpRequest.setOnHttpEventListener(this);
        httpRequest.setCacheChecker(this);
        final String url = DiscoverConstants.DISCOVER_URL;
        // The presenter is both listener and cache checker, so cached data and fresh data both end
        // up in parseAndShow.
        httpRequest.requestUrl(URL.appendURLParamNoSign(url), 11, 1);
    }

    /**
     * 获取存储小红点是否已点击的key
     */
    public String getRedPointKey(DiscoverItem item) {
        // One key per item id, e.g. id 7 gives discover_red_point_7, under which the clicked badge
        // version is stored.
        return "discover_red_point_" + item.id;
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean isEventHandled = false;

        // Message 910030 is handled only while the view is attached: scroll to top, request data
        // (a no-op once cacheLoaded) and log a tab-bar click; otherwise it goes to the superclass.
        switch (msg.what) {
            case 910030:
                if (isViewAttached()) {
                    getView().scrollToTop();
                    requestData();
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "tab_bar");
                    params.put("cli_res_type", "fn_tab");
                    params.put("cli_res_id", "2");
                    params.put("act_type", "top");
                    BEvent.clickEvent(params, true, null);
                    isEventHandled = true;
                }
                break;
            default:
                isEventHandled = false;
        }

        if (isEventHandled) {
            return isEventHandled;
        }

        return super.handleMessage(msg);
    }

    /**
     * Shows the badge when it is enabled and the stored version differs from the server's: stored
     * 3 and server 4 gives true, and after a click stores 4 it gives false. A never-stored key
     * reads 0, so a server version of 0 shows nothing.
     */
    public boolean shouldShowRedPoint(String key, ItemRedPoint item) {
        if (!item.enabled) {
            return false;
        }
        // 服务器红点版本号变化，重新显示
        int localRp = SPHelper.getInstance().getInt(key, 0);
        return localRp != item.version;
    }

    @Override
    public boolean isCacheAvailable(String data) {
        // Cached data never sets cacheLoaded or toasts; the result reports whether the cache
        // produced items.
        return parseAndShow(data, true);
    }

    public void openUrl(final String url) {

        PluginRouter.openUrl(activity, URL.appendURLParamNoSign(url), null);
    }

    /**
     * Items without a url do nothing. The url gets pca=discovery appended, and the badge version
     * is saved only when the badge is enabled, which hides it in shouldShowRedPoint.
     */
    public void handleItemClick(DiscoverItem item) {

        if (!TextUtils.isEmpty(item.url)) {
            openUrl(Util.pinUrlParam(item.url, "pca=discovery"));
            if (item.redPoint.enabled) {
                SPHelper.getInstance().setInt(getRedPointKey(item), item.redPoint.version);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getView().getActivity();
        // Unregistered in onDestroy before super, so the callback does not outlive the presenter.
        Account.getInstance().registerChangeCallback(accountCallback);
    }

    @Override
    public void onDestroy() {
        Account.getInstance().unregisterChangeCallback(accountCallback);
        super.onDestroy();
    }

    @Override
    public void onHttpEvent(HttpEvent event, int Code, Object Param) {

        // Both error and string results clear requesting so a later requestData can retry; other
        // event codes leave it set.
        switch (Code) {
            case HttpEvent.EVENT_ERROR:
                requesting = false;
                break;
            case HttpEvent.EVENT_STRING:
                requesting = false;
                String data = (String) Param;
                parseAndShow(data, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // requestData returns at once if data already loaded or a request is pending; pending
        // tasks are uploaded on every resume.
        requestData();
        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds a new DiscoverData first, then requests; cached data may replace it through
        // isCacheAvailable.
        bindView();
        requestData();
    }

}
