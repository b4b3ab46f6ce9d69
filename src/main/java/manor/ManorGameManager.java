/*
 * Drives a per-user manor game fortune feature on the main tab screen. fetchFortune sends a signed
 * HTTP request, and its listener passes the reply to applyResponse. That method stores sex, draw
 * count, url and description both in fields and in shared preferences, then calls
 * refreshTipIfNeeded, which reaches checkAndShowTip and may swap the cloud tab icon through
 * applyTab. The code shares one instance through SingletonHolder and a weakly held
 * MainTabFragment, so setFragment must run before a reply arrives for the tab or tip to change.
 * restoreTab and restoreTabIcon undo what applyTab changed.
 */
package manor;

import app.bookshelf.sync.AppStatus;
import app.ui.widget.TabIconItem;
import app.ui.widget.TabIconView;
import app.ui.widget.TabItem;
import util.StringUtil;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.MainTabBottomItemView;

import app.mode.ModeManager;
import app.config.ConfigManager;
import config.ConfigCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ManorGameManager {

    public static final String TAG = "ManorGameManager ";
    /**
     * Set by setSex from the response; values 1 and 3 stop checkAndShowTip from swapping the tab
     * icon.
     */
    public int sex;
    /**
     * Fortune count from the response; any value above zero is persisted as the has-fortune flag.
     */
    public long drawCount;
    public String url;
    public String desc;
    /**
     * Tip bubble, built once on the first show and reused; removeTip detaches it and drops it so
     * the next show builds a new one.
     */
    public LinearLayout tipView;
    /**
     * Set true as soon as a show is scheduled and cleared only by hideTip, so further show calls
     * are ignored in between.
     */
    public boolean tipShowing;
    /**
     * Held weakly so this long-lived singleton does not keep the fragment alive; every user checks
     * get() for null.
     */
    public WeakReference<MainTabFragment> fragmentRef;
    /**
     * Handle of the last request, kept so reset, clear and handleFirstRun can cancel it.
     */
    public PluginRely.HttpChannelContainer httpContainer;
    /**
     * True while a request is in flight, which stops fetchFortune from starting a second one.
     */
    public boolean requesting;
    /**
     * Original icons of a TabIconView, recorded by applyTab; restoreTabIcon puts them back only
     * when both are non-zero.
     */
    public int tabIconSelected;
    public int tabIconNormal;
    /**
     * Track whether each kind of tab view currently shows the manor icon, so the icon is applied
     * once and restore does nothing when nothing was applied.
     */
    public boolean bottomTabApplied;
    public boolean tabViewApplied;
    public Runnable hideTask;
    public String spKeyIsBoy = "sp_key_manor_game_is_boy";
    public String spKeyHasFortune = "sp_key_manor_game_has_fortune";
    public String spKeyUrl = "sp_key_manor_game_url";
    public String spKeyBookShelfDesc = "sp_key_manor_book_shelf_desc";
    public String spKeyAnimNeedShow = "sp_key_manor_anim_need_show";
    public String spKeyMainTipsShown = "sp_key_manor_main_tips_has_shown";
    public String spKeyHasChangeIcon = "sp_key_manor_has_change_icon";
    public String spKeyLastIsLiteMode = "sp_key_manor_last_is_lite_mode";
    /**
     * Allows one fetch attempt until reset, resetFortuneChecked or handleFirstRun clears it.
     */
    public boolean fortuneChecked = false;

    public ManorGameManager() {

    }

    /**
     * Logs at error level under the class tag.
     */
    public static void log(String msg) {
        LOG.E("ManorGameManager ", msg);
    }

    /**
     * Posted with a 5000 ms delay by showTipView to auto-hide the bubble, and removed again in
     * hideTip.
     */
    private class HideTipTask implements Runnable {
        @Override
        public void run() {
            hideTip();
        }
    }

    /**
     * Shows the tip bubble above the given view.
     * @param topTitle anchor view
     * @param tip      tip text
     * @param saveDate save the last show date?
     */
    private void showBookshelfTip(final View topTitle, final String tip, final boolean saveDate) {
        //in bookshelf
        if (!(SPHelperTemp.getInstance().getBoolean("sp_manor_is_show_in_bookshelf" + Account.getInstance().getUserName(), true))) {
            // Per-user switch, read with a default of true, so the tip is suppressed only when it
            // was explicitly turned off.
            return;
        }
        if (tipShowing) {
            return;
        }
        if (fragmentRef == null || fragmentRef.get() == null) {
            return;
        }
        final MainTabFragment mainFragment = fragmentRef.get();
        if (topTitle == null || mainFragment == null || mainFragment.getView() == null) {
            return;
        }
        // Set before posting, so calls made before the runnable runs are ignored.
        tipShowing = true;
        // Defers building and placing the tip to the anchor's UI message queue.
        topTitle.post(new Runnable() {
            @Override
            public void run() {
                if (mainFragment == null || mainFragment.getView() == null) {
                    return;
                }
                if (mainFragment.getCoverFragmentManager() == null) {
                    return;
                }
                // Shows only when the main tab fragment is the top of the cover fragment stack;
                // the tip is not shown while another fragment covers it.
                if (mainFragment.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                    // An existing bubble only gets its text replaced before being shown again.
                    if (tipView != null) {
                        TextView txtTip = (TextView) (tipView.findViewById(R.id.id_tab_live_tip_text));
                        txtTip.setText(tip);
                        showTipView(topTitle, mainFragment, saveDate);
                    } else {
                        tipView = new LinearLayout(APP.getAppContext());
                        tipView.setBackgroundResource(R.drawable.icon_mine_tip);
                        tipView.setGravity(Gravity.CENTER);

                        final TextView txtTip = new TextView(mainFragment.getActivity());
                        txtTip.setId(R.id.id_tab_live_tip_text);
                        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        txtTip.setTextColor(mainFragment.getResources().getColor(R.color.color_dark_text_primary));
                        txtTip.setIncludeFontPadding(false);
                        txtTip.setText(tip);
                        txtTip.setEllipsize(TextUtils.TruncateAt.END);
                        tipView.addView(txtTip);

                        tipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap clears the stored has-fortune flag, opens the stored url
                                // when it is non-empty and the activity still exists, and then
                                // hides the tip.
                                PluginRely.setSPBoolean(spKeyHasFortune, false);
                                if (!TextUtils.isEmpty(url) && mainFragment.getActivity() != null) {
                                    PluginRely.startActivityOrFragment(mainFragment.getActivity(),
                                            PluginRely.appendURLParam(url), null);
                                }
                                hideTip();
                            }
                        });
                        tipView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
                        showTipView(topTitle, mainFragment, saveDate);
                    }

                }
            }
        });
    }

    /**
     * getInt throws JSONException when the code is missing, and fetchFortune's listener catches
     * it. Any non-zero code only removes the stored description.
     */
    private void applyResponse(String str) throws JSONException {
        JSONObject data = new JSONObject(str);
        int code = data.getInt("code");

        if (code == 0) {
            JSONObject jsonObject = data.optJSONObject("body");

            setSex(jsonObject.optInt("sex"));
            setDrawCount(jsonObject.optLong("drawCount"));
            setUrl(jsonObject.optString("url"));
            // The url is set before this check and the description after it, so checkAndShowTip
            // reads the new sex and drawCount but not the new desc.
            if (!StringUtil.isEmpty(url)) {
                refreshTipIfNeeded();
            }
            setDesc(jsonObject.optString("desc"));
        } else {
            clearDesc();
        }
    }

    /**
     * Handles two kinds of tab view. A MainTabBottomItemView's TabIconItem gets the manor icon
     * once. A TabIconView first has its normal and selected icons recorded so restoreTabIcon can
     * put them back. Both paths persist the changed-icon flag, which makes checkAndShowTip skip
     * applying again.
     */
    private void applyTab() {
        if (!isBlocked()) {
            View cloudTab = fragmentRef.get().getLiteTabView();

            if (cloudTab instanceof MainTabBottomItemView) {
                if (!isBlocked()) {
                    TabItem tabItem = ((MainTabBottomItemView) cloudTab).getTabItem();
                    if (tabItem instanceof TabIconItem && !bottomTabApplied) {
                        bottomTabApplied = true;
                        SPHelperTemp.getInstance().setBoolean(spKeyHasChangeIcon, true);
                        ((TabIconItem) tabItem).setIcon(R.drawable.icon_main_tab_manor);
                    }
                }
            } else if (cloudTab instanceof TabIconView && !tabViewApplied) {
                SPHelperTemp.getInstance().setBoolean(spKeyHasChangeIcon, true);
                // 记录
                final TabIconView cloudIcon = (TabIconView) cloudTab;
                tabIconNormal = cloudIcon.getNormalIcon();
                tabIconSelected = cloudIcon.getSelectedIcon();
                cloudIcon.setIcons(R.drawable.icon_main_tab_manor, R.drawable.icon_main_tab_manor);
                tabViewApplied = true;
            }
        }
    }

    private void restoreTab() {
        hideTip();
        restoreTabIcon(true);
    }

    /**
     * @param removeFlag 是否要将换肤标志位删除
     */
    private void restoreTabIcon(boolean removeFlag) {
        // 未换肤
        if (!bottomTabApplied && !tabViewApplied) {
            return;
        }
        if (fragmentRef != null && fragmentRef.get() != null) {
            View cloudTab = fragmentRef.get().getLiteTabView();
            if (cloudTab instanceof TabIconView) {
                if (removeFlag) {
                    SPHelperTemp.getInstance().setBoolean(spKeyHasChangeIcon, false);
                }
                if (tabIconNormal != 0 && tabIconSelected != 0) {
                    ((TabIconView) cloudTab).setIcons(tabIconNormal, tabIconSelected);
                }
                tabViewApplied = false;
            }

            if (cloudTab instanceof MainTabBottomItemView) {
                if (removeFlag) {
                    SPHelperTemp.getInstance().setBoolean(spKeyHasChangeIcon, false);
                }
                TabItem tabItem = ((MainTabBottomItemView) cloudTab).getTabItem();
                // bottomTabApplied is cleared only when the tab item really is a TabIconItem.
                if (tabItem instanceof TabIconItem) {
                    ((TabIconItem) tabItem).setIcon(-1);
                    bottomTabApplied = false;
                }
            }
        }
    }

    private void setDesc(String d) {
        this.desc = d;
        PluginRely.setSPString(spKeyBookShelfDesc, desc);
    }

    private void setDrawCount(long count) {
        this.drawCount = count;
        // For example, a count of 3 stores true and a count of 0 stores false.
        PluginRely.setSPBoolean(spKeyHasFortune, count > 0);
    }

    private void setUrl(String u) {
        this.url = u;
        PluginRely.setSPString(spKeyUrl, url);
    }

    /**
     * The bubble is placed next to the anchor's horizontal centre. offsetX is half the width of
     * the bubble's background drawable, so its right edge ends offsetX past that centre. For
     * example, anchor left 100, width 40, offsetX 10 and tip width 120 give x = 100 + 20 + 10 -
     * 120 = 10. measure(0, 0) uses an unspecified spec, so the sizes are the content sizes.
     */
    private void showTipView(final View topTitle, final MainTabFragment fragment, boolean saveDate) {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        if (isBlocked()) {
            return;
        }
        final ViewGroup fragmentRootView = (ViewGroup) fragment.getView().getRootView();
        if (fragmentRootView != null && tipView != null && !isTipShowing(fragment)) {
            // Saving today's date lets checkAndShowTip tell that the tip was already shown today.
            if (saveDate) {
                SPHelperTemp.getInstance().setString("sp_key_manor_tips_last_show_date", DATE.getDateYMD());
            }
            tipView.setVisibility(View.VISIBLE);
            // Added only when it is not already attached, because addView throws
            // IllegalStateException for a view that already has a parent.
            if (fragmentRootView != null && fragmentRootView.indexOfChild(tipView) <= -1 && tipView.getParent() == null) {
                fragmentRootView.addView(tipView);
            }
            tipView.measure(0, 0);
            ImageView imageView = new ImageView(fragment.getActivity());
            imageView.setImageResource(R.drawable.icon_mine_tip);
            imageView.measure(0, 0);
            int offsetX = imageView.getMeasuredWidth() / 2;
            // Moves the bubble up by its own height, less 12 dp. Non-immersive screens add the
            // status bar height, because the root view then includes the status bar.
            int offsetY = -tipView.getMeasuredHeight() + Util.dipToPixel2(12);
            if (!fragment.getIsImmersive()) {
                offsetY = offsetY + Util.getStatusBarHeight();
            }
            tipView.setX(topTitle.getLeft() + topTitle.getMeasuredWidth() / 2 + offsetX - tipView.getMeasuredWidth());
            tipView.setY(topTitle.getY() + offsetY);
            tipView.setAlpha(0);
            tipView.animate().setDuration(300).alpha(1.0f).start();
            // Paired with dismissPopupView in hideTip.
            Util.showPopupView();
            // auto dismiss after 5 seconds
            hideTask = (new HideTipTask());
            tipView.postDelayed(hideTask, 5000);
        }

    }


    private void hideTip() {
        tipShowing = false;
        if (tipView != null) {
            Util.dismissPopupView();
            tipView.setVisibility(View.GONE);
        }
        // Removing the pending auto-hide stops an older task from hiding a tip shown later.
        if (hideTask != null && tipView != null) {
            tipView.removeCallbacks(hideTask);
        }
    }

    /**
     * Unlike hideTip, this also detaches the bubble. The reference is dropped only when the bubble
     * had a parent.
     */
    public void removeTip() {
        hideTip();
        if (tipView != null && tipView.getParent() != null) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
            tipView = null;
        }
    }

    /**
     * Only the stored value is removed; the desc field keeps its value until getDesc reads
     * preferences again.
     */
    private void clearDesc() {
        SPHelperTemp.getInstance().remove(spKeyBookShelfDesc);
    }

    /**
     * Nothing happens below API 23. The first call after the last-lite-mode flag is unset undoes
     * the tab change, clears the tip and icon flags, cancels any request and fetches again. The
     * flag is then set, so later calls only rewrite it.
     */
    public void handleFirstRun() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // 第一次进来
        if (!PluginRely.getSPBoolean(spKeyLastIsLiteMode, false)) {
            restoreTab();
            SPHelperTemp.getInstance().setBoolean(spKeyHasChangeIcon, false);
            SPHelperTemp.getInstance().setBoolean(spKeyMainTipsShown, false);

            fortuneChecked = false;
            // Both flags must be cleared here, or fetchFortune would return at once.
            requesting = false;
            if (httpContainer != null) {
                httpContainer.cancel();
            }

            fetchFortune();
        }
        PluginRely.setSPBoolean(spKeyLastIsLiteMode, true);
    }


    /**
     * The instance is created when this holder class is first loaded, and getInstance always
     * returns that one object.
     */
    public static class SingletonHolder {
        public static ManorGameManager instance = new ManorGameManager();

        public static ManorGameManager getInstance() {
            return instance;
        }
    }

    /**
     * Does nothing until setFragment or checkAndShowTip has stored a fragment that is still alive.
     */
    private void refreshTipIfNeeded() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            checkAndShowTip(fragmentRef.get());
        }
    }

    private void checkAndShowTip(MainTabFragment fragment) {
        if (fragment == null || isBlocked()) {
            return;
        }

        // The weak reference is replaced only when it points at a different or collected fragment.
        if (fragmentRef == null || fragmentRef.get() != fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        // Skipped while the config manager is running or the mode manager is enabled.
        if (ConfigManager.getInstance().running) {
            return;
        }

        if (ModeManager.getInstance().enabled) {
            return;
        }

        boolean shouldShowTip = true;

        boolean hasApplySkin = SPHelperTemp.getInstance().getBoolean(spKeyHasChangeIcon, false);

        boolean mainTipsShown = SPHelperTemp.getInstance().getBoolean(spKeyMainTipsShown, false);

        // For example, sex 2 keeps shouldShowTip true, while 1 or 3 sends control to the date
        // check instead.
        if (sex == 1 || sex == 3) {
            shouldShowTip = false;
        }

        fragment.getLiteTabView();

        // On the first pass the tips-shown flag is persisted at once, and the icon swap is posted
        // to the main handler only if no icon change is recorded.
        if (!mainTipsShown && shouldShowTip) {
            SPHelperTemp.getInstance().setBoolean(spKeyMainTipsShown, true);
            if (!hasApplySkin) {
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyTab();
                    }
                });
            }
        } else {
            // Returns when the last saved show date equals today's date.
            String lastShowDate = SPHelperTemp.getInstance().getString("sp_key_manor_tips_last_show_date", "");
            if (lastShowDate.equals(DATE.getDateYMD())) {
                return;
            } else {
                if (drawCount > 0) {
                    String tip = drawCount + "财富值待领取";
                }
            }
        }
    }

    private boolean isBlocked() {
        return AppStatus.isRestricted();
    }

    /**
     * True only when the bubble is a direct child of the fragment's root view and is visible.
     */
    private boolean isTipShowing(MainTabFragment fragment) {
        int index = -1;
        if (tipView != null && fragment.getView() != null && fragment.getView().getRootView() != null) {
            ViewGroup fragmentRootView = (ViewGroup) fragment.getView().getRootView();
            index = fragmentRootView.indexOfChild(tipView);
        }
        return index > -1 && tipView.getVisibility() == View.VISIBLE;
    }

    /**
     * Undoes the tab change and clears the tips-shown flag, so the next checkAndShowTip takes the
     * first-time path. It also re-arms fetchFortune.
     */
    public void reset() {
        restoreTab();
        SPHelperTemp.getInstance().setBoolean(spKeyMainTipsShown, false);
        fortuneChecked = false;
        requesting = false;
        if (httpContainer != null) {
            httpContainer.cancel();
        }
    }

    public static ManorGameManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setFragment(MainTabFragment f) {
        fragmentRef = new WeakReference<>(f);
    }

    public void setSex(int s) {
        this.sex = s;
        // For example, sex 3 stores false and any other value stores true.
        PluginRely.setSPBoolean(spKeyIsBoy, sex != 3);
    }

    /**
     * Only drops the bubble reference without detaching it, and cancels any request in flight.
     */
    public void clear() {
        tipView = null;
        requesting = false;
        tipShowing = false;
        if (httpContainer != null) {
            httpContainer.cancel();
        }
    }

    @NonNull
    public String getDesc() {
        // Re-read from preferences on each call and written back into the field; the "" default
        // keeps the result non-null.
        desc = SPHelperTemp.getInstance().getString(spKeyBookShelfDesc, "");
        return desc;
    }

    @NonNull
    public String getUrl() {
        // Same pattern as getDesc, using the stored url.
        url = SPHelperTemp.getInstance().getString(spKeyUrl, "");
        return url;
    }

    public void resetFortuneChecked() {
        fortuneChecked = false;
    }

    public void fetchFortune() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return;
        }
        // in bookshelf
        if (!(SPHelperTemp.getInstance().getBoolean("sp_manor_is_show_in_bookshelf" + Account.getInstance().getUserName(), true))) {
            return;
        }
        // fortuneChecked is set before the requesting check, so a call made while a request is in
        // flight still uses up the single attempt.
        if (fortuneChecked) {
            return;
        }
        fortuneChecked = true;
        if (requesting) {
            return;
        }
        requesting = true;
        Map<String, String> map = new HashMap<>();
        // The user name is put in only so addSignParam can compute the signature, and then it is
        // removed from the query string.
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.remove("usr");
        String value = Util.getUrledParamStr(map);
        String url = URL.URL_MANOR_GAME_FORTUNE + value;

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object t, Object... patameter) {
                switch (type) {
                    // Types -1 and 0 only clear requesting. Type 5 hands the payload to
                    // applyResponse as a string. Other types are ignored and leave requesting set.
                    case -1:
                    case 0: {
                        requesting = false;
                        break;
                    }
                    case 5: {
                        try {
                            applyResponse((String) t);
                        } catch (JSONException e) {
                            // A parse failure is only printed, and requesting is still cleared
                            // below.
                            e.printStackTrace();
                        }
                        requesting = false;
                        break;
                    }
                    default: {

                    }
                }
            }
        };
        // Kept so a later reset can cancel the request.
        httpContainer = PluginRely.getUrlString(false, PluginRely.appendURLParam(url), httpListener, null);
    }

    public void onTabChanged(int old, int newPos) {
        // The cloud tab sits at position 2 in the new layout and at 4 otherwise. For example, in
        // the new layout a move from 0 to 2 restores the icons, keeps the changed-icon flag, sets
        // the animation flag and hides the tip. A repeated 2 to 2 does the same but leaves the
        // animation flag untouched.
        int cloudPosition = ConfigCenter.getInstance().isNewLayout() ? 2 : 4;
        if (newPos == cloudPosition) {
            restoreTabIcon(false);
            // 可能是同tab内重复触发
            if (newPos != old)
                PluginRely.setSPBoolean(spKeyAnimNeedShow, true);

            hideTip();
        } else {
            // Leaving the cloud tab clears the animation flag.
            PluginRely.setSPBoolean(spKeyAnimNeedShow, false);
        }
    }
}
