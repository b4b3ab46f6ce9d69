/*
 * Runs the main bottom-tab screen. It builds the tab buttons from AppStatus tab lists, creates
 * each tab's child fragment only when that tab is first selected, and drives the child's lifecycle
 * by hand. AppStatus.currentTab and pendingTab are the shared record of the selected tab. Every
 * selection goes through switchTab: hide and save the old child, get or create the new one, attach
 * its view, then start it if the screen is showing. Mode listeners registered in onCreateView
 * destroy and rebuild the whole tab set on a free, lite, fee or channel change, and onDestroy
 * removes them. Lifecycle, back, menu and result callbacks are forwarded to the children.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentHostCallback;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AbTestManager;
import app.util.PresetBookManager;
import util.StringUtil;

import router.PluginRouter;

import tracker.ActionTracker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.live.LiveNotice;
import com.torbedor.iReader.live.LiveNoticeView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.MainTabReadMoreView;
import com.torbedor.iReader.ui.view.widget.MainTabBottomItemView;
import com.torbedor.iReader.utils.WelfareMsgManager;

import app.login.ui.DiscoverTabPresenter;

import freemode.FreeModeRequest;
import freemode.PopupConfig;
import freemode.TtsUtil;

import app.bookshelf.sync.AppStatus;
import app.bookshelf.sync.AppStatus.TabInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import account.login.LoginEntrySource;
import account.login.LoginHelper;

import notice.NoticeManager;

import app.newuser.ui.NewUserPreferenceBaseView;
import app.newuser.ui.NewUserUndertakeUtil;

import app.bookshelf.NotifyTipHelper;
import app.bookshelf.BookOpenHelper;

import app.core.StateRecover;

import app.bookshelf.sign.ShelfNewUserRepository;
import app.bookshelf.ShelfTipManager;

import floatview.FloatViewManager;

import task.TaskWidgetManager;

import manor.ManorGameManager;

import config.ConfigCenter;
import config.ConfigListener;

import popup.GuideHelper;

import dialog.FreeModeDialog;

import tabview.TabItemView;

import wrapper.ViewWrapper;

import share.ShareConfig;

import reader.BookOpener;

import tflogin.TfLoginManager;

import growth.UgManager;

import mine.MineActivityHelper;

/**
 * Used as a container, not an inflated screen: the tab bar layout passed in as the parent view
 * becomes this fragment's view, and child tab fragments are added to it directly.
 */
public class MainTabFragment extends BaseFragment<DiscoverTabPresenter> {

    /**
     * switchTab writes the newly selected index to SPHelperTemp under this key each time a
     * different tab is selected.
     */
    public static final String MAIN_TAB_SP_KEY = "SP_MAIN_TAB";
    public static final String IS_NEW_KEY = "is_new";
    /**
     * onSaveInstanceState stores AppStatus.currentTab under this key, and resolveInitialPosition
     * reads it back with -1 as the default.
     */
    public static final String TAB_FOCUS_KEY = "tabFocus";

    public GuideUI guideUI;

    /**
     * Indexed by tab position; a slot stays null until obtainFragment first creates that tab. Each
     * rebuild replaces the array with a new one sized from the tab count at that moment, so
     * indexes from before a rebuild may fall outside it.
     */
    public TabHolder[] tabHolders = new TabHolder[AppStatus.tabCount];

    /**
     * Pairs a child fragment with the Bundle that hideCurrentTab fills from the child's
     * onSaveInstanceState each time the tab is hidden.
     */
    public static class TabHolder {
        public BaseFragment fragment;
        public Bundle savedState;
    }

    public NightAnimateMainTabFrameLayout tabFrameLayout;

    public LiveNoticeView liveNoticeView;

    /**
     * True between this fragment's onResume and onPause, so the current child gets exactly one
     * onResume or onPause per transition; switchTab also starts a new child when this is set and
     * val is 1.
     */
    public boolean resumed;
    /**
     * Set by setTopVisible; showLiveNotice shows nothing while it is false.
     */
    public boolean topVisible;
    /**
     * Becomes true once resolveInitialPosition has run. Tab rebuilds select a tab only after that,
     * because before it onCreateView makes the first selection.
     */
    public boolean initialPositionSet = false;
    /**
     * Set when state recovery reopened a book directly, which makes showReadMoreBanner skip the
     * banner.
     */
    public boolean bookOpened = false;
    public FreeModeDialog freeModeDialog;
    /**
     * Filled by checkFreeModeDialog from preferences and passed to the dialog when it is created.
     */
    public String freeModeDialogUrl;

    public MainTabFragment() {
        // The presenter exists from construction, before any lifecycle callback, and setTopVisible
        // and switchTab call it without a null check.
        setPresenter(new DiscoverTabPresenter(this));
    }

