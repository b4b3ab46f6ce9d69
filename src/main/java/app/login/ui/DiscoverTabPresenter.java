/*
 * Drives the extras around the main tab bar: a small red text bubble anchored to the free tab, a
 * timed VIP tip popup above tab 3, a community unread badge, a live-start notice request and a
 * one-time search keyword load. onCreate builds the BubbleManager, registers the account callback
 * and starts the VIP check. onResume posts a bubble refresh and installs bubbleListener, which
 * either removes the bubble or calls showDiscoverBubble one second later. onViewCreated registers
 * a network-change receiver, and onDestroy unregisters it and the account callback. bubbleManager,
 * vipTipPopWindow and userDataLoader are shared by the lifecycle methods, the tab-selection hooks
 * and the delayed runnables.
 */
package app.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.live.LiveNotice;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.VipTipPopWindow;
import com.torbedor.iReader.utils.WelfareMsgManager;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import app.promo.VipPopupFetcher;

import app.bookshelf.ShelfTipManager;

import app.bookshelf.sync.AppStatus;

import app.bubble.BubbleManager;

import app.config.ConfigManager;

import download.DownloadDispatcher;

import app.message.MessageCountManager;

import app.mode.ModeManager;

import app.util.MainTabBubbles;
import app.util.NetworkState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverTabPresenter extends FragmentPresenter<MainTabFragment> {

    /**
     * Held in a field so onViewCreated can replace it and onDestroy can unregister the same
     * instance.
     */
    public BroadcastReceiver netChangeReceiver;
    public WelfareMsgManager.WelfareMsgBean welfareMsg;
    /**
     * Created lazily by loadUserData and then reused, so account switches do not create a second
     * fetcher.
     */
    public VipPopupFetcher userDataLoader;
    /**
     * Set in onCreate, or lazily in showCommunityBadge; most lifecycle forwards still check it for
     * null.
     */
    public BubbleManager bubbleManager;
    /**
     * Holds the popup from the latest showVipTipPopWindow run; each run replaces it, and every
     * dismiss path checks isShowing first.
     */
    public VipTipPopWindow vipTipPopWindow;

    public DiscoverTabPresenter(MainTabFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadUserData and before any onResume, so the lifecycle forwards below
        // normally find it non-null.
        bubbleManager = new BubbleManager(getView());
        // Drops any welfare message left from an earlier session; new ones are fetched when the
        // net-change broadcast arrives.
        WelfareMsgManager.clearWelfareMsg();
        // 监听账号变化
        Account.getInstance().addAccountChangeCallback(accountChangeCallback);
        // Does nothing when no user name is set.
        loadUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bubbleManager != null && getView() != null && getView().getView() != null) {
            // Posting to the root view runs bubbleManager.onResume after the current main-thread
            // work, by which time the tab views have had a chance to be measured.
            getView().getView().post(new Runnable() {
                @Override
                public void run() {
                    bubbleManager.onResume();
                }
            });
        }
        ConfigManager.getInstance().attach(getView());
        // 当前为第4个tab时使用提示场景2
        int scene = -1;
        if (AppStatus.currentTabIndex == 4) {
            scene = 2;
        }
        ShelfTipManager.getInstance().showTip(scene);
        // The listener is installed before the posted onResume runs, so content produced by that
        // refresh already reaches bubbleListener.
        if (bubbleManager != null) {
            bubbleManager.setBubbleListener(bubbleListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bubbleManager != null) {
            bubbleManager.onPause();
        }
        // Any throwable from the popup is caught and only logged under "popupwindow", so pausing
        // always completes.
        try {
            if (isViewAttached()) {
                // When the activity is finishing, the popup is left as it is.
                if (getView().getActivity().isFinishing()) {
                    return;
                }
                if (vipTipPopWindow != null && vipTipPopWindow.isShowing()) {
                    vipTipPopWindow.dismiss();
                }
            }
        } catch (Throwable e) {
            LOG.E("popupwindow", e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(bubbleManager != null){
            bubbleManager.onStop();
        }
        // Runs after bubbleManager.onStop, whenever the fragment stops.
        ShelfTipManager.getInstance().refreshTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Account.getInstance().unregisterChangeCallback(accountChangeCallback);
        // Both checks are needed: no receiver exists when onViewCreated ran without an activity.
        if (getView().getActivity() != null && netChangeReceiver != null) getView().getActivity().unregisterReceiver(netChangeReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView().getActivity() != null) {
            // When the view is re-created, the old receiver is unregistered first so the activity
            // never holds two of them.
            if (netChangeReceiver != null) getView().getActivity().unregisterReceiver(netChangeReceiver);
            netChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // The filter lists only this action; each broadcast triggers a fresh welfare
                    // message fetch.
                    if ("com.torbedor.iReader.net.change".equals(action)) {
                        WelfareMsgManager.fetchWelfareMsgWhenBoot();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torbedor.iReader.net.change");
            getView().getActivity().registerReceiver(netChangeReceiver, filter);
        }
    }

    /**
     * 气泡内容回调：内容为空时隐藏气泡，否则延迟展示
     */
    public final BubbleManager.BubbleListener bubbleListener = new BubbleManager.BubbleListener() {
        // Null or empty content removes the bubble without reporting a click. Otherwise the text
        // is captured and shown one second later on the main handler, and every arrival schedules
        // its own show.
        @Override
        public void onBubbleContent(final String bubbleContent) {
            LOG.D("bubble_debug", "showDiscoverBubble:" + bubbleContent);
            // 不满足展示条件，隐藏气泡view
            if(TextUtils.isEmpty(bubbleContent)){
                dismissDiscoverBubble(false);
            } else {
                final Handler mainHandler = IreaderApplication.getInstance().getMainHandler();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDiscoverBubble(bubbleContent);
                    }
                }, 1000);
            }
        }
    };

    /**
     * Gives up silently if the fragment is gone or finishing, if the new-user preference flag is
     * set, or if the root view, bubble view or free-tab anchor is missing. Otherwise it sizes and
     * places the bubble, adds it once and reports the content.
     */
    public void showDiscoverBubble(String bubbleContent) {
        MainTabFragment view = mView;
        if(view == null || view.isFinishing()) return;
        boolean isNewUserPreferViewShowing = SPHelperTemp.getInstance().getBoolean("new_user_prefer_view_showing", false);
        if(isNewUserPreferViewShowing){
            // 展示了新人偏好view，则不展示气泡
            LOG.D("bubble_debug", "不满足展示条件，偏好页展示了");
            return;
        }
        ViewGroup rootView = (ViewGroup) mView.getView();
        if (rootView == null) {
            return;
        }
        TextView bubbleView = createBubbleView(rootView, bubbleContent);
        if (bubbleView == null) {
            return;
        }
        final View targetBubbleAnchor = mView.getFreeTabView();// 气泡的锚点
        if (targetBubbleAnchor == null) {
            return;
        }
        LOG.D("bubble_debug", "showDiscoverTabBubbleView");
        // Worked example at 3 px per dp: height 42, anchor width 120 gives offsetX 60 + 21 = 81,
        // and offsetY is 42 / 2 - 6 = 15 before any status bar height.
        final int bubbleHeight = Util.dipToPixel2(14);
        // The exact FrameLayout params set below override the WRAP_CONTENT from createBubbleView,
        // so the 10 dp padding has to be added to the measured text width here.
        final int bubbleWidth = measureBubbleWidth(bubbleView) + Util.dipToPixel2(10);
        final int offsetX = targetBubbleAnchor.getMeasuredWidth() / 2 + Util.dipToPixel2(7);
        int offsetY = (bubbleHeight / 2) - Util.dipToPixel2(2);
        if (!mView.getIsImmersive()) { // 非沉浸模式加上状态栏高度
            offsetY += Util.getStatusBarHeight();
        }
        bubbleView.setLayoutParams(new FrameLayout.LayoutParams(bubbleWidth, bubbleHeight));
        LOG.D("bubble_debug", "anchorView (" + targetBubbleAnchor.getX() + ", " + targetBubbleAnchor.getY()
                + ")");
        LOG.D("bubble_debug", "offset (" + offsetX + ", " + offsetY + ")");
        // getX and getY are the anchor's position in its own parent; the bubble's X and Y are that
        // position plus the offsets.
        bubbleView.setX(targetBubbleAnchor.getX() + offsetX);
        bubbleView.setY(targetBubbleAnchor.getY() + offsetY);
        // The color is reapplied every time, including on a reused view.
        applyBubbleStyle(bubbleView);
        bubbleView.setVisibility(View.VISIBLE);
        // A reused bubble already has the root as its parent, and adding a view that has a parent
        // throws, so it is added only when no view with this id exists.
        if (rootView.findViewById(R.id.id_discover_bubble) == null) {
            rootView.addView(bubbleView);
        }
        // 上报气泡内容
        MainTabBubbles.reportGetBubbleContent(bubbleContent);
    }


    /**
     * Uses the view's own Paint, so the 8 dp text size from createBubbleView is included. A null
     * view or empty text gives 0.
     */
    private int measureBubbleWidth(TextView bubbleView) {
        if (bubbleView == null) return 0;
        String text = String.valueOf(bubbleView.getText());
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = bubbleView.getPaint();
        return (int) paint.measureText(text);
    }

    private void applyBubbleStyle(TextView bubbleView) {
        bubbleView.setTextColor(bubbleView.getResources().getColor(com.apm.applog.R.color.white));
    }

    /**
     * Hides and removes the bubble if one exists in the root view. The text is passed on only when
     * getText() returns a String. needReport true also reports a click, as on switching to tab 1;
     * bubbleListener passes false.
     */
    public void dismissDiscoverBubble(boolean needReport) {
        LOG.D("bubble_debug", "dismissDiscoverTabBubbleView");
        if (mView != null && !mView.isFinishing() && mView.getView() != null) {
            TextView bubbleView = (TextView) mView.getView().findViewById(R.id.id_discover_bubble);
            if (bubbleView != null) {
                bubbleView.setVisibility(View.GONE);
                ((ViewGroup) mView.getView()).removeView(bubbleView);
                LOG.D("bubble_debug", "dismissDiscoverTabBubbleView -> removeView");
                if(bubbleView.getText() != null && bubbleView.getText() instanceof String){
                    MainTabBubbles.dismissBubble((String)bubbleView.getText());
                    if(needReport) MainTabBubbles.reportBubbleClick((String)bubbleView.getText());
                }
            } else {
                LOG.E("bubble_debug", "dismissDiscoverTabBubbleView -> bubbleView null");
            }
        }
    }

    /**
     * 复用已存在的气泡view，否则新建一个
     */
    private TextView createBubbleView(ViewGroup rootView, String textContent) {
        // Returns null when the fragment or its context is missing. Otherwise it reuses any bubble
        // with the fixed id in rootView, or builds a new white 8 dp centered TextView with a
        // rounded background.
        if (mView == null) {
            return null;
        }
        Context context = mView.getContext();
        if (context == null) {
            return null;
        }

        TextView bubbleView = rootView.findViewById(R.id.id_discover_bubble);
        if (bubbleView != null) {
            // 文字相同时不重复设置
            if(bubbleView.getText() == null || !bubbleView.getText().equals(textContent)){
                bubbleView.setText(textContent);
            }
            return bubbleView;
        }
        // The fixed id is what lets later findViewById calls in showDiscoverBubble and
        // dismissDiscoverBubble locate this view.
        bubbleView = new TextView(context);
        bubbleView.setId(R.id.id_discover_bubble);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        bubbleView.setTextColor(context.getResources().getColor(com.apm.applog.R.color.white));
        bubbleView.setText(textContent);
        bubbleView.setIncludeFontPadding(false);
        bubbleView.setBackgroundResource(R.drawable.corner10_e8554d);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setClickable(false);
        bubbleView.setOnClickListener(null);
        // showDiscoverBubble replaces these params with exact FrameLayout params before the view
        // is added.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleView.setLayoutParams(lp);
        return bubbleView;
    }

    /**
     * Only the after-change hook does any work, and both hooks return false.
     */
    public IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String previousUserName, String currentUserName) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String previousUserName, String currentUserName) {
            // If the view is detached, no refresh, reload or download notice happens.
            if (!isViewAttached()) {
                return false;
            }

            // Attachment is checked again inside the runnable, because the view can detach before
            // the post runs.
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().refreshMineDot();
                    }
                }
            });
            // 重新加载用户数据
            loadUserData();
            // Called on every handled account change, after the user-data reload has been started.
            DownloadDispatcher.onAccountChanged();
            return false;
        }
    };

    /**
     * With an empty user name no fetcher is created; otherwise this presenter is passed to
     * checkVipTab.
     */
    private void loadUserData() {
        if (!TextUtils.isEmpty(PluginRely.getUserName())) {
            if (userDataLoader == null) {
                userDataLoader = new VipPopupFetcher();
            }
            userDataLoader.checkVipTab(this);
        }
    }

    /**
     * Skipped when the new-user preference flag is set. After 500 ms it stops if the view is
     * detached, the activity is finishing or the fragment is not on top. If not, it shows the
     * popup above tab 3, stores the show time and description per user, and dismisses it 5 s
     * later.
     */
    public void showVipTipPopWindow(final String title, final String description) {
        boolean isNewUserPreferViewShowing = SPHelperTemp.getInstance().getBoolean("new_user_prefer_view_showing", false);
        if(isNewUserPreferViewShowing){
            // 展示了新人偏好view，则不展示popupwindow
            return;
        }
        final Handler mainHandler = IreaderApplication.getInstance().getMainHandler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (getView().getActivity().isFinishing()) {
                    return;
                }

                try {
                    if (getView() == null || !getView().isTopFragment()) {
                        return;
                    }
                    // Built with the application context. A click opens the book store with 3 and
                    // "ch_publish_vip", stores the click time under vip_tab_channel_ plus the user
                    // name, then dismisses the popup.
                    vipTipPopWindow = new VipTipPopWindow(IreaderApplication.getInstance(),
                            title, description, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isViewAttached()) {
                                return;
                            }
                            if (getView().getActivity().isFinishing()) {
                                return;
                            }
                            PluginRely.jumpToBookStore(getView().getActivity(), 3, "ch_publish_vip");
                            SPHelper.getInstance().setLong("vip_tab_channel_"
                                    + PluginRely.getUserName(), System.currentTimeMillis());
                            try {
                                if (vipTipPopWindow != null && vipTipPopWindow.isShowing()) {
                                    vipTipPopWindow.dismiss();
                                }
                            } catch (Throwable e) {
                                LOG.E("popupwindow", e.getMessage());
                            }
                        }
                    });
                    // Stays {0, 0} when the tab frame or tab view is missing.
                    int[] location = new int[2];
                    if (getView().getTabFrameLayout() != null && getView().getTabFrameLayout().getTabView(3) != null) {
                        getView().getTabFrameLayout().getTabView(3).getLocationInWindow(location);
                    }
                    // Worked example: tab at (600, 1800) with width 200 and 64 dp = 192 px gives
                    // (600 - 80, 1800 - 192) = (520, 1608), which is 40% of the tab width left of
                    // it and 64 dp above.
                    vipTipPopWindow.showAtLocation(getView().getView(), Gravity.NO_GRAVITY,
                            location[0] - (int) (getView().getTabFrameLayout().getTabView(3).getMeasuredWidth() * 0.4f),
                            location[1] - Util.dipToPixel2(getView().getActivity(), 64));

                    // The keys end in the user name, so each account keeps its own show time and
                    // text.
                    SPHelper.getInstance().setLong("vip_tab_channel_show_"
                            + PluginRely.getUserName(), System.currentTimeMillis());
                    SPHelper.getInstance().setString("vip_tab_channel_content_"
                            + PluginRely.getUserName(), description);

                    final Handler mainHandler = IreaderApplication.getInstance().getMainHandler();
                    // The state is checked again because the fragment or activity may be gone
                    // after five seconds.
                    mainHandler.postDelayed(new Runnable() {// 5秒之后消失
                        @Override
                        public void run() {
                            if (!isViewAttached()) {
                                return;
                            }
                            if (getView().getActivity().isFinishing()) {
                                return;
                            }
                            try {
                                if (vipTipPopWindow != null && vipTipPopWindow.isShowing()) {
                                    vipTipPopWindow.dismiss();
                                }
                            } catch (Throwable e) {
                                LOG.E("popupwindow", e.getMessage());
                            }
                        }
                    }, 5000);
                } catch (Throwable e) {
                    LOG.E("popupwindow", e.getMessage());
                }
            }
        }, 500);
    }

    /**
     * Shows the community unread count as badge index 2 on the lite tab, creating bubbleManager if
     * needed. A count of 0 or less changes nothing, and an existing badge is left in place.
     */
    public void showCommunityBadge() {
        if (!isViewAttached()) {
            return;
        }

        int unReadMsgCount = MessageCountManager.getInstance().getUnreadCount("community");
        if (unReadMsgCount > 0) {
            if(bubbleManager == null){
                bubbleManager = new BubbleManager(mView);
            }
            bubbleManager.showBadge(true, mView.getLiteTabView(), 2, String
                    .valueOf(unReadMsgCount), null);
        }
    }

    /**
     * 直播开播通知请求
     */
    public void requestLiveNotice() {
        // No request is made while offline.
        if (NetworkState.isOffline()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("noticeType", "live_start");
        params.put("appId", ModeManager.getInstance().getAppId());
        params.put("usr", Account.getInstance().getUserName());
        // Sends the last stored value of key_live_notice_rtn, which is 0 if never stored; this
        // method only reads the key.
        params.put("timeST", "" + SPHelper.getInstance().getLong("key_live_notice_rtn", 0));

        LOG.D("MainTabFragment", "timeST = " + SPHelper.getInstance().getLong("key_live_notice_rtn", 0));

        String finalUrl = PluginRely.appendURLParam(URL.URL_GET_ANCHOR_LIVE);
        String paramStr = Util.getUrledParamStr(params);
        try {
            // The params are sent as a URL-encoded body string; an encoding failure is caught
            // below and only printed.
            PluginRely.postUrlString(false, finalUrl, new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int msgType, final Object data, Object... extra) {
                    LOG.D("MainTabFragment", "onHttpEvent = " + data);
                    // Only msgType 5 is handled; every other event is ignored.
                    if (msgType == 5) {
                        if (isViewAttached()) {
                            // Attachment is checked before posting, and the JSON is parsed and
                            // shown on the UI thread.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (data != null && data instanceof String && !TextUtils.isEmpty(data.toString())) {
                                        try {
                                            JSONObject response = new JSONObject(data.toString());
                                            int code = response.optInt("code");
                                            // Only code 0 is used: the body string is mapped to
                                            // LiveNotice and handed to the view. A JSON error is
                                            // printed and nothing is shown.
                                            if (code == 0) {
                                                LiveNotice liveNotice = JSON.parseObject(response.optString("body"), LiveNotice.class);
                                                getView().showLiveNotice(liveNotice);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }, null, paramStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while APP.mSearchKeys is null. A parse that gets past the body lookup assigns the
     * list, even an empty one, so later calls skip the request. A failure before that point leaves
     * it null, so the next call tries again.
     */
    public void loadSearchKeys() {
        if (APP.mSearchKeys == null) {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent httpEvent, int msgType, Object data) {
                    switch (msgType) {
                        case HttpEvent.EVENT_STRING:
                            if (data != null && data instanceof String) {
                                try {
                                    JSONObject jobj = new JSONObject((String) data);
                                    JSONObject jBody = jobj.optJSONObject("body");
                                    JSONArray jSearchKeys = jBody.optJSONArray("keywords");

                                    // A new list is assigned before filling, and empty entries are
                                    // dropped: ["a", "", "b"] becomes [a, b].
                                    APP.mSearchKeys = new ArrayList<String>();
                                    if (jSearchKeys != null && jSearchKeys.length() > 0) {
                                        for (int i = 0; i < jSearchKeys.length(); i++) {
                                            String bookName = jSearchKeys.optString(i);
                                            if (!TextUtils.isEmpty(bookName)) {
                                                APP.mSearchKeys.add(bookName);
                                            }
                                        }
                                    }
                                    // Called after the list is set, even when the list is empty.
                                    getView().refreshBookLibrary();
                                } catch (Exception e) {
                                    LOG.e(e);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            });
            httpRequest.getUrlString(URL.appendURLParam(URL.URL_GET_SEARCH_KEYS));
        }
    }

    /**
     * 通知当前展示的时Tab的页面
     */
    public void onTabSelected(int position, BaseFragment fragment) {
        // Positions 0 to 3 pass -1 and position 4 passes scene 2 and clears badge index 2. Any
        // other position leaves the tip unchanged.
        if (position == 0
                || position == 1
                || position == 2
                || position == 3) {
            ShelfTipManager.getInstance().showTip(-1);
        } else if (position == 4) {
            ShelfTipManager.getInstance().showTip(2);
            if (bubbleManager != null) {
                bubbleManager.clearBadge(2);
            }
        }
        // 切到第1个tab时隐藏发现气泡
        if(1 == position){
            // Passing true reports the switch as a bubble click.
            dismissDiscoverBubble(true);
        }
        // 切到第3个tab时关闭vip提示popupwindow
        try {
            // Selecting tab 3 while the popup is showing stores the same vip_tab_channel_
            // timestamp as a click, then dismisses the popup.
            if (position == 3) {
                if(isViewAttached() && !getView().getActivity().isFinishing()){
                    if(vipTipPopWindow != null && vipTipPopWindow.isShowing()) {
                        SPHelper.getInstance().setLong("vip_tab_channel_"
                                + PluginRely.getUserName(), System.currentTimeMillis());
                        vipTipPopWindow.dismiss();
                    }
                }
            }
        } catch (Throwable e) {
            LOG.E("popupwindow", e.getMessage());
        }

    }

    public void onTabVisibilityChanged(boolean visible) {
        // Only visible = true reaches the manager; hiding the tab is not forwarded.
        if (visible && bubbleManager != null) {
            bubbleManager.onVisibilityChanged(visible);
        }
    }

}
