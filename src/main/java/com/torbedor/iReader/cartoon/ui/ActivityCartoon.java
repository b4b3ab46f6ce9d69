package com.torbedor.iReader.cartoon.ui;

import app.promo.VipPopupFetcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import comic.CartoonBookInfo;
import comic.CartoonChapter;
import comic.CartoonReader;
import comic.CircleHelper;
import comic.ComicNavigator;

import com.vellelor.iReaderFree.R;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowPdfReadMore;

import base.BaseActivity;
import cartoonbase.CartoonListAdapter;
import base.ListenInfo;

import bookinfo.BookInfoHolder;
import barrage.BarrageController;
import recommend.BookRecommendData;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import display.ScreenShape;
import display.DisplayAreaUtil;

import app.readtime.ReadTimeTracker;
import router.PluginRouter;
import analytics.EventLogger;

import autobuy.AutoBuySettings;

/**
 * Cartoon reader screen. The static helpers below take the activity and read or write its fields
 * directly, so check which field each one touches rather than trusting its name.
 */
public class ActivityCartoon extends BaseActivity implements ListenInfo, CartoonSaleView.PayClickListener {
    public static final String TAG = "ActivityCartoon";
    public CartoonListAdapter listAdapter;

    public CartoonReader cartoonReader;
    public CartoonChapter.Page currentChapter;
    public CartoonBookInfo bookInfo;

    public CartoonPageView currentPageView;

    public CartoonListView listView;

    public CartoonViewPager viewPager;
    public CartoonInfoView infoView;

    public BarrageController barrageController;
    public DanmuInfoView danmuView;
    public boolean danmuOpened;
    public boolean isSwitchingChapter;

    public ZyEditorView editorView;
    public boolean initialized;
    public View rootView;

    public RelativeLayout bottomLayout;
    public View cartoonContainer;

    public ConfigChanger configChanger;
    public GuideUI guideView;
    public NightShadowFrameLayout nightShadowLayout;
    public boolean isScreenOn = false;

    /**
     * LOAD_STATE_NORMAL and LOAD_STATE_END both hold 1, so comparing against either gives the same
     * result.
     */
    public static final int LOAD_STATE_NORMAL = 1;
    public static final int CARTOON_STATE_READY = 2;
    public static final int LOAD_STATE_END = 1;

    public static final int ORDER_REVERSE = 2;
    public static final int ORDER_AUTO = 3;
    public int currentPageIndex = -1;