    /**
     * 免费模式弹窗的点击处理
     */
    public View.OnClickListener popClickListener = new View.OnClickListener() {
        // The open button asks FreeControl for mode 5. The detail button opens the detail URL of
        // the current free data with URL.appendURLParam applied, and does nothing when there is no
        // free data.
        @Override
        public void onClick(View v) {
            if (R.id.one_bt_open == v.getId()) {
                FreeControl.getInstance().requestSetFree(5, new FreeModeRequest.Callback() {
                    @Override
                    public void onSuccess(final PopupConfig data) {
                        // The result is handled on getHandler(), which is the current tab's
                        // handler whenever a tab is selected.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a reply whose mode is 5 counts as success. The switch
                                // animation is shown at once, and changeMode runs 5000 ms later on
                                // the application main handler; any other reply shows an error
                                // toast.
                                if (data != null && data.getMode() == 5) {
                                    SwitchFreeModeAnimFragment.show();
                                    IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FreeControl.getInstance().changeMode(data);
                                        }
                                    }, 5000);
                                } else {
                                    PluginRely.showToast("发生错误，请重试！");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String desc) {
                        // Failures with an empty description show no toast.
                        if (!StringUtil.isEmpty(desc)) {
                            PluginRely.showToast(desc);
                        }
                    }

                });

            } else if (R.id.for_detail == v.getId()) {
                PopupConfig data = FreeControl.getInstance().getFreeData();
                if (data != null) {
                    PluginRouter.openUrl(getActivity(), URL.appendURLParam(data.getDetailUrl()), null);
                }
            }
        }
    };

    /**
     * 监听模式切换
     */
    public final TtsUtil freeModeListener = new TtsUtil() {
        // Registered in onCreateView and removed in onDestroy. Free and lite changes both rebuild
        // the tabs; a change to fee mode also checks the recommendation dialog after the fee tabs
        // are built.
        @Override
        public void onChangeToFreeMode() {
            LOG.D("TouFang.Manager", "onChangeToFreeMode");
            switchToFreeMode();
        }

        @Override
        public void onChangeToLiteMode() {
            LOG.D("TouFang.Manager", "onChangeToLiteMode");
            switchToLiteMode();
        }

        @Override
        public void onChangeToFeeMode() {
            LOG.D("TouFang.Manager", "onChangeToFeeMode");
            switchToFeeMode();
            checkFreeRecomDialog();
        }
    };

    /**
     * 监听渠道配置变化
     */
    public final ConfigListener channelListener = new ConfigListener() {
        // A mode change resets channel data and sets FreeControl's assign flag before changeMode.
        // A tab rebuild that reads isAssignPosition then selects the assigned tab instead of the
        // one that was selected before.
        @Override
        public void onModeChanged() {
            ChannelManager.getInstance().resetData();
            FreeControl.getInstance().setAssignPosition(true);
            FreeControl.getInstance().changeMode();
        }

        @Override
        public void onChannelChanged() {
            // A channel change only resets channel data and rebuilds from the channel tab list;
            // the assign flag is left alone.
            ChannelManager.getInstance().resetData();
            rebuildTabsAfterChannelReset();
        }
    };

    /**
     * Every created child gets the result, not just the current one, before super handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null) {
                tabHolders[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public boolean isUseToolbar() {
        return false;
    }

    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeat clicks that Util.inQuickClick(100) reports as too quick are dropped before
            // any state changes.
            if (Util.inQuickClick(100)) {
                return;
            }
            ActionTracker.tabClicked = true;
            int tabpos = (Integer) v.getTag();
            // Captured before setPosition changes AppStatus.currentTab, so the shelf tip and task
            // widget see the tab being left.
            int lastTab = AppStatus.currentTab;
            if (tabpos != AppStatus.currentTab) {
                setPosition(tabpos, true);
                AppStatus.onTabClick(tabpos, getTabFragment(tabpos));
                if (lastTab == 0) {
                    ShelfTipManager.getInstance().dismissTip();
                }
                if (tabpos == 0 && ShelfTipManager.getInstance().canShowTip()) {
                    ShelfTipManager.getInstance().refreshTip();
                }
                // The float view and the task widget are attached when switching to any tab except
                // index 4.
                if (tabpos != 4) {
                    FloatViewManager.getInstance().attach(MainTabFragment.this);
                }
                if (tabpos != 4) {
                    TaskWidgetManager.getInstance().attach(MainTabFragment.this);
                }
                TaskWidgetManager.getInstance().onTabSwitch(lastTab, tabpos);
            } else {
                getHandler().sendEmptyMessage(910030);
                if (mPresenter != null) {
                    mPresenter.onTabSelected(tabpos, getTabFragment(tabpos));
                }
            }
            // The mine tab dot is refreshed after both a switch and a reselect.
            refreshMineDot();
        }
    };

    private void addTabItems(List<TabInfo> tabList, int tabCount) {
        // Each button's tag is its list index, which tabClickListener reads back as the target
        // position. Every button starts unchecked; the caller chooses which one to check.
        for (int i = 0; i < tabCount; i++) {
            TabInfo ti = tabList.get(i);
            final MainTabBottomItemView view = new MainTabBottomItemView(getActivity());
            view.setContent(ti.icon, getResources().getString(ti.titleRes));
            Util.setContentDesc(view, ti.contentDesc);
            view.setTag(i);
            view.setOnClickListener(tabClickListener);
            tabFrameLayout.addTab(view);
            //先全部设置为未选中状态
            setTabChecked(i, false);
            addThemeView(view);
        }
        // The task widget is notified once after all buttons exist, not once per button.
        TaskWidgetManager.getInstance().onTabsCreated();
    }

    /**
     * Restyles only the bottom buttons; child fragments and AppStatus.currentTab are left as they
     * were.
     */
    private void rebuildTabs() {
        //重建底部的按钮的样式
        try {
            if (tabFrameLayout == null) {
                return;
            }

            // The existing tab views are collected through getTab before clearTabs runs, then
            // removed from the layout afterwards.
            ArrayList<View> removeViews = new ArrayList<>();
            for (int i = 0; i < tabFrameLayout.getTabCount(); i++) {
                View v = tabFrameLayout.getTab(i);
                removeViews.add(v);
            }
            tabFrameLayout.clearTabs();

            for (int i = 0; i < removeViews.size(); i++) {
                View v = removeViews.get(i);
                tabFrameLayout.removeView(v);
            }
            AppStatus.initTabs();
            List<TabInfo> tabList = AppStatus.getTabs();
            int tabCount = tabList.size();
            // currentTab is not reset, so the same index is checked again in the new list and the
            // status bar is updated for it. That index must exist in the rebuilt list.
            addTabItems(tabList, tabCount);
            //重建后重新选中当前tab
            View currentTabView = tabFrameLayout.getTab(AppStatus.currentTab);
            ((TabItemView) currentTabView).setChecked(true, false);
            ((ActivityBookShelf) getActivity()).updateStatusBarBackground(AppStatus.currentTab);
        } catch (Throwable e) {

        }

    }

    /**
     * Child fragments get onDestroy and the holder array is recreated at
     * AppStatus.channelTabCount. Every view, including overlays, is removed from the layout before
     * the channel buttons are added.
     */
    private void rebuildTabsAfterChannelReset() {
        //重建底部的按钮的样式
        AppStatus.initChannelTabs();
        AppStatus.tabCount = AppStatus.getChannelTabs().size();
        for (TabHolder tab : tabHolders) {
            if (tab != null) {
                BaseFragment human = tab.fragment;
                if (human != null) {
                    human.onDestroy();
                }
            }
        }
        tabHolders = new TabHolder[AppStatus.channelTabCount];
        tabFrameLayout.removeAllViews();
        tabFrameLayout.clearTabs();

        List<TabInfo> tabList = AppStatus.getChannelTabs();
        int tabCount = tabList.size();
        // Clearing currentTab and pendingTab makes the next setPosition a fresh selection, so
        // nothing tries to hide a destroyed fragment.
        AppStatus.currentTab = -1;
        AppStatus.pendingTab = -1;
        addTabItems(tabList, tabCount);
        // After startup, a channel rebuild always lands on tab 2 and records recover state 6.
        // Before startup, onCreateView's own selection covers it.
        if (initialPositionSet) {
            setPosition(2);
            StateRecover.setState(6);
        }
    }

    /**
     * The presenter is told about every visibility change. A float view or task widget whose
     * attach was left pending is attached only when the tabs become visible.
     */
    public void setTopVisible(boolean isVisible) {
        topVisible = isVisible;
        mPresenter.onTabVisibilityChanged(isVisible);
        if (isVisible && FloatViewManager.getInstance().pendingAttach) {
            FloatViewManager.getInstance().attach(this);
        }
        if (isVisible && TaskWidgetManager.getInstance().pendingAttach) {
            TaskWidgetManager.getInstance().attach(this);
        }
        if (topVisible) {
            updateTabState();
        }
    }

    public boolean isTopVisible() {
        return topVisible;
    }

    /**
     * Returns false when no cover fragment manager is set.
     */
    public boolean isTopFragment() {
        CoverFragmentManager coverFragmentManager = getCoverFragmentManager();
        if (coverFragmentManager == null) {
            return false;
        }
        return coverFragmentManager.getTopFragment() == this;
    }

    public View getPublishTabView() {
        // Returns null unless the layout holds exactly AppStatus.fullTabCount buttons;
        // refreshPublishDot then skips the dot.
        if (tabFrameLayout.getTabCount() != AppStatus.fullTabCount) {
            return null;
        }
        return tabFrameLayout.getTab(2);
    }

    public View getLiteTabView() {
        // The tab count check applies only while the task widget is enabled. The lite tab is index
        // 3 in lite mode and index 4 otherwise.
        if (TaskWidgetManager.getInstance().isEnabled() && tabFrameLayout.getTabCount() != AppStatus.fullTabCount) {
            return null;
        }
        if (FreeControl.getInstance().isCurrentLiteMode()) {
            return tabFrameLayout.getTab(3);
        } else {
            return tabFrameLayout.getTab(4);
        }
    }

    public View getFreeTabView() {
        // Index 1 is returned only when the layout holds exactly AppStatus.tabCount buttons.
        if (tabFrameLayout.getTabCount() != AppStatus.tabCount) {
            return null;
        }
        return tabFrameLayout.getTab(1);
    }

    public NightAnimateMainTabFrameLayout getTabFrameLayout() {
        return tabFrameLayout;
    }

    private void showGuide() {
        if (tabFrameLayout == null) {
            return;
        }
        // The "guide9" guide (1002) is shown 800 ms later. By then the fragment may be detached or
        // the activity finishing, so those are checked again inside the runnable, along with
        // whether another guide is already showing.
        if (GuideUtil.needShowGuide("guide9", 1002)) {
            if (guideUI == null) {
                guideUI = new GuideUI();
            }
            tabFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GuideHelper.getInstance().isShowing()) {
                        return;
                    }
                    if (tabFrameLayout == null || getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // The guide is anchored on the activity's parent activity; any exception
                        // from postShow is only logged.
                        guideUI.postShow(getActivity().getParent(), tabFrameLayout, "guide9");
                    } catch (Exception e) {
                        LOG.E("log", e.getMessage());
                    }
                }
            }, 800);
        }
    }

    public void showLiveNotice(LiveNotice notice) {
        // The notice needs three things at once: the current plugin activity has the same local
        // class name as this fragment's activity, this fragment is the top cover fragment, and the
        // tabs are top-visible.
        boolean isCurrActivity = PluginRely.getCurrActivity() != null
                && PluginRely.getCurrActivity().getLocalClassName().equals(getActivity().getLocalClassName());
        boolean isTop = getCoverFragmentManager() != null && equals(getCoverFragmentManager().getTopFragment());
        if (isCurrActivity && isTop && topVisible && tabFrameLayout != null) {
            // A new notice view is created only when none exists or the last one is no longer
            // attached. A notice that arrives while one is on screen is dropped.
            if (liveNoticeView == null || liveNoticeView.getParent() == null) {
                liveNoticeView = new LiveNoticeView(getContext());
                liveNoticeView.setNotice(notice);
                tabFrameLayout.addView(liveNoticeView);
            }
        }
    }

    private void showNewUserPreference() {
        // The check group is assigned before any test, and a book waiting to open suppresses the
        // preference page.
        NewUserUndertakeUtil.assignCheckGroup();
        if (!StateRecover.hasPendingBook && NewUserUndertakeUtil.shouldShowPreference()) {
            // On this channel the page is never shown; both preference flags are cleared instead.
            if (APP.isTouFangChannel()) {
                PluginRely.setSPBoolean("new_user_prefer_view_showing", false);
                PluginRely.setSPBoolean("shouldOpenNewUserPreferencePage", false);
            } else {
                NewUserPreferenceBaseView preferenceView = new NewUserPreferenceBaseView(getContext(), null);
                // Check group "1" gives display flags (false, true) and "2" gives (false, false).
                // Any other group, including the "0" default, keeps the view's own defaults.
                if (PluginRely.getSPString("new_user_preference_check_group", "0").equals("1")) {
                    preferenceView.setDisplayFlags(false, true);
                } else if (PluginRely.getSPString("new_user_preference_check_group", "0").equals("2")) {
                    preferenceView.setDisplayFlags(false, false);
                }
                // In Android, setting even a null click listener makes the view clickable, so taps
                // on the overlay do not reach the tabs beneath it.
                preferenceView.setOnClickListener(null);
                tabFrameLayout.addView(preferenceView);
            }
        }
    }

    private void scheduleNewUserPreference() {
        // The delay is the check group counter times 100 ms, for example 3 → 300 ms. A counter of
        // zero or less, or a pending book, runs the check at once.
        if (NewUserUndertakeUtil.sCheckGroupCounter > 0 && !StateRecover.hasPendingBook) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNewUserPreference();
                }
            }, NewUserUndertakeUtil.sCheckGroupCounter * 100);
        } else {
            showNewUserPreference();
        }
    }

    /**
     * Binds the task widget and the game manager to this fragment before any view exists, and
     * clears the flag that marks the new-user preference view as showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskWidgetManager.getInstance().bind(this);
        ManorGameManager.getInstance().setFragment(this);
        PluginRely.setSPBoolean("new_user_prefer_view_showing", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGuide();
    }

    /**
     * The recommendation dialog is checked on every resume. The child is resumed only when this
     * fragment was not already resumed, which keeps resume and pause calls paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkFreeRecomDialog();
        if (!resumed) {
            TabHolder holder = getCurrentTabHolder();
            if (holder != null) {
                BaseFragment human = holder.fragment;
                if (human != null) {
                    human.onResume();
                }
            }
            refreshMineDot();
            refreshPublishDot();
        }
        resumed = true;
        // The task widget attaches and loads here unless AppStatus reports the load as skipped.
        if (!AppStatus.isLoadSkipped()) {
            TaskWidgetManager.getInstance().attach(MainTabFragment.this);
            TaskWidgetManager.log("load data by mainTabFragment resume");
            TaskWidgetManager.getInstance().loadData();
        }
        refreshBookShelf();
        updateTabState();
        AbTestManager.requestNewUserBookDetailAbTest();
        Util.refreshIsOpenTTSInfo();
    }

    /**
     * Mirrors onResume: the child is paused only if a matching resume happened. The float view is
     * detached only when it is attached to this fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (resumed) {
            TabHolder holder = getCurrentTabHolder();
            if (holder != null) {
                BaseFragment human = holder.fragment;
                if (human != null) {
                    human.onPause();
                }
            }
        }
        resumed = false;

        if (FloatViewManager.getInstance().isAttachedTo(MainTabFragment.this)) {
            FloatViewManager.getInstance().detach();
        }
    }

    /**
     * Only the current child is started; other created tabs were stopped in hideCurrentTab when
     * they were hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        TabHolder holder = getCurrentTabHolder();
        if (holder != null) {
            BaseFragment human = holder.fragment;
            if (human != null) {
                human.onStart();
            }
        }
    }

    /**
     * Besides stopping the current child, the task widget is stopped and the game manager's state
     * is cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        TabHolder holder = getCurrentTabHolder();
        if (holder != null) {
            BaseFragment human = holder.fragment;
            if (human != null) {
                human.onStop();
            }
        }
        TaskWidgetManager.getInstance().onStop();
        ManorGameManager.getInstance().clear();
    }

    /**
     * Removes the two listeners added in onCreateView and destroys every created child, including
     * hidden ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FreeControl.getInstance().removeObserver(freeModeListener);
        ConfigCenter.getInstance().removeListener(channelListener);
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null) {
                tabHolders[i].fragment.onDestroy();
            }

        }
        ShelfNewUserRepository.getInstance().removeAllObservers();
    }

    /**
     * In channel mode the theme change does not touch the buttons. Otherwise they are restyled
     * only in lite or free mode.
     */
    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        if (ConfigCenter.getInstance().isChannelMode()) {
            return;
        }
        if (FreeControl.getInstance().isCurrentLiteMode() || FreeControl.getInstance().isCurrentFreeMode()) {
            rebuildTabs();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].fragment != null) {
                tabHolders[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * While a tab is selected, messages sent through getHandler() go to that child's handler, not
     * this fragment's. This relies on the current holder having a non-null fragment.
     */
    @Override
    public Handler getHandler() {
        TabHolder holder = getCurrentTabHolder();
        if (holder != null) {
            return holder.fragment.getHandler();
        }
        return super.getHandler();
    }

    /**
     * 回退
     */
    @Override
    public boolean onBackPress() {
        // The current child gets the back press first; this fragment handles it only if the child
        // returns false.
        TabHolder holder = getCurrentTabHolder();
        if (holder != null) {
            BaseFragment human = holder.fragment;
            if (human != null) {
                if (human.onBackPress()) {
                    return true;
                }
            }
        }
        return super.onBackPress();
    }

    /**
     * Only the first refreshPublishDot call reads ActionTracker.publishRedDotFlag; it is cleared
     * after any call that finds the publish tab view.
     */
    public boolean firstPublishCheck = true;

    /**
     * Each hidden tab's non-empty saved Bundle is stored under its index as a string, for example
     * key "2" for tab 2.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_FOCUS_KEY, AppStatus.currentTab);
        for (int i = 0; i < tabHolders.length; i++) {
            if (tabHolders[i] != null && tabHolders[i].savedState != null && !tabHolders[i].savedState.isEmpty()) {
                outState.putBundle(String.valueOf(i), tabHolders[i].savedState);
            }
        }
    }

    /**
     * Nothing is inflated: the parent is used as the view only if it is a
     * NightAnimateMainTabFrameLayout; otherwise tabFrameLayout stays null. Listeners are
     * registered before the channel or free mode is initialised.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");
        if (root instanceof NightAnimateMainTabFrameLayout) {
            tabFrameLayout = (NightAnimateMainTabFrameLayout) root;
        }
        //主页先屏蔽普通弹窗
        PluginRely.setSPBoolean("sp_key_is_forbid_common_dialog", true);
        FreeControl.getInstance().addObserver(freeModeListener);
        LOG.D("TouFang.Manager", "onCreateView");
        ConfigCenter.getInstance().addListener(channelListener);
        if (ConfigCenter.getInstance().isChannelMode()) {
            initChannelMode();
        } else {
            initFreeMode();
        }
        // hasPendingBook is set before the preference and banner logic runs, so those stay hidden.
        // A login is required first only when the phone token id and the third-party id are both
        // set and differ, and the account is not bound.
        if (APP.needOpenBookBundle != null) {
            StateRecover.hasPendingBook = true;
            String mPhoneCMCCTokenID = TfLoginManager.getInstance().getPhoneTokenId();
            String thirdIDCurrent = Account.getInstance().getThirdId();
            if (!TextUtils.isEmpty(mPhoneCMCCTokenID)
                    && !TextUtils.isEmpty(thirdIDCurrent)
                    && !thirdIDCurrent.equals(mPhoneCMCCTokenID)
                    && !Account.getInstance().isBound()) {
                TfLoginManager.getInstance().setPhoneTokenId("");
                // The same runnable is passed as both the success and the fallback callback, so
                // the pending book opens whether or not the login succeeds.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        openPendingBook();
                    }
                };
                LoginHelper.requireLoginWithFallback(getActivity(), runnable, runnable, 0, 0, true, LoginEntrySource.TFLogin);
            } else {
                openPendingBook();
            }
        }
        // The start tab is resolved only after pending-book handling, and resolving it may itself
        // reopen a recovered book.
        int position = resolveInitialPosition(savedInstanceState);
        LOG.time("MainTabFragment setPosition start");
        setPosition(position);
        addThemeView(tabFrameLayout);
        saveInstallTime();
        showReadMoreBanner();
        return tabFrameLayout;
    }

    /**
     * The current child's answer is returned as is; super is asked only when there is no child.
     */
    @Override
    public boolean onMenuOpened() {
        TabHolder holder = getCurrentTabHolder();
        if (holder != null) {
            BaseFragment human = holder.fragment;
            if (human != null) {
                return human.onMenuOpened();
            }
        }
        return super.onMenuOpened();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // The call to the child's onFragmentResult goes through a method looked up with
        // Util.getMethod. Access and invocation exceptions are logged, and super runs in every
        // case.
        if (getCurrentTabHolder() != null && getCurrentTabHolder().fragment != null) {
            Method method = Util.getMethod(BaseFragment.class, "onFragmentResult",
                    new Class[]{int.class, int.class, Intent.class});
            try {
                method.invoke(getCurrentTabHolder().fragment, requestCode, resultCode, data);
            } catch (IllegalAccessException e) {
                LOG.E("log", e.getMessage());
            } catch (InvocationTargetException e) {
                LOG.E("log", e.getMessage());
            }
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * The Bundle is merged into the new child's arguments. Like the other setPosition overloads
     * except (int, int), this passes val -1.
     */
    public void setPosition(int n, Bundle data) {
        switchTab(n, false, -1, null, data);
    }

    public void setPosition(int n, boolean smoothScroll) {
        switchTab(n, smoothScroll, -1, null, null);
    }

    /**
     * When the bubble A/B test needs to run, it is consumed once here and the start tab is always
     * 1. Tab state is reset only on a fresh start, not on a restore.
     */
    private int resolveInitialPosition(Bundle savedInstanceState) {
        if (AbTestManager.needsBubbleAbTestInvoke()) {
            AbTestManager.markBubbleAbTestConsumed();
            if (savedInstanceState == null) {
                AppStatus.currentTab = -1;
                AppStatus.pendingTab = -1;
            }
            initialPositionSet = true;
            return 1;
        }
        int newPosition = 0;
        int savedPosition;
        // On a fresh start the fallback is tab 2 if enterBookStore is set, otherwise the
        // configured default. On a restore it is the saved index. This value is used only by
        // recover types 2 and 13.
        if (savedInstanceState == null) {
            AppStatus.currentTab = -1;
            AppStatus.pendingTab = -1;
            if (SPHelper.getInstance().getBoolean("enterBookStore", false)) {
                savedPosition = 2;
            } else {
                savedPosition = getDefaultTabFromConfig();
            }
        } else {
            savedPosition = savedInstanceState.getInt(TAB_FOCUS_KEY, -1);
        }
        // When Device.getNetType() returns -1 the result stays 0. In channel mode it is always 1.
        if (Device.getNetType() != -1) {
            if (ConfigCenter.getInstance().isChannelMode()) {
                newPosition = 1;
            } else {
                int recoverPosition;
                int know = StateRecover.getRecoverType();
                // Recover types map to tabs: 1 → 0, 4 → 3, 10 → 1, 11 or 12 → 2; 5 and unknown
                // types → configured default; 2 or 13 depend on when the book was last closed.
                switch (know) {
                    case 1:
                        recoverPosition = 0;
                        break;
                    case 4:
                        recoverPosition = 3;
                        break;
                    case 5:
                        if (ConfigCenter.getInstance().isChannelMode()) {
                            recoverPosition = 2;
                        } else {
                            recoverPosition = getDefaultTabFromConfig();
                        }
                        break;
                    case 10:
                        recoverPosition = 1;
                        break;
                    case 11:
                    case 12:
                        recoverPosition = 2;
                        break;
                    case 2:
                    case 13:
                        long lastOpenTime = SPHelperTemp.getInstance().getLong("state_recover_close_book_time", 0);
                        SPHelperTemp.getInstance().getLong("state_recover_time", 0);
                        // Math.abs keeps a clock set backwards from counting as a fresh close. If
                        // the book closed at least the recover interval ago, the saved tab is
                        // used; otherwise the book is reopened at once, state 1 is recorded and
                        // the shelf tab is chosen.
                        long mills = Math.abs(System.currentTimeMillis() - lastOpenTime);
                        if (mills >= ShareConfig.getRecoverInterval()) {
                            recoverPosition = savedPosition;
                        } else {
                            PluginRely.openBook(StateRecover.getRecoverBookPath((ActivityBase) getActivity()),
                                    this.getActivity(), false, false);
                            bookOpened = true;
                            StateRecover.setState(1);
                            recoverPosition = 0;
                        }
                        break;
                    default:
                        recoverPosition = getDefaultTabFromConfig();
                        break;
                }
                // The app quit time overrides the recover choice. For recover type 4, quitting
                // within the interval gives tab 3; quitting longer ago gives the configured
                // default.
                long lastAppQuitTime = SPHelperTemp.getInstance().getLong("state_recover_close_app_time", 0);
                long mills = Math.abs(System.currentTimeMillis() - lastAppQuitTime);
                if (mills > ShareConfig.getRecoverInterval()) {
                    newPosition = getDefaultTabFromConfig();
                } else {
                    newPosition = recoverPosition;
                }
            }
        }
        LOG.W("initPosition", "position = " + newPosition);
        initialPositionSet = true;
        // Every non-bubble path records the chosen tab as first_enter_index and marks the initial
        // position as set.
        SPHelper.getInstance().setInt("first_enter_index", newPosition);
        return newPosition;
    }

    /**
     * 获取默认打开频道
     * @return
     */
    private int getDefaultTabFromConfig() {
        // "publish" and "story" both map to 2. Any other value, including null, maps to 0, so the
        // -1 start value is never returned.
        int newPosition = -1;
        String defaultTab = ShareConfig.getDefaultTab();
        if ("bookshelf".equals(defaultTab)) {
            newPosition = 0;
        } else if ("discover".equals(defaultTab)) {
            newPosition = 1;
        } else if ("publish".equals(defaultTab)) {
            newPosition = 2;
        } else if ("story".equals(defaultTab)) {
            newPosition = 2;
        } else if ("mine".equals(defaultTab)) {
            newPosition = 4;
        } else {
            newPosition = 0;
        }
        return newPosition;
    }

    private void checkFreeModeDialog(int position) {
        //toufang 开通会员弹窗
        freeModeDialogUrl = PluginRely.getSPString("sp_key_url_book_store_new_free_mode_dialog", "");
        if (!TextUtils.isEmpty(freeModeDialogUrl)) {
            if (2 == position) {
                PluginRely.setSPBoolean("sp_key_is_forbid_common_dialog", true);
                showFreeModeDialog();
            }
        }
    }

    public void setPosition(int n, int val) {
        switchTab(n, false, val, null, null);
    }

    /**
     * Posted to the current handler. The book library is refreshed only if tab 2 has been created
     * and holds a BookLibraryFragment.
     */
    public void refreshBookLibrary() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tabHolders[2] != null
                        && tabHolders[2].fragment != null
                        && tabHolders[2].fragment instanceof BookLibraryFragment) {
                    ((BookLibraryFragment) tabHolders[2].fragment).refreshPage();
                }
            }
        });
    }

    private void switchTab(int n, boolean smoothScroll, int val, Bundle reloadArg, Bundle bundle) {
        // Out-of-range targets are clamped to the last slot; with five slots, n = 7 becomes 4.
        if (n >= tabHolders.length) {
            n = tabHolders.length - 1;
        }
        if (n == AppStatus.currentTab) {
            // Reselecting tab 2 or 3 does not switch. It sends message 91004333 with the Bundle to
            // the current child's handler.
            if (AppStatus.currentTab == 2 || AppStatus.currentTab == 3) {
                Message message = Message.obtain();
                message.what = 91004333;
                message.obj = bundle;
                getHandler().sendMessage(message);
            }
        } else {
            // Order matters here: hideCurrentTab and the first setTabChecked still read the old
            // currentTab, which is overwritten only after the new view is in place.
            AppStatus.pendingTab = n;
            hideCurrentTab();
            setTabChecked(AppStatus.currentTab, false);
            setTabChecked(n, true, smoothScroll);
            BaseFragment human = obtainFragment(n, reloadArg);
            if (human != null && bundle != null) {
                if (human.getArguments() == null) {
                    // setArguments on a support fragment throws IllegalStateException once its
                    // state is saved. Such a failure is ignored and the Bundle is dropped;
                    // existing arguments are merged with putAll instead.
                    try {
                        human.setArguments(bundle);
                    } catch (Throwable e) {

                    }
                } else {
                    human.getArguments().putAll(bundle);
                }
            }
            View newView = human.getView();
            // A view that is already attached is made visible again. A new view is inserted at
            // index 0, beneath the buttons and overlays already in the frame.
            if (newView.getParent() != null) {
                newView.setVisibility(View.VISIBLE);
            } else {
                if (newView.getLayoutParams() == null) {
                    newView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                tabFrameLayout.addView(newView, 0);
            }
            LOG.time("Maintab addView");
            if (AppStatus.currentTab == 0) {
                ShelfTipManager.getInstance().dismissTip();
            }
            AppStatus.currentTab = n;
            SPHelperTemp.getInstance().setInt(MAIN_TAB_SP_KEY, n);
            mPresenter.onTabSelected(n, human);
            // A new child is started and resumed only while this fragment is showing, or when it
            // is resumed and val is 1. Otherwise onResume of this fragment starts it later.
            if (isShowing() || (resumed && val == 1)) {
                LOG.time("fragment.onStart");
                human.onStart();
                LOG.time("fragment.onStart2");
                human.onResume();
                LOG.time("fragment.onResume");
            }
            sendChannelKeyBroadcast(n);
            updateTabState();
            checkFreeModeDialog(n);
            // Visiting tab 2 marks the publish tab as clicked, which clears its dot on the refresh
            // below.
            if (AppStatus.currentTab == 2) {
                SPHelper.getInstance().setBoolean("sp_is_click_bookstore_publish", true);
                refreshPublishDot();
            }
            ((ActivityBookShelf) getActivity()).updateStatusBarBackground(n);
        }
    }

    public void refreshPublishDot() {
        // The dot type is set to 1 before visibility is decided. On the first check with a
        // non-empty flag, the dot shows if the flag is "1" or publish was never clicked; after
        // that only the clicked preference counts.
        View view = getPublishTabView();
        if (view instanceof TabItemView) {
            TabItemView itemView = (TabItemView) view;
            itemView.setDotType(1);
            if (firstPublishCheck && !TextUtils.isEmpty(ActionTracker.publishRedDotFlag)) {
                itemView.showDot(ActionTracker.publishRedDotFlag.equals("1")
                        || !SPHelper.getInstance().getBoolean("sp_is_click_bookstore_publish", false));
            } else {
                itemView.showDot(!SPHelper.getInstance().getBoolean("sp_is_click_bookstore_publish", false));
            }
            firstPublishCheck = false;
        }
    }

    public void refreshMineDot() {
        // The dot shows when there are unread notices, an activity red point, or the cloud sync
        // guide has not been seen. getMineTabView returns null when the tab count differs from
        // AppStatus.tabCount.
        View view = getMineTabView();
        if (view != null && view instanceof TabItemView) {
            boolean isShow = NoticeManager.getInstance().hasUnread() || MineActivityHelper.hasActRedPoint()
                    || !SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false);
            ((TabItemView) view).showDot(isShow);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean res = false;
        // 910031 refreshes the mine dot and community badge and still passes to super. 910041
        // selects arg2 when it lies in 1 to tabCount-1, otherwise tab 1; arg2 of 0 therefore gives
        // 1. Only 910041 is consumed.
        switch (msg.what) {
            case 910031:
                refreshMineDot();
                if (mPresenter != null) {
                    mPresenter.showCommunityBadge();
                }
                break;
            case 910041:
                if (msg.arg2 > 0 && msg.arg2 < AppStatus.tabCount) {
                    setPosition(msg.arg2);
                } else {
                    setPosition(1);
                }
                res = true;
                break;
            case 920032:
                FloatViewManager.getInstance().attach(MainTabFragment.this);
                break;
        }
        if (res) {
            return res;
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean hasWebView() {
        return AppStatus.currentTab == 2;
    }

    public void setPosition(int n) {
        setPosition(n, false);
    }

    /**
     * 冷启动时读取本地缓存的继续阅读信息进行展示
     */
    private void showReadMoreBanner() {
        // Shown only on a cold start, when recovery did not open a book and cached
        // continue-reading data exists.
        if (APP.isAppColdStart()) {
            if (!bookOpened) {
                if (!StringUtil.isEmpty(PluginRely.getSPString("mReadMoreBookInfo", ""))) {

                    final MainTabFragment self = this;
                    AbTestManager.fetchMainTabBubbleAbTest(new AbTestManager.AbTestCallback() {
                        @Override
                        public void onResult(final String resultStr) {
                            if (TextUtils.isEmpty(resultStr)) {
                                return;
                            }
                            // Displayed 100 ms after the test result, and only for result "1",
                            // when no play float view is shown and the current tab is not flagged
                            // by NotifyTipHelper. The cached JSON is read again at display time.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!Util.isPlayFloatViewShow(self) && !NotifyTipHelper.isTabFlagged(AppStatus.currentTab) && resultStr.equals("1")){
                                        JSONObject jsonObject = JSON.parseObject(PluginRely.getSPString("mReadMoreBookInfo", ""));
                                        MainTabReadMoreView readMoreView = new MainTabReadMoreView(getContext());
                                        readMoreView.bindData(jsonObject);
                                        if (tabFrameLayout != null) {
                                            tabFrameLayout.addView(readMoreView);
                                        }
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            }
        }
    }

    private void showFreeModeDialog() {
        // Created at most once per fragment. The stored URL is cleared as soon as the dialog is
        // built, so checkFreeModeDialog will not trigger it again.
        if (freeModeDialog == null) {
            freeModeDialog = new FreeModeDialog(getActivity(), freeModeDialogUrl);
            PluginRely.setSPString("sp_key_url_book_store_new_free_mode_dialog", "");
            freeModeDialog.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    freeModeDialog.dismiss();
                }
            });
            freeModeDialog.show();
        }
    }

    @Override
    public void replaceFragment(BaseFragment oldFragment, final BaseFragment newFragment) {
        // When the old fragment is not the current tab's child, every slot holding it is cleared,
        // so that tab is created again the next time it is selected.
        if (getCurrentTabHolder() == null || getCurrentTabHolder().fragment != oldFragment) {
            for (int i = 0; i < tabHolders.length; ++i) {
                if (tabHolders[i] != null && tabHolders[i].fragment == oldFragment) {
                    tabHolders[i] = null;
                }
            }
            return;
        }
        // The new fragment takes the old one's place in the same holder and goes through the same
        // manual lifecycle as in obtainFragment, with no saved state.
        getCurrentTabHolder().fragment = newFragment;
        newFragment.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(newFragment, "mParentFragment", MainTabFragment.this);
        // Both here and in obtainFragment, the host is a callback on the activity and the main
        // looper, set by reflection together with mParentFragment and mView, because these
        // children are not added through a FragmentManager.
        Util.setField(newFragment, "mHost", new FragmentHostCallback(getActivity(), new Handler(Looper.getMainLooper()), 0) {

            @Override
            public Object onGetHost() {
                return null;
            }
        });
        newFragment.onAttach(getActivity());
        newFragment.onCreate(null);
        // A view that comes back without a parent is wrapped. One already attached is used as is,
        // and in that case the old view is not removed.
        View v = newFragment.onCreateView(newFragment.getLayoutInflater(), tabFrameLayout, null);
        if (v.getParent() == null) {
            v = ViewWrapper.wrap(v);
        }
        Util.setField(newFragment, "mView", v);
        newFragment.onViewCreated(v, null);
        newFragment.onActivityCreated(null);
        newFragment.setParentCallbak(MainTabFragment.this);
        if (v.getParent() != null) {
            v.setVisibility(View.VISIBLE);
        } else {
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabFrameLayout.removeView(oldFragment.getView());
            tabFrameLayout.addView(v, 0);
        }
        // Started and resumed only while this fragment is showing.
        if (isShowing()) {
            newFragment.onStart();
            newFragment.onResume();
        }
    }

    private void hideCurrentTab() {
        // Does nothing while no tab is selected (-1) or the slot is empty. Pause and stop are
        // called only when showing, matching switchTab, which starts a child only when showing.
        if (AppStatus.currentTab != -1) {
            TabHolder holder = getCurrentTabHolder();
            if (holder != null) {
                BaseFragment human = holder.fragment;
                boolean mVisible = isShowing();
                if (mVisible) {
                    human.onPause();
                    human.onStop();
                }
                // The holder's Bundle is reused and cleared, so it keeps only the state from the
                // most recent hide.
                Bundle mSavedInstanceState = holder.savedState;
                if (mSavedInstanceState == null) {
                    mSavedInstanceState = new Bundle();
                } else {
                    mSavedInstanceState.clear();
                }
                human.onSaveInstanceState(mSavedInstanceState);

                holder.savedState = mSavedInstanceState;

                if (human.getView() != null) {
                    human.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    private TabHolder getCurrentTabHolder() {
        // Returns null for -1, or when a rebuild left currentTab beyond the new array.
        int mCurPosition = AppStatus.currentTab;
        return mCurPosition >= 0 && mCurPosition < tabHolders.length ? tabHolders[mCurPosition] : null;
    }

    /**
     * Returns null both for out-of-range positions and for tabs not yet created.
     */
    public BaseFragment getTabFragment(int position) {
        return position >= 0 && position < tabHolders.length ? (tabHolders[position] != null ? tabHolders[position].fragment : null) : null;
    }

    public BaseFragment getCurrentFragment() {
        TabHolder holder = getCurrentTabHolder();
        return holder == null ? null : holder.fragment;
    }

    public View getMineTabView() {
        if (tabFrameLayout.getTabCount() != AppStatus.tabCount) {
            return null;
        }
        // The mine tab is index 4 and is only returned when the layout holds exactly
        // AppStatus.tabCount buttons.
        return tabFrameLayout.getTab(4);
    }

    private BaseFragment obtainFragment(int n, Bundle reloadArg) {
        TabHolder holder = getCurrentTabHolder();
        if (n >= tabHolders.length) {
            n = tabHolders.length - 1;
        }
        // An existing holder is reused. Otherwise the fragment comes from the channel or the
        // normal factory and is driven through attach, create, create view, view created and
        // activity created, with reloadArg as its saved state.
        if (n != -1 && tabHolders[n] != null) {
            holder = tabHolders[n];
        } else {
            holder = new TabHolder();
            BaseFragment human;
            if (ConfigCenter.getInstance().isChannelMode()) {
                human = AppStatus.createChannelFragment(n);
            } else {
                human = AppStatus.createFragment(n);
            }
            human.setCoverFragmentManager(this.getCoverFragmentManager());

            Util.setField(human, "mParentFragment", MainTabFragment.this);
            Util.setField(human, "mHost", new FragmentHostCallback(getActivity(), new Handler(Looper.getMainLooper()), 0) {

                @Override
                public Object onGetHost() {
                    return null;
                }
            });
            human.onAttach(this.getActivity());
            human.onCreate(reloadArg);
            LOG.time("Maintab onCreateView");
            View v = human.onCreateView(human.getLayoutInflater(), tabFrameLayout, reloadArg);
            if (v.getParent() == null) {
                v = ViewWrapper.wrap(v);
            }
            Util.setField(human, "mView", v);

            human.onViewCreated(v, reloadArg);
            human.onActivityCreated(reloadArg);
            human.setParentCallbak(MainTabFragment.this);
            holder.fragment = human;
            tabHolders[n] = holder;
        }

        return holder.fragment;
    }

    /**
     * Tears down every child fragment and tab view and rebuilds them for the current mode.
     * currentTab is set to -1 so the next setPosition is not taken as a reselect and does not try
     * to hide a destroyed fragment. A tab is selected only after the initial position was
     * resolved; before that, onCreateView selects it. If lastTab is now out of range,
     * switchTab clamps it.
     */
    private void rebuildTabsForMode() {
        LOG.D("TouFang.Manager", "onChangeFreeOrChangeLite");
        AppStatus.initTabs();
        AppStatus.tabCount = AppStatus.getTabs().size();

        for (TabHolder tab : tabHolders) {
            if (tab != null) {
                BaseFragment human = tab.fragment;
                if (human != null) {
                    human.onDestroy();
                }
            }
        }
        tabHolders = new TabHolder[AppStatus.tabCount];
        tabFrameLayout.removeAllViews();
        tabFrameLayout.clearTabs();

        List<TabInfo> tabList = AppStatus.getTabs();
        int tabCount = tabList.size();
        // The previous tab is kept before the reset so it can be selected again when no position
        // is assigned.
        int lastTab = AppStatus.currentTab;
        AppStatus.currentTab = -1;
        AppStatus.pendingTab = -1;
        addTabItems(tabList, tabCount);
        if (initialPositionSet) {
            if (FreeControl.getInstance().isAssignPosition()) {
                // With resolve false, getAssignedPosition returns 1 without running
                // resolveInitialPosition. Either branch selects tab 1 and records recover state
                // 10.
                if (UgManager.getInstance().isEnabled()) {
                    setPosition(getAssignedPosition(null, false));
                } else {
                    setPosition(1);
                }
                StateRecover.setState(10);
            } else {
                if (lastTab != -1) {
                    setPosition(lastTab);
                }
            }
        }
    }

    private void openPendingBook() {
        // A key missing from the Bundle reads as 0, false or null. The position passed to
        // BookOpener comes from core.createPosition(0, 1, false).
        if (APP.needOpenBookBundle != null) {
            StateRecover.hasPendingBook = true;
            Activity_BookBrowser_TXT.openFromPending = true;
            String position = core.createPosition(0, 1, false);
            String book = APP.needOpenBookBundle.getString("BookPathName");
            int bookId = APP.needOpenBookBundle.getInt("BookId");
            int chapterId = APP.needOpenBookBundle.getInt("ChapID");
            boolean needDownload = APP.needOpenBookBundle.getBoolean("OnlineRead");
            boolean downloadAndRead = APP.needOpenBookBundle.getBoolean("FromWeb");
            boolean startShelef = APP.needOpenBookBundle.getBoolean("startShelef");
            boolean addFavoritMessage = APP.needOpenBookBundle.getBoolean(Activity_BookBrowser_TXT.KEY_ADD_FAVORITE);
            int extraFirst = APP.needOpenBookBundle.getInt(Activity_BookBrowser_TXT.KEY_EXTRA_FIRST);
            int extraSecond = APP.needOpenBookBundle.getInt(Activity_BookBrowser_TXT.KEY_EXTRA_SECOND);
            String content = APP.needOpenBookBundle.getString(Activity_BookBrowser_TXT.KEY_CONTENT);
            int bookStoreId = APP.needOpenBookBundle.getInt(Activity_BookBrowser_TXT.KEY_BOOK_STORE_ID);
            String tfBookId = APP.needOpenBookBundle.getString(Activity_BookBrowser_TXT.KEY_TF_BOOK_ID);
            BookOpener.open(book, bookId, chapterId, needDownload, false, downloadAndRead, startShelef, addFavoritMessage, extraFirst, extraSecond, content, bookStoreId, tfBookId, position);
            PresetBookManager.savePresetBooks(APP.needOpenBookBundle.getString("tfBookId"));
            APP.clearBookStatus();
            // Nulling the Bundle makes a second call a no-op, so the book opens only once.
            APP.needOpenBookBundle = null;
        }
    }

    /**
     * 根据上次保存的模式初始化当前模式
     */
    private void initFreeMode() {
        // The stored mode is saved as the current mode. Free mode then starts as 5; free-able mode
        // and any non-lite mode start as 2; lite mode keeps FreeControl's current mode.
        int lastMode = FreeControl.getInstance().getMode();
        FreeControl.getInstance().saveCurrentMode(lastMode);
        boolean lastFreeMode = FreeControl.getInstance().isCurrentFreeMode();
        boolean lastFreeAbleMode = FreeControl.getInstance().isCurrentFreeAbleMode();
        boolean lastLiteMode = FreeControl.getInstance().isCurrentLiteMode();
        if (lastFreeMode) {
            FreeControl.getInstance().initMode(5);
        } else if (lastFreeAbleMode) {
            FreeControl.getInstance().initMode(2);
        } else if (lastLiteMode) {
            FreeControl.getInstance().initMode(FreeControl.getInstance().getCurrentMode());
        } else {
            FreeControl.getInstance().initMode(2);
        }
    }

    private void initChannelMode() {
        ConfigCenter.getInstance().init();
    }

    /**
     * 记录首次安装时间
     */
    private void saveInstallTime() {
        // The key is the API version followed by "is_new". Seconds since the epoch are written
        // only when the value is missing or not positive, so the first launch under each API
        // version keeps its time.
        long timestamp = SPHelperTemp.getInstance().getLong(PluginRely.getAPIVersion() + IS_NEW_KEY, 0);
        if (timestamp <= 0) {
            SPHelperTemp.getInstance().setLong(PluginRely.getAPIVersion() + IS_NEW_KEY, System.currentTimeMillis() / 1000);
        }
    }

    public int getAssignedPosition(Bundle bundle, boolean resolve) {
        // When resolve is true, the full start-tab logic runs again, including its side effects on
        // tab state and preferences.
        if (!resolve) {
            return 1;
        }
        return resolveInitialPosition(bundle);
    }

    private void sendChannelKeyBroadcast(final int tab) {
        // The broadcast is sent 1500 ms later and only if the tab is still selected then; tab 2
        // sends "maintab_2". Nothing is sent when getHandler() returns null.
        if (getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tab == AppStatus.currentTab) {
                        Intent intent = new Intent("com.torbedor.iReader.common.channelkey");
                        intent.putExtra("intent_data_channel_key", "maintab_" + tab);
                        APP.getAppContext().sendBroadcast(intent);
                    }
                }
            }, 1500);
        }
    }

    private void setTabChecked(int position, boolean checked) {
        setTabChecked(position, checked, false);
    }

    private void setTabChecked(int position, boolean checked, boolean smoothScroll) {
        // Negative positions, such as the -1 of a fresh selection, and views that are not
        // TabItemView are ignored.
        if (position < 0) {
            return;
        }
        View view = tabFrameLayout.getTab(position);
        if (view instanceof TabItemView) {
            ((TabItemView) view).setChecked(checked, smoothScroll);
        }
    }

    private void updateTabState() {

    }

    public void switchToFreeMode() {
        // After rebuilding for free mode, the welfare message is fetched.
        rebuildTabsForMode();
        WelfareMsgManager.fetchWelfareMsgWhenBoot();
    }

    public void switchToLiteMode() {
        LOG.D("TouFang.Manager", "onChangeFreeOrChangeLite");
        rebuildTabsForMode();
    }

    public void switchToFeeMode() {
        // Unlike the free and lite path, AppStatus.initTabs is not called; the fee tab list sets
        // the count and the buttons. The previous tab is read after the buttons are added but
        // before the reset.
        AppStatus.tabCount = AppStatus.getFeeTabs().size();
        for (TabHolder tab : tabHolders) {
            if (tab != null) {
                BaseFragment human = tab.fragment;
                if (human != null) {
                    human.onDestroy();
                }
            }
        }
        tabHolders = new TabHolder[AppStatus.tabCount];
        tabFrameLayout.removeAllViews();
        tabFrameLayout.clearTabs();

        List<TabInfo> tabList = AppStatus.getFeeTabs();
        int tabCount = tabList.size();
        addTabItems(tabList, tabCount);

        int lastTab = AppStatus.currentTab;
        AppStatus.currentTab = -1;
        AppStatus.pendingTab = -1;
        if (initialPositionSet) {
            // An assigned position selects tab 1 with recover state 10; otherwise the previous tab
            // is selected again if there was one.
            if (FreeControl.getInstance().isAssignPosition()) {
                setPosition(1);
                StateRecover.setState(10);
            } else {
                if (lastTab != -1) {
                    setPosition(lastTab);
                }
            }
        }
    }

    private void refreshBookShelf() {
        // Refreshes the shelf only when another tab is current and slot 0 holds a
        // BookShelfFragment.
        if (AppStatus.currentTab != 0) {
            if (tabHolders.length > 0) {
                TabHolder holder = tabHolders[0];
                if (holder != null) {
                    BaseFragment human = holder.fragment;
                    if (human != null && human instanceof BookShelfFragment) {
                        ((BookShelfFragment) human).refreshShelf();
                    }
                }
            }
        }
    }

    private void checkFreeRecomDialog() {
        // The show time is saved before the dialog appears. Without a background URL the dialog
        // shows at once; with one, it shows after the image load, with the bitmap on success or
        // without it on error.
        if (FreeControl.getInstance().canShowRecomDialog()) {
            FreeControl.getInstance().saveRecomDialogShowTime();
            if (StringUtil.isEmpty(FreeControl.getInstance().getPopBackgroundUrl())) {
                BookOpenHelper.showFreeRecomDialog(getActivity(), null, popClickListener);
                return;
            }
            ZyImageLoader.getInstance().get(FreeControl.getInstance().getPopBackgroundUrl(), new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String url, Drawable drawable) {
                    BookOpenHelper.showFreeRecomDialog(getActivity(), null, popClickListener);
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                    BookOpenHelper.showFreeRecomDialog(getActivity(), bitmap, popClickListener);
                }
            }, 0, 0, null);
        }
    }
}