    public boolean firstEnter = true;
    public SparseArray<CartoonChapter> chapterCache;
    public boolean hasLoadFailed;
    public VipPopupFetcher bookLoader;
    public boolean pendingFlag;
    public boolean dialogSingleButton;
    public boolean isAutoPlay;
    /**
     * Static, so the value is shared by every instance and outlives a single activity.
     */
    public static boolean autoEnabled = true;
    public static long lastCartoonId = -1L;
    public long lastChangeTime;
    /**
     * 90000 ms is 90 seconds.
     */
    public static final long CHECK_DELAY_MILLIS = 90000L;
    public CartoonPageView pageView;
    public int defaultReadMode = -1;
    public String bookId;
    public boolean isRoot = false;
    public boolean isRedPointShown;
    public boolean isMenuOpened;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver networkReceiver;
    /**
     * Reply from the fee flow. A "clearData" reply clears data and stops. Otherwise nothing
     * happens when "feeUrl" is empty or the activity is finishing.
     */
    public com.torbedor.iReader.module.idriver.Callback feeCallback = new com.torbedor.iReader.module.idriver.Callback() {

        @Override
        public void onReply(Bundle bundle, Object... pReplyParam) {
            if (bundle != null) {
                boolean clearData = bundle.getBoolean("clearData");
                if (clearData) {
                    clearData(ActivityCartoon.this);
                    return;
                }
                String url = bundle.getString("feeUrl", "");
                if (!TextUtils.isEmpty(url) && !isFinishing()) {
                    // The flag (hasPendingTopInfo) is set before the float message is checked, so
                    // it stays true even when no page is opened below.
                    setFeeDialogShowing(ActivityCartoon.this, true);
                    if (getFloatMessage(ActivityCartoon.this) != null) {
                        // A "full_h5" float message opens the URL as a plugin page in a new
                        // activity. Any other type clears auto-buy settings and opens ActivityFee.
                        if ("full_h5".equals(getFloatMessage(ActivityCartoon.this).type)) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("newActivity", true);
                            bundle1.putBoolean("hideRightIcon", true);
                            PluginRely.startActivityOrFragment(ActivityCartoon.this, url, bundle1);
                        } else {
                            AutoBuySettings.getInstance().clear();
                            Intent intent = new Intent(ActivityCartoon.this, ActivityFee.class);
                            intent.putExtra("feeUrl", url);
                            intent.putExtra("start_from", 1);
                            // The result comes back with request code 0x1000 (4096), which the
                            // result handler must match.
                            startActivityForResult(intent, 0x1000);
                            Util.overridePendingTransition(ActivityCartoon.this, R.anim.slide_in_bottom_500, 0);
                            Diagnosis.codeLog("唤起订单#漫画页面01", 4);
                        }
                    }
                }
            }
        }

    };
    public VipPopupFetcher.VipPopupListener floatCallback;
    public boolean hasBuyPending;
    public boolean isNightMode;
    public BookRecommendData chapterNavListener = new BookRecommendData() {
        @Override
        public void onLastChapter() { // 最后一章
            // The toast shows at most once per second. For example, if the last toast was 400 ms
            // ago it is suppressed; at 1500 ms it shows and the timestamp is reset. An elapsed
            // time of zero or below (clock moved back) also shows it.
            if (isTouchLocked(ActivityCartoon.this) && (System.currentTimeMillis() - getLastPageTime() > 0 && System.currentTimeMillis() - getLastPageTime() < 1000) == false) {
                APP.showToast(R.string.cartoon_read_lastest_chapter);
                refreshUi(ActivityCartoon.this);
                setLastPageTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onFirstChapter() { // 第一章
            // The first-chapter toast only shows while locked.
            if (isLocked(ActivityCartoon.this)) {
                APP.showToast(R.string.tip_already_first_chapter);
            }
        }
    };
    public BookInfoHolder.ChargeInfo floatMessage;
    public BookInfoHolder.FeeInfo feeInfo;
    public CircleHelper cartoonBook;
    public String currentBookId;
    public CartoonPageView.PageListener pageEventListener = new CartoonPageView.PageListener() {
        @Override
        public void onRetryPage(CartoonChapter.Page nPage) {
            // A net type of -1 is treated as offline. The toast is only a hint and the retry still
            // runs.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            getBookController(ActivityCartoon.this).commentTip.hide();
            getBookController(ActivityCartoon.this).loadPage(nPage, 0x0b);
        }

        @Override
        public void onRetryChapter(int tag) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            // The chapter retry uses the same load code, 0x0b, as the page retry.
            applyPageOffset(ActivityCartoon.this, tag, 0x0b);
        }
    };
    public int readMode;
    public int lastSystemBarMode;
    public OrientationEventListener orientationListener;
    public Display display;
    public WindowBase bottomWindow;
    public SystemBarTintManager systemBarTint;
    public int pageIndex;
    public WindowCartoonRead readWindow;
    public ReadTimeTracker readStat;
    public ReadDuration readDuration;
    public boolean hasPendingShare;
    public boolean hasPendingTopInfo;
    public boolean canLoad = true;
    public boolean isLandscapeLocked = false;
    public Runnable autoRefreshTask;
    public boolean isDialogShown;
    public int lastBrightnessMode;
    public CartoonPagerAdaper pagerAdapter;
    public boolean isBookshelfAdded;
    public BookInfoHolder.PromoInfo bookPromo;
    public Runnable floatRunnable;
    public CartoonObservable observable = new CartoonObservable();
    public boolean hasPendingSale = false;

    /**
     * java.util.Observable ignores notifyObservers unless the changed flag is set, so setting it
     * here makes every call reach the observers.
     */
    public class CartoonObservable extends Observable {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }
    /**
     * Reads hasPendingShare; setLeftRightMode writes the same field.
     */
    public static boolean isLeftRightMode(ActivityCartoon activityCartoon) {
        return activityCartoon.hasPendingShare;
    }
    public static void reportBook(ActivityCartoon activityCartoon) {
        activityCartoon.reportBook();
    }
    /**
     * Only saves read progress.
     */
    public static void refreshPageViews(ActivityCartoon activityCartoon) {
        activityCartoon.saveReadProgress();
    }
    public static WindowControl getControl(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    /**
     * Writes isRedPointShown and returns the value passed in. The other set helpers below return
     * their argument the same way.
     */
    public static boolean setTransitioning(ActivityCartoon activityCartoon, boolean bl) {
        activityCartoon.isRedPointShown = bl;
        return bl;
    }
    public static WindowControl getControl2(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    public static WindowControl getControl3(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    public static WindowControl getControl4(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    /**
     * Reads dialogSingleButton.
     */
    public static boolean isFullScreenMode(ActivityCartoon activityCartoon) {
        return activityCartoon.dialogSingleButton;
    }
    private void openReaderSetting() {
        // Opens the settings screen after a 200 ms delay. Book id and name are added only when a
        // book is loaded.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hideStatusBarOnKitKat();
                BEvent.event("moreSetup");
                Intent setReaderIntent = new Intent(ActivityCartoon.this, ActivityReaderSetting.class);
                setReaderIntent.putExtra("setting_type", "cartoon");
                if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null) {
                    setReaderIntent.putExtra("setting_book_id", getBookController(ActivityCartoon.this).getBook().mBookID + "");
                    setReaderIntent.putExtra("setting_book_name", getBookController(ActivityCartoon.this).getBook().mName);
                }
                startActivity(setReaderIntent);
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
            }

        }, 200);
    }
    /**
     * Reloads the pages of one chapter that need it, skipping pages already loading. The danmu
     * view is made visible after each reload.
     */
    private void reloadChapterPages(int chapterId) {
        ViewGroup container = getPageContainer();
        if (container != null) {
            int childCount = container.getChildCount();
            if (childCount > 0) {
                // Walks the children from last to first. Every child is cast to CartoonPageView,
                // so the container must hold only those.
                for (int i = childCount - 1; i >= 0; i--) {
                    CartoonPageView child = (CartoonPageView) container.getChildAt(i);
                    if (ComicNavigator.needReload((CartoonChapter.Page) child.getTag(R.id.tag_key)) && child.getChapterId() == chapterId && !child.isLoading()) {
                        child.reload();
                        setDanmuVisibility(View.VISIBLE);
                    }
                }
            } else if (!currentPageView.isLoading()) {
                currentPageView.reload();
                setDanmuVisibility(View.VISIBLE);
            }
        } else {
            // Without a container, the current page reloads only when chapterCache exists and is
            // empty. A null cache does nothing.
            if (chapterCache != null && chapterCache.size() < 1 && !currentPageView.isLoading()) {
                currentPageView.reload();
                setDanmuVisibility(View.VISIBLE);
            }
        }
    }
    public static BookInfoHolder.FeeInfo getPageStateListener(ActivityCartoon activityCartoon) {
        return activityCartoon.feeInfo;
    }
    /**
     * Stores feeInfo.
     */
    public static BookInfoHolder.FeeInfo setPageStateListener(ActivityCartoon activityCartoon, BookInfoHolder.FeeInfo feeInfo) {
        activityCartoon.feeInfo = feeInfo;
        return activityCartoon.feeInfo;
    }
    /**
     * Writes hasPendingTopInfo.
     */
    public static boolean setFeeDialogShowing(ActivityCartoon activityCartoon, boolean bl) {
        activityCartoon.hasPendingTopInfo = bl;
        return bl;
    }
    public static boolean isInitialized(ActivityCartoon activityCartoon) {
        return activityCartoon.initialized;
    }
    public static boolean setLeftRightMode(ActivityCartoon activityCartoon, boolean bl) {
        activityCartoon.hasPendingShare = bl;
        return bl;
    }
    public static BookInfoHolder.PromoInfo getPageSettingsListener(ActivityCartoon activityCartoon) {
        return activityCartoon.bookPromo;
    }
    /**
     * Stores bookPromo.
     */
    public static BookInfoHolder.PromoInfo setPageSettingsListener(ActivityCartoon activityCartoon, BookInfoHolder.PromoInfo promoInfo) {
        activityCartoon.bookPromo = promoInfo;
        return activityCartoon.bookPromo;
    }
    public static CartoonReader getBookController(ActivityCartoon activityCartoon) {
        return activityCartoon.cartoonReader;
    }
    public static void showMoreMenu(ActivityCartoon activityCartoon) {
        activityCartoon.showMoreMenu();
    }
    /**
     * Returns 0 unless the screen has round corners and the left-bottom corner area is known. In
     * that case it returns that area's right edge plus dipToPixel2(10).
     */
    private int getRoundCornerInset() {
        int inset = 0;
        if (ScreenShape.isRoundCorner()) {
            Rect rect = DisplayAreaUtil.getInstance().getArea(DisplayAreaUtil.AreaType.DISPLAY_AREA_TYPE_ROUND_CORNER, DisplayAreaUtil.Corner.LEFT_BOTTOM);
            if (rect != null) {
                return rect.right + Util.dipToPixel2(10);
            }
        }
        return inset;
    }
    private void applyBarPadding(WindowCartoonRead cartoonRead) {
        if (cartoonRead == null) {
            return;
        }
        if (getWindow() == null) {
            return;
        }
        // On round-corner screens the system bar tint is turned off and the bar gets no top
        // padding. Elsewhere the padding equals the status bar height.
        if (ScreenShape.isRoundCorner()) {
            SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
            cartoonRead.setBarPadding(0);
        } else {
            cartoonRead.setBarPadding(getStatusBarHeight(this));
        }
    }
    /**
     * The new state is written to the read config first, so it persists. The controller and view
     * follow, and the danmu view is hidden while danmu is closed.
     */
    private void toggleDanmu() {
        danmuOpened = danmuOpened == false ? true : false;
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmuOpened);
        barrageController.setOpen(danmuOpened);
        danmuView.setHidden(danmuOpened == false ? true : false);
        // The menu checkbox is synced only while the read window is shown.
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setCartoonDanmuCheck(danmuOpened);
        }
        APP.showToast(danmuOpened ? R.string.menu_setting_cartoon_danmu_open : R.string.menu_setting_cartoon_danmu_close);
    }
    private void toggleNightMode() {
        this.isNightMode = this.isNightMode == false ? true : false;
        configChanger.enableNightMode(isNightMode, false);
        if (readWindow != null) {
            readWindow.refreshWhenNightChanged();
        }
        nightShadowLayout.startNightAnim(isNightMode);
        if (readWindow != null) {
            readWindow.setNightCheck(isNightMode);
        }
        setBrightnessToConfig();
        // The "mode" value is read back from the read config after the switch, not from
        // isNightMode.
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("bar", "mutil");
        param.put("page_type", "reading");
        param.put("cli_res_type", "switch_day_and_night");
        param.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        param.put("book_type", "cartoon");
        BEvent.clickEvent(param, true, null);
    }
    private void toggleProtectEyes(WindowPdfReadMore moreWindow) {
        ArrayMap<String, String> data = new ArrayMap<String, String>();
        // "tg" is computed before the change: "1" means protection is currently off and is being
        // turned on.
        data.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
        data.put("bid", cartoonReader.getBookId());
        BEvent.event("eyeProtec_open", data);
        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        // The switch is set to the inverse of mProtectEyes as read after the change call.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes == false) {
            moreWindow.switchProtectEyesStatus(true);
        } else {
            moreWindow.switchProtectEyesStatus(false);
        }
    }
    /**
     * chapterCache must be non-null. A chapter missing from the cache gives an empty mark name.
     */
    private void checkAddMark() {
        CartoonChapter chapter = chapterCache.get(cartoonReader.getCurrentChapterId());
        String chapterName = chapter == null ? "" : chapter.chapterName;
        // An existing mark and a failed add show the same failure toast.
        if (cartoonReader.hasMark()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else if (!cartoonReader.addMark(chapterName)) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        }
    }
    /**
     * Builds the "more" menu window and keeps it in bottomWindow until it closes.
     */
    private void showMoreMenu() {
        if (cartoonReader != null && cartoonReader.getBook() != null) {
            EventLogger.logClick("reading", cartoonReader.getBook().mName, cartoonReader.getBook().mBookID + "", "set_up", "设置", "button_bar", "底部按钮栏", null);
        }
        final WindowPdfReadMore moreWindow = new WindowPdfReadMore(ActivityCartoon.this);
        bottomWindow = moreWindow;
        moreWindow.isImmersive = this.isEnableImmersive();
        moreWindow.setOnMenuOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View menuView) {
                String menuTag = (String) menuView.getTag();
                if ("PROTECT_EYES".equals(menuTag)) {
                    refreshPdfReadMore(ActivityCartoon.this, moreWindow);
                } else if ("LEFT_RIGHT".equals(menuTag)) {
                    // Left-right paging passes 0 to setCurrentPage and up-down passes 1. Each
                    // refreshes the layout and then updates the menu's mode buttons.
                    applyScreenOrientation(ActivityCartoon.this, true);
                    setCurrentPage(ActivityCartoon.this, 0);
                    refreshCartoonLayout(ActivityCartoon.this);
                    moreWindow.setReadModeByPage(true, isAllowedFloat(ActivityCartoon.this, true));
                } else if ("UP_DOWN".equals(menuTag)) {
                    applyScreenOrientation(ActivityCartoon.this, false);
                    setCurrentPage(ActivityCartoon.this, 1);
                    refreshCartoonLayout(ActivityCartoon.this);
                    moreWindow.setReadModeByPage(false, isAllowedFloat(ActivityCartoon.this, false));
                } else if ("ADJUST_SCREEN_LL".equals(menuTag)) {
                    resetPageView(ActivityCartoon.this);
                    getControlForCartoon(ActivityCartoon.this).dissmiss(moreWindow.getId());
                } else if ("SETTING".equals(menuTag)) {
                    updatePages(ActivityCartoon.this);
                    getControlForBrowse(ActivityCartoon.this).dissmiss(moreWindow.getId());
                }
            }
        });
        moreWindow.setOnMenuLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String tag = (String) v.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    // 长按进入护眼模式设置页面
                    getControlForMenu(ActivityCartoon.this).dissmiss(moreWindow.getId());
                    APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                    Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                    // Both branches return false, so the long click is never consumed.
                    return false;
                }
                return false;
            }
        });
        initBrightnessWindow(moreWindow.getWindowReadBright());
        moreWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowID) {
                if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null) {
                    EventLogger.logMenuShow(getBookController(ActivityCartoon.this).getBook().mName, getBookController(ActivityCartoon.this).getBook().mBookID + "", "1");
                }
            }

            @Override
            public void onClosed(int windowID) {
                // The brightness click event is sent once per flag and the flag is then cleared.
                if (isPaySaleShown(ActivityCartoon.this)) {
                    setPaySaleShown(ActivityCartoon.this, false);
                    ArrayMap<String, String> data = new ArrayMap<String, String>();
                    data.put("bar", "mutil");
                    data.put("page_type", "reading");
                    data.put("cli_res_type", "change_brightness");
                    data.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    data.put("book_type", "cartoon");
                    BEvent.clickEvent(data, true, null);
                }
                // Clears bottomWindow. The system bar is hidden again when the config disables
                // showing it.
                setBottomWindow(ActivityCartoon.this, null);
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar == false) {
                    SystemBarUtil.setSystemBarEnabled(getTintManager(ActivityCartoon.this), false);
                    hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
        moreWindow.setNeedRefresh(!APP.isScreenPortrait);
        // 900000001 is the id the window control uses for this menu.
        mControl.show(900000001, moreWindow);
        moreWindow.getWindowReadBright().showPDFSystemLight();
        moreWindow.switchAdjustScreenStatus(isScreenPortrait());
        // Read-by-page depends on the default mode, the current mode and the orientation. It
        // decides which mode button starts selected.
        boolean isPageByPage = CartoonHelper.isReadByPage(defaultReadMode, readMode, isScreenPortrait());
        boolean isAllowedFloat = resolveLeftRight(isPageByPage);
        moreWindow.setReadModeByPage(isPageByPage, isAllowedFloat);
    }
    /**
     * Attaches the message view to the bottom layout at most once.
     */
    private void addMessageView(Activity activity, BookBrowserProxy bookBrowserProxy) {
        cartoonContainer = bookBrowserProxy.getMessageView(activity, getHandler());
        if (cartoonContainer == null) {
            return;
        }
        // A view that already has a parent is left alone. Adding it again would make addView throw
        // IllegalStateException.
        if (cartoonContainer.getParent() != null) {
            return;
        }
        cartoonContainer.clearAnimation();
        if (bottomLayout != null) {
            // Right-aligned, 5 dp above the danmu info view. Nothing is added when bottomLayout is
            // null.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.addRule(RelativeLayout.ABOVE, R.id.tv_cartoon_bottom_danmu_info);
            relativeParams.bottomMargin = Util.dipToPixel2(5);
            bottomLayout.addView(cartoonContainer, relativeParams);
            bottomLayout.requestLayout();
        }
    }
    private void reportBook() {
        if (cartoonReader == null) {
            return;
        }
        String bookName = "";
        String chapterName = "";
        String chapterId = "";
        // The book name prefers the current chapter's book name. The fallback calls
        // cartoonReader.getBook() without a null check.
        if (currentChapter != null && currentChapter.chapter != null) {
            bookName = currentChapter.chapter.bookName;
        } else {
            bookName = cartoonReader.getBook().mName;
        }
        if (currentChapter != null && currentChapter.chapter != null) {
            chapterName = currentChapter.chapter.chapterName;
        }
        // Without a current page, the chapter id, chapter name and page fields are sent as empty
        // strings.
        if (currentChapter != null) {
            chapterId = currentChapter.chapterId + "";
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("bid", cartoonReader.getBookId());
        paramsMap.put("bname", bookName);
        paramsMap.put("btype", "2");
        paramsMap.put("cid", chapterId);
        paramsMap.put("cname", chapterName);
        // "page" carries the chapter id, the same value as "cid".
        paramsMap.put("page", chapterId);
        // Parameters are serialized in sorted order as the post body. "btype" "2" marks the report
        // as a cartoon.
        String postData = Util.getSortedParamStr(paramsMap);
        Bundle bundle = new Bundle();
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", postData);
        bundle.putBoolean("newActivity", true);
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookName;
        data.page_key = cartoonReader.getBookId();
        data.cli_res_type = "report";
        data.cli_res_name = "举报";
        data.block_id = "window";
        data.block_pos = "查看更多弹窗";
        Util.clickEvent(data);
        PluginRouter.open(this, URL.URL_BOOK_REPORT, bundle);
    }
    public static WindowControl getControlForBrowse(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    public static WindowControl getControlForCartoon(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    public static WindowControl getControlForMenu(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    public static SystemBarTintManager getTintManager(ActivityCartoon activityCartoon) {
        return activityCartoon.systemBarTint;
    }
    public static BookInfoHolder.ChargeInfo getFloatMessage(ActivityCartoon activityCartoon) {
        return activityCartoon.floatMessage;
    }
    /**
     * The time of the last "latest chapter" toast, kept in the static lastCartoonId.
     */
    public static long getLastPageTime() {
        return lastCartoonId;
    }
    public static long setLastPageTime(long time) {
        ActivityCartoon.lastCartoonId = time;
        return time;
    }
    /**
     * Both read isScreenOn: the chapter-end toasts show only while the screen is on.
     */
    public static boolean isTouchLocked(ActivityCartoon activityCartoon) {
        return activityCartoon.isScreenOn;
    }
    public static boolean isLocked(ActivityCartoon activityCartoon) {
        return activityCartoon.isScreenOn;
    }
    /**
     * Reads isLandscapeLocked, the same field that setPaySaleShown writes.
     */
    public static boolean isPaySaleShown(ActivityCartoon activityCartoon) {
        return activityCartoon.isLandscapeLocked;
    }
    public static boolean setPaySaleShown(ActivityCartoon activityCartoon, boolean shown) {
        activityCartoon.isLandscapeLocked = shown;
        return shown;
    }
    public static WindowBase setBottomWindow(ActivityCartoon activityCartoon, WindowBase window) {
        activityCartoon.bottomWindow = window;
        return window;
    }
    public static void updatePages(ActivityCartoon activityCartoon) {
        activityCartoon.openReaderSetting();
    }
    public static void refreshPdfReadMore(ActivityCartoon activityCartoon, WindowPdfReadMore moreWindow) {
        activityCartoon.toggleProtectEyes(moreWindow);
    }
    /**
     * Writes the left-right flag (hasPendingShare).
     */
    public static void applyScreenOrientation(ActivityCartoon activityCartoon, boolean leftRight) {
        setLeftRightMode(activityCartoon, leftRight);
    }
    /**
     * Stores the chosen read mode: 0 left-right, 1 up-down.
     */
    public static void setCurrentPage(ActivityCartoon activityCartoon, int mode) {
        activityCartoon.readMode = mode;
    }
    public static boolean isAllowedFloat(ActivityCartoon activityCartoon, boolean byPage) {
        return activityCartoon.resolveLeftRight(byPage);
    }
    /**
     * Shows the pager when reading page by page and the list otherwise.
     */
    public static void refreshCartoonLayout(ActivityCartoon activityCartoon) {
        boolean byPage = CartoonHelper.isReadByPage(activityCartoon.defaultReadMode, activityCartoon.readMode, activityCartoon.isScreenPortrait());
        if (activityCartoon.viewPager != null) {
            activityCartoon.viewPager.setVisibility(byPage ? View.VISIBLE : View.GONE);
        }
        if (activityCartoon.listView != null) {
            activityCartoon.listView.setVisibility(byPage ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Turns the screen: portrait becomes landscape and back.
     */
    public static void resetPageView(ActivityCartoon activityCartoon) {
        activityCartoon.setRequestedOrientation(activityCartoon.isScreenPortrait() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Redraws the page being shown.
     */
    public static void refreshUi(ActivityCartoon activityCartoon) {
        if (activityCartoon.currentPageView != null) {
            activityCartoon.currentPageView.invalidate();
        }
    }
    /**
     * Drops the cached chapters and closes the screen.
     */
    public static void clearData(ActivityCartoon activityCartoon) {
        if (activityCartoon.chapterCache != null) {
            activityCartoon.chapterCache.clear();
        }
        activityCartoon.finish();
    }
    /**
     * Reloads the chapter's pages; the load code is kept by the reader for the page loads.
     */
    public static void applyPageOffset(ActivityCartoon activityCartoon, int chapterId, int loadCode) {
        if (activityCartoon.cartoonReader != null) {
            activityCartoon.cartoonReader.lastLoadCode = loadCode;
        }
        activityCartoon.reloadChapterPages(chapterId);
    }
    /**
     * The pager while reading page by page, the list otherwise.
     */
    private ViewGroup getPageContainer() {
        if (CartoonHelper.isReadByPage(defaultReadMode, readMode, isScreenPortrait())) {
            return viewPager;
        }
        return listView;
    }
    private void saveReadProgress() {
        if (cartoonReader != null) {
            cartoonReader.saveProgress();
        }
    }
    private void setDanmuVisibility(int visibility) {
        View view = danmuView;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
    /**
     * Left-right paging applies only while reading page by page.
     */
    private boolean resolveLeftRight(boolean byPage) {
        return byPage && isLeftRightMode(this);
    }

}
