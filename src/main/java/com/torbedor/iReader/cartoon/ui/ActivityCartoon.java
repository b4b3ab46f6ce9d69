/*
 * Runs the comic reading screen: it opens a book through CartoonReader, receives that reader's
 * results as handler messages in handleMessage, and lays the loaded pages out in either a view
 * pager or a list view. Loaded chapters are kept in chapterCache by chapter id, and
 * onChapterLoaded grows the active adapter by prepending or appending whole neighbouring chapters.
 * The active container and adapter are chosen anew on each call from readMode, readModeFlags and
 * the screen orientation through CartoonHelper, so these fields must change together with
 * switchDisplayMode. Menus, brightness, barrage, fee and VIP prompts and the exit flow hang off
 * mControl and shared flag fields.
 */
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
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Surface;
import android.widget.FrameLayout;
import cartoonstat.CartoonEventTracker;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import cartoonbase.BaseCartoonActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import app.util.DeviceUtil;
import util.StringUtil;
import android.graphics.Bitmap;
import android.support.v4.util.SimpleArrayMap;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import config.ConfigCenter;
import readerbase.ChapterLoader;
import app.reader.menu.ReadMoreMenuController;
import web.WebOpener;
import app.promo.AdController;
import android.content.Context;
import android.content.IntentFilter;
import bh.ChapterRequest;
import tracker.ActionTracker;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Core.RenderConfig;
import java.util.ArrayList;
import java.util.List;
import lh.GiftStats;
import app.cloud.CloudSyncManager;
import app.reader.ReadStateCache;
import th.ReadProgress;
import app.reader.chapend.ReadTrackHelper;
import android.os.Message;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import base.NavigationIdleListener;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import comic.RotationInfo;
import drm.DrmBookCache;
import mine.MineUrls;
import order.AutoOrderStore;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.TextView;
import app.payment.CloseOrderHelper;
import account.login.LoginHelper;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.WindowReadBright;
import display.InsetsHelper;
import android.view.MotionEvent;
import comic.CartoonCache;
import comic.ReadPosition;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.PATH;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import org.json.JSONObject;
import stats.ReadEventTracker;
import app.ui.widget.ToastUtil;
import android.view.KeyEvent;
import comic.ChapterList;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import app.bookshelf.BookOpenHelper;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.widget.AdapterView;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import cartoontask.CartoonDownloader;
import cartoontask.CartoonMessage;
import java.util.Iterator;
import push.PushMessageHandler;
import app.cloud.SyncListener;
import cartoontask.CartoonItem;
import app.cartoon.CartoonTaskManager;
import launcher.ReadLauncher;

/**
 * Receives pay clicks (onPayClick, onBatchBuyClick) and navigation idle calls besides the activity
 * lifecycle. Nearly all state sits in public fields that the anonymous listeners below reach
 * through one-line static get and set helpers. Some of these helpers touch a field other than the
 * one their name suggests, for example isTouchLocked reads isScreenOn, so read the helper body
 * before relying on its name.
 */
public class ActivityCartoon extends BaseCartoonActivity implements ListenInfo, CartoonSaleView.PayClickListener, NavigationIdleListener {
    public static final String TAG = "ActivityCartoon";
    public CartoonListAdapter listAdapter;
    public CartoonReader cartoonReader;
    /**
     * Set only through applyChapter and null while a book is being opened, because openBook passes
     * null. When it is null, reportBook falls back to the book name, and infoView shows the book
     * title or nothing instead of a chapter line.
     */
    public CartoonChapter.Page currentChapter;
    public CartoonBookInfo bookInfo;
    public CartoonPageView currentPageView;
    public CartoonListView listView;
    public CartoonViewPager viewPager;
    public CartoonInfoView infoView;
    public BarrageController barrageController;
    public DanmuInfoView danmuView;
    /**
     * Read from the reading config in initViews and flipped by toggleDanmu, which also writes it
     * back to the config, so the barrage switch keeps its state after leaving the screen.
     */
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
    /**
     * Gates the latest-chapter toast in chapterNavListener through isTouchLocked; it starts false
     * here.
     */
    public boolean isScreenOn = false;
    public static final int LOAD_STATE_NORMAL = 1;
    public static final int CARTOON_STATE_READY = 2;
    public static final int LOAD_STATE_END = 1;
    public static final int ORDER_REVERSE = 2;
    public static final int ORDER_AUTO = 3;
    /**
     * Only compared with 2 when the read menu is built, to decide whether the menu adjusts its
     * padding.
     */
    public int currentPageIndex = -1;
    public boolean firstEnter = true;
    /**
     * Chapters keyed by chapter id. onChapterLoaded fills it, and a repeated id replaces the older
     * entry. resetAdapters and clearData empty it. On a hit here, applyPageOffset reloads the
     * chapter's pages in place instead of requesting the chapter again, and the read menu's Pre
     * and Next use the cache the same way.
     */
    public SparseArray<CartoonChapter> chapterCache;
    /**
     * Set true when a page picture arrives (message 910015) and read through isLoadingBook;
     * onCreate starts it false.
     */
    public boolean hasLoadFailed;
    public VipPopupFetcher vipPopupFetcher;
    public boolean pendingFlag;
    public boolean dialogSingleButton;
    public boolean isAutoPlay;
    /**
     * Static, so one value is shared by every instance of this screen. Chapter-load messages set
     * it back to true, and a successful result for request codes 8451 or 28672 turns it off.
     */
    public static boolean autoEnabled = true;
    /**
     * Static millisecond timestamp behind getLastPageTime and setLastPageTime. Its start value of
     * -1 lets the first latest-chapter check pass, since now minus -1 is far above the one-second
     * window.
     */
    public static long lastCartoonId = -1L;
    /**
     * Stamped in loadCartoonPage when read tracking is on and the add-to-shelf prompt applies.
     * finish offers the promo exit confirm instead of the shelf dialog only within 90 seconds of
     * this time.
     */
    public long lastChangeTime;
    public static final long CHECK_DELAY_MILLIS = 90000L;
    public CartoonPageView pageView;
    /**
     * The chapter's own position value, taken on the first chapter load or restored from
     * CartoonCache; it is -1 until then. Together with readMode it feeds
     * CartoonHelper.isReadByPage to choose pager or list.
     */
    public int defaultReadMode = -1;
    public String bookId;
    public boolean isRoot = false;
    public boolean isRedPointShown;
    public boolean isMenuOpened;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver networkReceiver;
    /**
     * Receives replies from the book-browser proxy after performShowFloatMessageView hands it to
     * transact; a null bundle is ignored.
     */
    public com.torbedor.iReader.module.idriver.Callback feeCallback = new com.torbedor.iReader.module.idriver.Callback() {

        @Override
        public void onReply(Bundle bundle, Object... pReplyParam) {
            if (bundle != null) {
                // A clearData reply drops the cached chapters and closes the screen, and nothing
                // else in the reply is read.
                boolean clearData = bundle.getBoolean("clearData");
                if (clearData) {
                    clearData(ActivityCartoon.this);
                    return;
                }
                String url = bundle.getString("feeUrl", "");
                // A fee URL is acted on only while the screen is not finishing and only if a
                // floating message is still stored. It first sets hasPendingTopInfo and
                // feeDialogShowing, so scheduleFeeDialog and later VIP popup loads see that a fee
                // screen was opened.
                if (!TextUtils.isEmpty(url) && !isFinishing()) {
                    setFeeDialogShowing(ActivityCartoon.this, true);
                    if (getFloatMessage(ActivityCartoon.this) != null) {
                        // A full_h5 message opens the URL as a new activity with the right icon
                        // hidden. Any other type clears the auto-buy settings and opens
                        // ActivityFee for result 0x1000, which equals 4096 and so lands in the
                        // 4096 branch of onActivityResult.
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
                            startActivityForResult(intent, 0x1000);
                            Util.overridePendingTransition(ActivityCartoon.this, R.anim.slide_in_bottom_500, 0);
                            Diagnosis.codeLog("唤起订单#漫画页面01", 4);
                        }
                    }
                }
            }
        }

    };
    /**
     * Built once in loadCartoonPage and held here so the VipPopupFetcher keeps calling the same
     * listener on each ten-minute refresh.
     */
    public VipPopupFetcher.VipPopupListener floatCallback;
    public boolean hasBuyPending;
    public boolean isNightMode;
    /**
     * Gets end-of-book and start-of-book notices. The first shows a toast and opens the chapter
     * tail page; the second shows only a toast.
     */
    public BookRecommendData chapterNavListener = new BookRecommendData() {
        @Override
        public void onLastChapter() { // 最后一章
            // Runs only with isScreenOn set and when the last toast is not within the past second.
            // Example: last time 10000 and now 10500 gives 500, inside (0, 1000), so nothing
            // happens. At 11200 the gap is 1200, so the toast shows, refreshUi opens the chapter
            // tail page and the stamp becomes 11200. A zero or negative gap also lets it through.
            if (isTouchLocked(ActivityCartoon.this) && (System.currentTimeMillis() - getLastPageTime() > 0 && System.currentTimeMillis() - getLastPageTime() < 1000) == false) {
                APP.showToast(R.string.cartoon_read_lastest_chapter);
                refreshUi(ActivityCartoon.this);
                setLastPageTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onFirstChapter() { // 第一章
            // isLocked reads isFirstChapterShown. onChapterLoaded sets that flag when chapter 1
            // gets its start page, and showPreviousChapter sets it after its first run.
            if (isLocked(ActivityCartoon.this)) {
                APP.showToast(R.string.tip_already_first_chapter);
            }
        }
    };
    public BookInfoHolder.ChargeInfo floatMessage;
    public BookInfoHolder.FeeInfo feeInfo;
    public CircleHelper cartoonCircle;
    public String currentBookId;
    /**
     * Shared by the pager, the list and the loading view, so each of their retry buttons lands
     * here.
     */
    public CartoonPageView.PageListener pageEventListener = new CartoonPageView.PageListener() {
        @Override
        public void onRetryPage(CartoonChapter.Page nPage) {
            // With no network (type -1) a toast is shown, but the retry still goes ahead.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            getBookController(ActivityCartoon.this).commentTip.hide();
            // Load code 0x0b is 11, the same code the other reload paths pass to the reader.
            getBookController(ActivityCartoon.this).loadPage(nPage, 0x0b);
        }

        @Override
        public void onRetryChapter(int tag) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            // The tag is treated as a chapter id. A cached chapter has its pages reloaded in
            // place; otherwise the chapter is requested when the id is above 0.
            applyPageOffset(ActivityCartoon.this, tag, 0x0b);
        }
    };
    /**
     * Holds -1 until the first chapter load. The more menu stores 0 for left-right and 1 for
     * up-down, and switchPageMode and onChapterLoaded overwrite it. Together with readModeFlags
     * and the orientation it picks pager or list.
     */
    public int readMode = -1;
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
    /**
     * Taken from the readFeePageSwitch preference in onCreate. When false, message 600 goes
     * straight to the fee screen, and a cancelled fee screen does not refresh the page.
     */
    public boolean canLoad = true;
    /**
     * Set true by a brightness slider move and tested by the more window's onClosed through
     * isPaySaleShown. On close that method sends one change_brightness event and clears the flag.
     */
    public boolean isLandscapeLocked = false;
    /**
     * loadCartoonPage re-posts it every ten minutes; onDestroy removes it from the main handler.
     */
    public Runnable autoRefreshTask;
    public boolean isDialogShown;
    public int lastBrightnessMode;
    public CartoonPagerAdaper pagerAdapter;
    public boolean isBookshelfAdded;
    public BookInfoHolder.PromoInfo bookPromo;
    public Runnable floatRunnable;
    /**
     * Adapters receive it through setObservable. It is notified true on resume and when scrolling
     * rests or starts a drag, and false on pause and while a fling settles.
     */
    public CartoonObservable observable = new CartoonObservable();
    public boolean hasPendingSale = false;
    /**
     * Calls setChanged before each notify, because java.util.Observable skips notifyObservers
     * while its changed flag is clear, and that flag is cleared after each notification.
     */
    public class CartoonObservable extends Observable {

        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }
    /**
     * Reads hasPendingShare, which the more menu's LEFT_RIGHT entry and scheduleFeeDialog set
     * true; while it is true, loadCartoonPage returns at once.
     */
    public static boolean isLeftRightMode(ActivityCartoon activityCartoon) {
        return activityCartoon.hasPendingShare;
    }
    public static void reportBook(ActivityCartoon activityCartoon) {
        activityCartoon.reportBook();
    }
    /**
     * Only saves the reader's progress; no view is touched.
     */
    public static void refreshPageViews(ActivityCartoon activityCartoon) {
        activityCartoon.saveReadProgress();
    }
    public static WindowControl getControl(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    /**
     * Writes isRedPointShown. The DRM dialog's VIP button sets it before leaving the screen, and
     * onResume then clears the dialog flags, refreshes the current page and resets it.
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
     * Reads dialogSingleButton, which handleDrmMessage sets when the DRM status is 3.
     */
    public static boolean isFullScreenMode(ActivityCartoon activityCartoon) {
        return activityCartoon.dialogSingleButton;
    }
    /**
     * Runs 200 ms later on the activity handler. The book id and name are added to the intent only
     * when the reader and its book exist.
     */
    private void openReaderSetting() {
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
     * Walks the visible children from last to first. It reloads each one of this chapter that
     * needs a reload and is not already loading, and shows the danmu button again for each. With
     * an empty container currentPageView is reloaded; with no container at all that only happens
     * while chapterCache is empty. currentPageView must be set for those two branches.
     */
    private void reloadChapterPages(int chapterId) {
        ViewGroup container = getPageContainer();
        if (container != null) {
            int childCount = container.getChildCount();
            if (childCount > 0) {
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
            if (chapterCache != null && chapterCache.size() < 1 && !currentPageView.isLoading()) {
                currentPageView.reload();
                setDanmuVisibility(View.VISIBLE);
            }
        }
    }
    public static BookInfoHolder.FeeInfo getPageStateListener(ActivityCartoon activityCartoon) {
        return activityCartoon.feeInfo;
    }
    public static BookInfoHolder.FeeInfo setPageStateListener(ActivityCartoon activityCartoon, BookInfoHolder.FeeInfo feeInfo) {
        activityCartoon.feeInfo = feeInfo;
        return activityCartoon.feeInfo;
    }
    /**
     * Writes hasPendingTopInfo and feeDialogShowing.
     */
    public static boolean setFeeDialogShowing(ActivityCartoon activityCartoon, boolean bl) {
        activityCartoon.hasPendingTopInfo = bl;
        activityCartoon.feeDialogShowing = bl;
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
     * Returns 0 unless the screen has round corners and the left-bottom corner area is known. Then
     * it returns the area's right edge plus 10 dp, so a right edge of 60 px at 3x density gives 60
     * + 30 = 90 px.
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
    /**
     * On round-corner screens the tint is turned off and the menu gets no top padding. Elsewhere
     * the padding equals the status bar height from getStatusBarHeight. Nothing happens without a
     * menu or a window.
     */
    private void applyBarPadding(WindowCartoonRead cartoonRead) {
        if (cartoonRead == null) {
            return;
        }
        if (getWindow() == null) {
            return;
        }
        if (ScreenShape.isRoundCorner()) {
            SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
            cartoonRead.setBarPadding(0);
        } else {
            cartoonRead.setBarPadding(getStatusBarHeight(this));
        }
    }
    /**
     * Flips the barrage switch and pushes the new value to the config, the controller and the
     * danmu button, which is hidden when the barrage is off. A shown read menu's checkbox is
     * updated too, and a toast names the new state.
     */
    private void toggleDanmu() {
        danmuOpened = danmuOpened == false ? true : false;
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmuOpened);
        barrageController.setOpen(danmuOpened);
        danmuView.setHidden(danmuOpened == false ? true : false);
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setCartoonDanmuCheck(danmuOpened);
        }
        APP.showToast(danmuOpened ? R.string.menu_setting_cartoon_danmu_open : R.string.menu_setting_cartoon_danmu_close);
    }
    /**
     * The config is changed first, so the read menu, the shadow animation and the checkbox all see
     * the new mode. setBrightnessToConfig then applies the brightness kept for that mode, since
     * day and night levels are stored apart. The click event reports the mode as read back from
     * the config.
     */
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
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("bar", "mutil");
        param.put("page_type", "reading");
        param.put("cli_res_type", "switch_day_and_night");
        param.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        param.put("book_type", "cartoon");
        BEvent.clickEvent(param, true, null);
    }
    /**
     * The tg value is taken before the change: 1 when eye protection is off and about to be turned
     * on. The menu switch is then set from mProtectEyes as read at that point, and is on when the
     * flag reads false.
     */
    private void toggleProtectEyes(WindowPdfReadMore moreWindow) {
        ArrayMap<String, String> data = new ArrayMap<String, String>();
        data.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
        data.put("bid", cartoonReader.getBookId());
        BEvent.event("eyeProtec_open", data);
        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes == false) {
            moreWindow.switchProtectEyesStatus(true);
        } else {
            moreWindow.switchProtectEyesStatus(false);
        }
    }
    /**
     * The chapter name comes from chapterCache, or is empty when the chapter is not cached. The
     * failure toast shows both when a mark already exists and when addMark returns false; success
     * shows no toast here.
     */
    private void checkAddMark() {
        CartoonChapter chapter = chapterCache.get(cartoonReader.getCurrentChapterId());
        String chapterName = chapter == null ? "" : chapter.chapterName;
        if (cartoonReader.hasMark()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else if (!cartoonReader.addMark(chapterName)) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        }
    }
    /**
     * Builds a new more-settings window on each call and keeps it in bottomWindow, so
     * getBottomView and refreshPdfWindow can reach it until its onClosed clears the field.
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
                // Entries are told apart by their string tag.
                String menuTag = (String) menuView.getTag();
                if ("PROTECT_EYES".equals(menuTag)) {
                    refreshPdfReadMore(ActivityCartoon.this, moreWindow);
                } else if ("LEFT_RIGHT".equals(menuTag)) {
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
                    // Both paths return false, so the long click is not reported as consumed.
                    return false;
                }
                return false;
            }
        });
        // The brightness part of this window gets the same listeners and starting values as a
        // stand-alone brightness window.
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
                // isPaySaleShown reads isLandscapeLocked, which a slider move sets. Closing after
                // any number of slider moves therefore sends exactly one change_brightness event.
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
                // The window is forgotten. When the reader normally hides the system bar, the bar
                // is hidden again, and the navigation bar is closed in either case.
                setBottomWindow(ActivityCartoon.this, null);
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar == false) {
                    SystemBarUtil.setSystemBarEnabled(getTintManager(ActivityCartoon.this), false);
                    hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
        // The window refreshes its layout only in landscape.
        moreWindow.setNeedRefresh(!APP.isScreenPortrait);
        // Shown under window id 900000001. hideNavigationBarIfIdle and the read menu's onClosed
        // both test that id.
        mControl.show(900000001, moreWindow);
        moreWindow.getWindowReadBright().showPDFSystemLight();
        moreWindow.switchAdjustScreenStatus(isScreenPortrait());
        // Left-right is offered only when reading page by page and the left-right flag is set. For
        // example, page-by-page reading in portrait with the flag clear gives (true, false).
        boolean isPageByPage = CartoonHelper.isReadByPage(defaultReadMode, readMode, isScreenPortrait());
        boolean isAllowedFloat = resolveLeftRight(isPageByPage);
        moreWindow.setReadModeByPage(isPageByPage, isAllowedFloat);
    }
    /**
     * Puts the proxy's message view into the bottom bar, right-aligned just above the danmu info
     * view with a 5 dp gap. A null view, or one that already has a parent, is left alone, since
     * ViewGroup.addView throws for a child that already has a parent.
     */
    private void addMessageView(Activity activity, BookBrowserProxy bookBrowserProxy) {
        cartoonContainer = bookBrowserProxy.getMessageView(activity, getHandler());
        if (cartoonContainer == null) {
            return;
        }
        if (cartoonContainer.getParent() != null) {
            return;
        }
        cartoonContainer.clearAnimation();
        if (bottomLayout != null) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.addRule(RelativeLayout.ABOVE, R.id.tv_cartoon_bottom_danmu_info);
            relativeParams.bottomMargin = Util.dipToPixel2(5);
            bottomLayout.addView(cartoonContainer, relativeParams);
            bottomLayout.requestLayout();
        }
    }
    /**
     * Logs the click, then opens the report page for the book in a new activity, with ids and
     * names posted as a sorted parameter string.
     */
    private void reportBook() {
        if (cartoonReader == null) {
            return;
        }
        String bookName = "";
        String chapterName = "";
        String chapterId = "";
        // With no current page, the book name comes from the reader's book, which must then exist;
        // the chapter name and id stay empty.
        if (currentChapter != null && currentChapter.chapter != null) {
            bookName = currentChapter.chapter.bookName;
        } else {
            bookName = cartoonReader.getBook().mName;
        }
        if (currentChapter != null && currentChapter.chapter != null) {
            chapterName = currentChapter.chapter.chapterName;
        }
        if (currentChapter != null) {
            chapterId = currentChapter.chapterId + "";
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("bid", cartoonReader.getBookId());
        paramsMap.put("bname", bookName);
        paramsMap.put("btype", "2");
        paramsMap.put("cid", chapterId);
        paramsMap.put("cname", chapterName);
        // The page parameter carries the chapter id as well.
        paramsMap.put("page", chapterId);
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
     * Reads isScreenOn: the last-chapter toast shows only while the screen is on.
     */
    public static boolean isTouchLocked(ActivityCartoon activityCartoon) {
        return activityCartoon.isScreenOn;
    }
    public static boolean isLocked(ActivityCartoon cartoon) {
        return cartoon.isFirstChapterShown;
    }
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
    /**
     * Opens the reader settings screen after 200 ms.
     */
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
    /**
     * True only when reading page by page and the left-right flag is set.
     */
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
    public static void refreshUi(ActivityCartoon cartoon) {
        cartoon.openChapterTail();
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
        // The load code is stored on the reader before any reload or request.
        if (activityCartoon.cartoonReader != null) {
            activityCartoon.cartoonReader.lastLoadCode = loadCode;
        }
        // Chapter ids of 0 or below are ignored, so asking for the chapter before chapter 1 (id 0)
        // does nothing.
        if (activityCartoon.chapterCache != null && activityCartoon.chapterCache.get(chapterId) != null) {
            activityCartoon.reloadChapterPages(chapterId);
        } else if (chapterId > 0) {
            activityCartoon.loadChapter(chapterId, loadCode);
        }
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
    public BookInfoHolder.Callback bookInfoCallback;
    public boolean isLastChapterShown;
    /**
     * The chapter's screen mode, 0 for list-mode chapters, or the saved one.
     * CartoonHelper.isModeSupported tests modes 1, 2, 4 and 8 against it.
     */
    public int readModeFlags;
    public int lastPageIndex;
    public boolean isInitialized;
    public boolean canShowLoadError = true;
    /**
     * Holds -1 until adjustInfoPadding first reads a 90 or 270 degree rotation; it then becomes 1
     * for 90 and 2 for 270. Other rotations leave it -1, so it is read again on the next call.
     */
    public int mCurrSingleMode = -1;
    /**
     * Acts only on notched screens. In portrait the info view gets the round-corner inset as left
     * padding. On devices matched by the Util phone check, its padding is set again after layout:
     * 12 dp without a navigation bar and 0 with one. In landscape it gets 12 dp.
     */
    private void adjustInfoPadding() {
        if (!DeviceUtil.hasNotch) {
            return;
        }
        if (infoView != null) {
            if (APP.isScreenPortrait) {
                infoView.setPadding(getRoundCornerInset(), 0, 0, 0);
                if (!Util.isVivoPhone()) {
                    return;
                }
                infoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) getInfoView(
                                ActivityCartoon.this).getLayoutParams();
                        if (!phoneHasNav()) {
                            getInfoView(ActivityCartoon.this)
                                .setPadding(Util.dipToPixel2(12), 0, 0, 0);
                        } else {
                            getInfoView(ActivityCartoon.this)
                                .setPadding(0, 0, 0, 0);
                        }
                        getInfoView(ActivityCartoon.this)
                            .setLayoutParams(layoutParams);
                    }
                });
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    infoView.getLayoutParams();

                infoView.setLayoutParams(lp);
                infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
            }
        }

        // The rotation is read only while mCurrSingleMode is -1, so once set the value stays
        // through later rotations. In portrait, devices matched by the phone check return before
        // reaching this point.
        if (mCurrSingleMode == -1) {
            if (readRotation() == Surface.ROTATION_90) {
                mCurrSingleMode = 1;
            } else if (readRotation() == Surface.ROTATION_270) {
                mCurrSingleMode = 2;
            }
        }
        // Mode 1 turns the read menu's padding adjustment off and mode 2 turns it on; both make a
        // shown more-settings window refresh its layout.
        if (mCurrSingleMode == 1) {
            refreshBookshelfBar(false);
            refreshPdfWindow(true);
        } else if (mCurrSingleMode == 2) {
            refreshBookshelfBar(true);
            refreshPdfWindow(true);
        }
    }
    /**
     * Saves progress first. Then, only when the network type is 3, it looks for a visible
     * non-placeholder page without a picture. If one exists, the active adapter is told to rebind:
     * the pager through notifyDataSetChanged, the list through notifyDataSetInvalidated.
     */
    private void refreshAdapters() {
        int networkType = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        currentBookId = ComicNavigator.getCurrentBookId();
        refreshPageViews(this);
        if (networkType == 3) {
            // 检查可见页中是否有未加载出图片的页面
            boolean hasMissingImages = false;
            ViewGroup currentPage = getPageContainer();
            if (currentPage != null) {
                int count = currentPage.getChildCount();
                if (count > 0) {
                    int index = count - 1;
                    while (index >= 0) {
                        CartoonPageView pageView = (CartoonPageView) currentPage.getChildAt(index);
                        if (!ComicNavigator.isPlaceholderPage(
                            (CartoonChapter.Page) pageView.getTag(R.id.tag_key))
                            && pageView.getBitmap() == null) {
                            hasMissingImages = true;
                            break;
                        }
                        --index;
                    }
                }
            }
            if (hasMissingImages) {
                if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }
    public static boolean setLastChapterShown(ActivityCartoon self, boolean lastChapterShown) {
        self.isLastChapterShown = lastChapterShown;
        return lastChapterShown;
    }
    public static boolean setInitialized(ActivityCartoon self, boolean initialized) {
        self.isInitialized = initialized;
        return initialized;
    }
    /**
     * 提示同步云端阅读进度
     */
    private void showReadProgressDialog(final ReadProgress aMark) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                //如果切换正文 侧边层 未关闭 不响应
                View currentPage = (View) getShadowLayout(ActivityCartoon.this).getParent();
                View decorView = getWindow().getDecorView();
                if (decorView != null && decorView instanceof ViewGroup) {
                    ViewGroup dcGroup = (ViewGroup) decorView;
                    int size = dcGroup.getChildCount();
                }
                // The dialog is skipped when the shadow layout's parent holds more than one child,
                // or when a control window is shown. A parent that is not a ViewGroup counts as
                // one child.
                if ((currentPage != null && currentPage instanceof ViewGroup ? ((ViewGroup) currentPage)
                    .getChildCount() : 1) <= 1
                    && (windowControlOf(ActivityCartoon.this) == null
                    || !currentWindowControlOf(ActivityCartoon.this).hasShowWindow())) {
                    if (aMark != null) {
                        if (StringUtil.isEmpty(aMark.position))
                            return;
                        // parseReadPosition yields the chapter id, then the page index. When the
                        // reader's shouldSyncPosition rejects the position, nothing happens.
                        final int[] position = ComicNavigator.parseReadPosition(aMark.position);
                        if (!getBookManager(ActivityCartoon.this).shouldSyncPosition(aMark.position))
                            return;
                        // At the book's first page, the cloud position is taken at once without a
                        // dialog.
                        if (!shouldAskSyncProgress(ActivityCartoon.this)) {
                            jumpToPosition(ActivityCartoon.this,
                                getBookManager(ActivityCartoon.this).getBookId(), position[0], position[1]);
                        } else {
                            Spanned text;
                            String progressDisplay;
                            String chapterDisplay;
                            {
                                // The template is picked by the night setting. The date reads as
                                // today for the same day, else as yyyy-MM-dd. The chapter name
                                // lookup is zero-based, so position [3, 5] reads chapter index 2
                                // with page 5, and a chapter id of 0 or less uses index 0.
                                String time = getString(ConfigMgr.getInstance()
                                    .getGeneralConfig().mEnableNight
                                    ? R.string.cloud_load_book_sys_night
                                    : R.string.cloud_load_book_sys);
                                progressDisplay = Util.compareToday(aMark.lastUpdateDate,
                                    System.currentTimeMillis())
                                    ? getString(R.string.today)
                                    : Util.getyyyy_MM_dd(aMark.lastUpdateDate);
                                String bookPageMark = String.format(
                                    getString(R.string.cartoon_read_bookmark_page), position[1]);
                                int _chapterIndex = position[0] - 1;
                                if (_chapterIndex < 0)
                                    _chapterIndex = 0;
                                chapterDisplay = getBookManager(ActivityCartoon.this).getChapterName(_chapterIndex)
                                    + bookPageMark;
                                if (StringUtil.isEmpty(chapterDisplay)) {
                                    chapterDisplay = APP
                                        .getString(R.string.chap_name_none);
                                }
                                text = Html.fromHtml(
                                    String.format(time, progressDisplay,
                                        Util.getHH_mm(aMark.lastUpdateDate), StringUtil
                                            .isEmpty(aMark.deviceName)
                                            ? getString(R.string.device_none)
                                            : aMark.deviceName, chapterDisplay));
                            }

                            getAlertDialogController().setListenerResult(
                                new IDefaultFooterListener() {
                                    @Override
                                    public void onEvent(int what, Object msg) {
                                        // Each result first delays the barrage by five seconds.
                                        // Cancel does nothing more and the left button only logs.
                                        // The right button jumps, and jumpToPosition drops the
                                        // jump if another book is open by then.
                                        getBarrageController(ActivityCartoon.this).delayShow(5000L);
                                        if (what == APP.EVENT_CANCEL) {
                                            return;
                                        }
                                        if (what == APP.EVENT_BUTTON_LEFT) {
                                            CartoonEventTracker.trackSyncDialogClick(
                                                accessBookId(ActivityCartoon.this), "\u53d6\u6d88");
                                            return;
                                        }
                                        if (what == APP.EVENT_BUTTON_RIGHT && getBookManager(ActivityCartoon.this) != null) {
                                            jumpToPosition(ActivityCartoon.this,
                                                getBookManager(ActivityCartoon.this).getBookId(),
                                                position[0], position[1]);
                                            CartoonEventTracker.trackSyncDialogClick(
                                                accessBookId(ActivityCartoon.this), "\u8df3\u8f6c");
                                        }
                                    }
                                });

                            ViewGroup rootView = DefaultView.getDefaultContent("",
                                new SpannableStringBuilder(text));
                            getAlertDialogController().showDialog(ActivityCartoon.this, rootView,
                                APP.getString(R.string.syc_read_progress),
                                R.array.read_progress_switch, false, false);
                            CartoonEventTracker.trackSyncDialogShow(accessBookId(ActivityCartoon.this));
                        }

                    }
                }
            }
        });
    }
    private void turnToPreviousPage() {
        // Pager mode steps back one page; a missing view is skipped.
        if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
            CartoonViewPager pager = viewPager;
            if (pager != null) {
                pager.previousPage();
            }
        } else {
            CartoonListView list = listView;
            if (list != null) {
                // 向上滚动半屏
                list.scrollByOffset(-list.getHeight() / 2, 200);
            }
        }
    }
    public static void scheduleFloatMessage(ActivityCartoon self) {
        self.scheduleFloatMessageCheck();
    }
    public static BarrageController getBarrageController(ActivityCartoon self) {
        return self.barrageController;
    }
    /**
     * Opens the chapter tail page from the bookstore plugin. It passes the book id, chapter id,
     * name, completion status and whether the book should leave the shelf. The catch covers
     * URLEncoder's checked exception; Java guarantees UTF-8 support.
     */
    private void openChapterTail() {
        try {
            String costURL = URL.URL_MORE_BOOK
                + cartoonReader.getBookId() + "&bn=" + URLEncoder.encode(cartoonReader.getBook().mName, "UTF-8");

            costURL = URL.appendURLParam(costURL);

            // The global online-navigation URL is set only when CartoonHelper allows it, and is
            // emptied again before the plugin page opens.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (CartoonHelper.shouldNaviOnline()) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = costURL;
            }
            // True when the book was only opened from outside the shelf, that is when
            // isRealAddShelf is 1.
            boolean needRemoveBookShelf = needRemoveBookShelf();

            CartoonHelper.setNeedShowTail(false);

            Bundle bundle = new Bundle();
            bundle.putString("id", cartoonReader.getBookId());
            bundle.putInt("chapterId", cartoonReader.chapterId);
            bundle.putInt("fromType", 1);
            if (cartoonReader.getBook() != null) {
                bundle.putString("name", cartoonReader.getBook().mName);
            }
            if (!cartoonReader.isCompleted()) {
                // overStatus is 1 for a completed book and 0 otherwise.
                bundle.putInt("overStatus", 0);
            } else {
                bundle.putInt("overStatus", 1);
            }
            bundle.putBoolean("needRemoveBookShelf",
                needRemoveBookShelf);

            saveReadProgress();
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            String className = "ChapterTailFragment";
            int resultCode = -1;
            boolean result = true;
            String pluginFile = PluginRouter.getPluginPath("pluginwebdiff_bookstore2");
            className = pluginFile + "/" + className;
            PluginRouter.openUrl(result, this, className, bundle, resultCode, true);
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }
    public CartoonBookInfo info;
    public boolean isPortraitBefore;
    public View overlayView;
    public boolean isFirstChapterShown;
    public String pendingMessage;
    public Runnable pendingTask;
    public boolean needsRefresh;
    public boolean isPaused;
    public boolean hasResumed;
    /**
     * 彈出上下菜單欄
     */
    private void showReadMenu() {
        // Works as a toggle. An open menu is closed. Otherwise, if the menu may open, a fresh
        // WindowCartoonRead is built and shown with new listeners. Its onClosed clears readWindow,
        // so readWindow is non-null only while a menu exists.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(WindowControl.ID_MENU);
        } else {
            if (!mControl.canOpenMenu()) {
                return;
            }

            SystemBarUtil.openNavigationBar(this);
            readWindow = new WindowCartoonRead(this, cartoonReader == null ? "" : cartoonReader.getBookId(),cartoonReader != null && cartoonReader.canSendGift());
            readWindow.setNeedAdjustPadding(currentPageIndex == 2 ? true : false);

            // The circle entry appears only when bindCircleBook has loaded a circle URL and
            // ConfigCenter is not restricted.
            if (cartoonCircle != null && !TextUtils.isEmpty(cartoonCircle.getCircleUrl()) && !ConfigCenter.getInstance().isRestricted()) {
                readWindow.setCircleUrl(cartoonCircle.getCircleIcon(), cartoonCircle.getCircleTitle(), cartoonCircle.getCircleUrl(), cartoonCircle.getCircleDesc());
            }
            readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
                @Override
                public void onViewShow(int bitmapId, View view) {
                    // Item 36's red point shows when the book's recent circle count is above 0.
                    // checkCircleRecentCount stores that count and menu item 8 resets it to 0. The
                    // book id is parsed as an int, so a non-numeric id throws.
                    if (bitmapId == 36) {
                        int bookID = Integer.parseInt(getBookController(ActivityCartoon.this).getBookId());
                        int count = ReadMoreMenuController.getRecentCircleCount(bookID);
                        if (count > 0 && !ConfigCenter.getInstance().isRestricted())
                            view.setVisibility(View.VISIBLE);
                        else {
                            view.setVisibility(View.GONE);
                        }
                    }

                }
            });
            // When the reader normally hides the system bar, the bar is shown while the menu is
            // open. The menu is pushed down by the menu head height, or by applyBarPadding in
            // multi-window mode; onClosed hides the bar again.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                showSystemStatusBar();
                if (!APP.isInMultiWindowMode)
                    readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
                else
                    applyBarPadding(readWindow);
            }
            isNightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
            readWindow.isImmersive = isEnableImmersive();
            readWindow.setCol(4);
            readWindow.setMenus(IMenu.initCartoonReadMenu());
            readWindow.setNightCheck(isNightMode);
            readWindow.setListenerWindowStatus(new ListenerWindowStatus() {

                @Override
                public void onOpened(int eventTag) {
                }

                @Override
                public void onClosed(int eventTag) {
                    // Closing hides the bar again and closes the navigation bar unless window
                    // 900000001 is still up. The pending flag and readWindow are cleared.
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(getTintManager(ActivityCartoon.this), false);
                        ActivityCartoon.this.hideSystemStatusBar();
                    }

                    if (!getStatusControl(ActivityCartoon.this).isShowing(900000001)) {
                        SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                    }

                    setPendingFlag(ActivityCartoon.this, false);
                    setCartoonWindow(ActivityCartoon.this, null);
                }
            });

            readWindow.setListenerMenuBar(new ListenerMenuBar() {
                @Override
                public void onMenuBar(int eventTag, int menuId, int x, int y) {
                    // Menu bar ids: 3 adds a bookmark and logs it, 16 only logs removal when a
                    // mark exists, 36 opens the more popup, and 38 opens the more-settings window.
                    // 18 adds the book to the shelf and 19 toggles the barrage. 33 exits, 34
                    // downloads and 23 opens the circle. 21 runs the reader action and 22 loads
                    // the next chapter. 12 opens reward, 44 a social page, 43 book detail and 8
                    // the book's forum.
                    switch (menuId) {
                        case 3:
                            toggleBookmark(ActivityCartoon.this);
                            if(getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null){
                                SimpleArrayMap params = new ArrayMap<>();
                                params.put("type", "open");
                                EventLogger.logEventWithParams("reading",getBookController(ActivityCartoon.this).getBook().mName, "" + getBookController(ActivityCartoon.this).getBook().mBookID, "mark", "书签", "window", "查看更多弹窗",  null, params);
                            }
                            break;
                        case 16:
                            if(getBookController(ActivityCartoon.this).hasMark() && getBookController(ActivityCartoon.this).getBook() != null){
                                SimpleArrayMap params = new ArrayMap<>();
                                params.put("type", "close");
                                EventLogger.logEventWithParams("reading",getBookController(ActivityCartoon.this).getBook().mName, "" + getBookController(ActivityCartoon.this).getBook().mBookID, "mark", "书签", "window", "查看更多弹窗", null, params);
                            }
                            break;
                        case 36:
                            // 更多
                            BEvent.event("func_more");
                            // The popup is 150 dp wide, or 170 dp at density 1.5 or lower, which
                            // is 255 px at density 1.5. The old share image is deleted first. The
                            // current page's picture is then handed to the menu, and is null when
                            // that page is not in view.
                            float density = getResources().getDisplayMetrics().density;

                            int withDp = 150;
                            if (density <= 1.5) {
                                withDp = 170;
                            }

                            int width = Util.dipToPixel(APP.getAppContext(), withDp);
                            FILE.delete(ComicNavigator.getShareImagePath(getBookController(ActivityCartoon.this).getProgressKey()));
                            Bitmap shareBitmap = getShareBitmap(ActivityCartoon.this);
                            ReadMoreMenuController readMoreMenuController = new ReadMoreMenuController(Integer.parseInt(getBookController(ActivityCartoon.this).getBookId()));
                            readMoreMenuController.showMoreMenuWithBitmap(ActivityCartoon.this, getMoreMenuControl(ActivityCartoon.this), this, !getBookController(ActivityCartoon.this).isOffline(), getBookController(ActivityCartoon.this).isUnlocked(), false, false, y, width, shareBitmap, getBookController(ActivityCartoon.this).hasMark(), false, true);
                            break;
                        case 38:
                            getMenuBarControl(ActivityCartoon.this).dissmiss(eventTag);
                            showMoreMenu(ActivityCartoon.this);
                            break;
                        case 18:
                            // Marks the book as added and records it with updateRealAddShelf(id,
                            // true, true). isRealAddShelf 0 makes needRemoveBookShelf false from
                            // then on. A non-numeric book id throws.
                            setBookshelfAdded(ActivityCartoon.this, true);
                            APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                            if (!TextUtils.isEmpty(getBookId(ActivityCartoon.this))) {
                                int bookId = Integer.parseInt(getBookId(ActivityCartoon.this));
                                DBAdapter.getInstance().updateRealAddShelf(bookId, true, true);
                                if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null){
                                    getBookController(ActivityCartoon.this).getBook().isRealAddShelf = 0;
                                }
                            }

                            ArrayMap<String, String> params1 = new ArrayMap<>();
                            params1.put("page_type", "reading");
                            params1.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                            params1.put("cli_res_type", "fn_join_bookshelf");
                            PluginRely.clickEvent(params1, true, null);
                            break;
                        case 19:
                            toggleBarrage(ActivityCartoon.this);
                            break;
                        case WindowCartoonRead.BAR_NIGHT:
                            toggleNightMode();
                            break;
                        case 33:
                            // The menu closes first, and the screen finishes 200 ms later through
                            // finish, which may still show the shelf or exit prompt.
                            getExitControl(ActivityCartoon.this).dissmiss(eventTag);
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCartoon.this.finish();
                                }
                            }, 200);
                            break;
                        case 34:
                            getDownloadControl(ActivityCartoon.this).dissmiss(eventTag);
                            ComicNavigator.startDownload(getBookController(ActivityCartoon.this).getBookId(), "", 0);
                            BEvent.event("dwnBar_click");
                            break;
                        case 23:
                            if (getCartoonCircle(ActivityCartoon.this) != null && !TextUtils.isEmpty(getCartoonCircle(ActivityCartoon.this).getCircleUrl())) {
                                WebOpener.open(ActivityCartoon.this, getCartoonCircle(ActivityCartoon.this).getCircleUrl(), false);
                            }
                            break;
                        case 21:
                            // Needs a login first. Then, when push is off and the book is not
                            // unlocked, the push permission dialog is shown instead of the action.
                            if (!PluginRely.isLoginSuccess()) {
                                PluginRely.login(ActivityCartoon.this);
                                return;
                            }
                            if (!PushMessageHandler.isEnabled() && !getBookController(ActivityCartoon.this).isUnlocked()) {
                                ActivityCartoon.this.showPushPermissionDialog();
                                return;
                            }
                            getBookController(ActivityCartoon.this).performAction();
                            break;
                        case 22:
                            handleMenuBarAction(ActivityCartoon.this);
                            break;
                        case 12:
                            ArrayMap<String, String> rewardParam1 = new ArrayMap<>();
                            rewardParam1.put("type", "cartoon");
                            BEvent.event("bkReward", rewardParam1);
                            String url = URL.URL_BOOK_REWARD + getBookController(ActivityCartoon.this).getBookId() + "&pk=client_reReward&type=cartoon";
                            WebOpener.open(ActivityCartoon.this, url, false);
                            break;
                        case 44:
                            Util.checkLoginOrExecute(ActivityCartoon.this, new Runnable() {
                                @Override
                                public void run() {
                                    String pluginUrl = "plugin://pluginwebdiff_social/DriftBottleListFragment";
                                    PluginRouter.openUrl(ActivityCartoon.this, pluginUrl, null, -1, true);
                                }
                            });

                            break;
                        case 43:
                            if (getBookController(ActivityCartoon.this) != null && !TextUtils.isEmpty(getBookController(ActivityCartoon.this).getBookId())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bookid", String.valueOf(getBookController(ActivityCartoon.this).getBookId()));
                                String pluginUrl = "plugin://pluginwebdiff_bookdetail/BookDetailFragment";
                                PluginRouter.openUrl(ActivityCartoon.this, pluginUrl, bundle, -1, true);
                            }
                            break;
                        case 8:
                            // 书圈
                            if (getBookController(ActivityCartoon.this) != null) {
                                // Resetting the recent count to 0 hides item 36's red point the
                                // next time the menu is built. The forum opens 250 ms later.
                                SPHelper.getInstance().setInt("circle_recent_count" + getBookController(ActivityCartoon.this).getBookId(), 0);
                                if( getBookController(ActivityCartoon.this).getBook() != null){
                                    EventLogger.logEvent("reading",getBookController(ActivityCartoon.this).getBook().mName, "" + getBookController(ActivityCartoon.this).getBook().mBookID, "circle", "书圈", "window", "查看更多弹窗", null);
                                }
                            }

                            final String bbsUrl = URL.URL_BOOK_BBS + getBookController(ActivityCartoon.this).getBookId() + "&cid="+ getBookController(ActivityCartoon.this).getChapterId() + "&pk=client_Cartoon";

                            int delay = 250;
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        WebOpener.open(ActivityCartoon.this, bbsUrl, false);
                                }
                            }, delay);
                            break;
                        default:
                            break;
                    }
                }
            });

            readWindow.setIWindowMenu(new IWindowMenu() {
                @Override
                public void onClickItem(MenuItem item, View view) {
                    if (item == null)
                        return;

                    // Item ids: 1 opens the catalog, 4 the more-settings window, and 14 and 15
                    // toggle the barrage. 15 logs the state before toggling, so open is sent while
                    // the barrage is still off.
                    switch (item.mId) {
                        case 1:
                            //点击目录
                            if (getControl(ActivityCartoon.this) != null && getCartoonWindow(ActivityCartoon.this) != null) {
                                getControl2(ActivityCartoon.this).dissmiss(getCartoonWindow(ActivityCartoon.this).getId());
                            }
                            BEvent.event("catalog");
                            // The catalog opens 200 ms after the menu is dismissed, with the
                            // reader's current chapter id.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                                    intent.putExtra("cartoonId", getBookController(ActivityCartoon.this).getBookId());
                                    intent.putExtra("bookName", getBookController(ActivityCartoon.this).getBook().mName);
                                    intent.putExtra("readingChapterId", getBookController(ActivityCartoon.this).getChapterId());
                                    ActivityCartoon.this.startActivity(intent);
                                    BEvent.event("catalog_view");
                                }
                            }, 200);

                            break;
                        case 4:
                            //更多设置
                            if (getControl3(ActivityCartoon.this) != null && getCartoonWindow(ActivityCartoon.this) != null) {
                                getControl4(ActivityCartoon.this).dissmiss(getCartoonWindow(ActivityCartoon.this).getId());
                            }
                            showMoreMenu(ActivityCartoon.this);
                            break;
                        case 14:
                            toggleBarrage(ActivityCartoon.this);
                            break;
                        case 15:
                            if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null) {
                                SimpleArrayMap param = new ArrayMap<>();
                                param.put("type", !isDanmuOpened(ActivityCartoon.this) ? "open" : "close");
                                reportClickEvent(ActivityCartoon.this, "reading", getBookController(ActivityCartoon.this).getBook().mName, getBookController(ActivityCartoon.this).getBookId(), "danmaku_set", param);

                            }
                            toggleBarrage(ActivityCartoon.this);
                            break;
                    }
                }

                @Override
                public void onLongClickItem(MenuItem item, View view) {
                }
            });
            // The menu is shown right away. The delayed check below then runs the same
            // open-or-close test again, after 100 ms in immersive mode or on the next handler turn
            // otherwise.
            addMenuWindow(readWindow);
            readWindow.setAudioShowClickListener(new PlayTrendsView.IEventListener() {
                @Override
                public void onFirstVisible() {
                    // The play entry's exposure is reported once per screen, because audioShown
                    // stays true afterwards.
                    if (!ActivityCartoon.this.audioShown) {
                        Map<String, String> para = new ArrayMap<String, String>();
                        para.put("page_type", "reading");
                        para.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                        para.put("cli_res_type", "expose");
                        para.put("block_type", "fn_play");
                        BEvent.showEvent(para, true, null);
                        setAudioShown(ActivityCartoon.this, true);
                    }

                }

                @Override
                public void onClick() {
                    Map<String, String> para = new ArrayMap<String, String>();
                    para.put("page_type", "reading");
                    para.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                    para.put("cli_res_type", "fn_play");
                    BEvent.clickEvent(para, true, null);
                }
            });
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getMenuControl(ActivityCartoon.this).canCloseMenu()) {
                        getWindowControl(ActivityCartoon.this).dissmiss(WindowControl.ID_MENU);
                    } else {
                        if (!getControlView(ActivityCartoon.this).canOpenMenu()) {
                            return;
                        }
                        getControlForBook(ActivityCartoon.this).show(WindowControl.ID_MENU, getCartoonWindow(ActivityCartoon.this));
                    }
                }
            }, readWindow.isImmersive ? 100 : 0);
            // 200 ms later a gift guide is offered under four conditions: the book id is non-zero,
            // the guide was never marked shown, gifts are allowed, and a still-present menu shows
            // its gift entry. GuideUI is created on first need.
            nightShadowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null && getBookController(ActivityCartoon.this).getBook().mBookID != 0) {
                        if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false))
                            return;
                        if (!getBookController(ActivityCartoon.this).canSendGift())
                            return;
                        if (getCartoonWindow(ActivityCartoon.this) != null && !getCartoonWindow(ActivityCartoon.this).isGiftShown())
                            return;
                        if (getGuideUI(ActivityCartoon.this) == null)
                            setGuideUI(ActivityCartoon.this, new GuideUI());
                        getGuideUI(ActivityCartoon.this).postShow(ActivityCartoon.this, getNightShadowLayout(ActivityCartoon.this), "guide_send_gift_cartoon");

                    }
                }
            }, 200);
        }
    }
    public static void refreshMenu(ActivityCartoon activityCartoon) {
        activityCartoon.removeOverlayView();
    }
    public static WindowControl getMenuControl(ActivityCartoon activityCartoon) {
        return activityCartoon.mControl;
    }
    /**
     * The toast shows on each call, but the view moves back only the first time: after that
     * isFirstChapterShown is set and later calls stop after the toast. The move targets one item
     * before the current one, clamped at 0, so item 0 stays at 0. The flag is set even when there
     * is no adapter.
     */
    private void showPreviousChapter() {
        APP.showToast(R.string.tip_already_first_chapter);
        if (isFirstChapterShown)
            return;
        ChapterList adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.reset();
            boolean needReload = CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait());
             int index = 0;
            if (needReload) {
                int previous = viewPager.getCurrentItem() - 1;
                index = previous < 0 ? 0 : previous;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(index);
            } else {
                int previous = listView.getFirstVisiblePosition() - 1;
                index = previous < 0 ? 0 : previous;
                listView.setSelection(index);
            }
        }
        isFirstChapterShown = true;
    }
    /**
     * Finds the visible child showing this chapter and page and gives it the picture. Children are
     * searched from the last, the first match ends the search, and a page not on screen is skipped
     * here.
     */
    private void updatePageBitmap(Bitmap bitmap, int chapterIdx, int pageIdx) {
        ViewGroup group = getPageContainer();
        if(group == null) return;

        CartoonPageView pageView;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            pageView = (CartoonPageView) group.getChildAt(i);
            CartoonChapter.Page tag = (CartoonChapter.Page) pageView.getTag(R.id.tag_key);
            if (tag != null && tag.pageIndex == pageIdx && tag.chapter.chapterId == chapterIdx) {
                pageView.setPageBitmap(bitmap);
                setDanmuVisibility(View.VISIBLE);
                return;
            }
        }
    }
    public DanmuInfoView danmuInfoView;
    public boolean singleChapterMode;
    public boolean readerPaused;
    public AdController adController;
    public boolean isBookmarkShown;
    public boolean hasShownGuide;
    public boolean isFloatShowing;
    public boolean isReading;
    public Runnable floatMessageTask;
    public AdController.Listener adListener;
    public boolean needRefresh;
    public long enterTime;
    public CircleHelper circleHelper;
    public BroadcastReceiver backShelfReceiver;
    public int pendingIndex = -1;
    public boolean cloudProgressShown = false;
    public static AdController getAdController(ActivityCartoon ac) {
        return ac.adController;
    }
    public static WindowControl getControlView(ActivityCartoon ac) {
        return ac.mControl;
    }
    /**
     * Runs when the reader reports the end of the book. hasBuyPending works as a done flag: the
     * end page is appended only once, and finishReading later uses the flag to offer similar
     * books.
     */
    private void onCartoonReadOver(boolean showToast) {
        isBookmarkShown = true;
        if (showToast) {
            APP.showToast(R.string.cartoon_read_over);
        }
        if (hasBuyPending) {
            return;
        }

        ChapterList adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.appendEndPage();
            if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
                int currentIndex = viewPager.getCurrentItem();
                // The pager index is clamped to the last item, so item 12 in a 10-item adapter
                // becomes 9; the pager moves there after the refresh.
                currentIndex = currentIndex >= adapter.getSize() ? (adapter.getSize() - 1) : currentIndex;

                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex);
            } else {
                int currentIndex = listView.getFirstVisiblePosition();
                currentIndex = currentIndex >= adapter.getSize() ? (adapter.getSize() - 1) : currentIndex;

                listAdapter.notifyDataSetChanged();
            }
        }
        hasBuyPending = true;
    }
    /**
     * Pager mode moves one page on; list mode scrolls down half the list height over 200 ms.
     */
    private void scrollToNextPage() {
        if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
            if (viewPager != null)
                viewPager.scrollToNext();
        } else {
            if (listView != null)
                listView.scrollByOffset(listView.getHeight() / 2, 200);
        }
    }
    public static String getBookId(ActivityCartoon ac) {
        return ac.bookId;
    }
    public static WindowControl getWindowControl(ActivityCartoon ac) {
        return ac.mControl;
    }
    /**
     * Builds the bundle for the proxy's message view. performAnim follows hasPendingTopInfo, and
     * the text and background colours come from the current reading theme's render config.
     */
    private Bundle buildFloatMessageBundle(BookInfoHolder.ChargeInfo floatMessage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCartoon", true);

        bundle.putBoolean("performAnim", hasPendingTopInfo);
        bundle.putString("text", floatMessage.text);
        bundle.putString("url", floatMessage.url);
        bundle.putString("type", floatMessage.type);
        bundle.putString("action", floatMessage.action);
        bundle.putString("adItemId", floatMessage.id + "");
        bundle.putString("bookId", bookId);
        if (cartoonReader != null && cartoonReader.getBook() != null)  {
            bundle.putString("bookName", cartoonReader.getBook().mName);

        }

        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();

        bundle.putInt("textColor", renderConfig.getFontColor());
        bundle.putInt("textBgColor", renderConfig.getBgColor());
        return bundle;
    }
    /**
     * Merges one loaded chapter into the view; a message without pages hides the failed chapter's
     * pages instead. The first chapter into an empty adapter also fixes the reading modes and the
     * orientation. Later chapters join only when they sit right before the first or right after
     * the last chapter held.
     */
    private void onChapterLoaded(CartoonMessage cartoonMessage) {
        CartoonChapter page = cartoonMessage == null ? null : cartoonMessage.chapter;
        List<CartoonChapter.Page> pageList;
        if (page != null && (pageList = page.pages) != null && pageList.size() > 0) {
            ChapterList adapter = getCurrentAdapter();
            int loadState = 0;

            if (adapter == null || adapter.getSize() == 0) {
                // First chapter: the chapter's position becomes defaultReadMode, and its screen
                // mode, 0 for list-mode chapters, becomes readModeFlags. The orientation is locked
                // to what that screen mode implies.
                defaultReadMode = page.position;
                int screenMode;
                if (page.isListMode()) {
                    screenMode = 0;
                } else {
                    screenMode = page.screenMode;
                }
                readModeFlags = screenMode;
                boolean isCurrentPortrait = CartoonHelper.isPortrait(screenMode);
                setOrientationLock(isCurrentPortrait);

                // A saved position for this book and orientation restores defaultReadMode,
                // readMode and readModeFlags; without one, readMode follows the chapter's
                // position.
                ReadPosition position = CartoonCache.getInstance().getReadPosition(page.bookId, isCurrentPortrait);
                if (position != null) {
                    int lastPosition = defaultReadMode;
                    int chapterPosition = page.position;
                    if (lastPosition != chapterPosition) {
                        defaultReadMode = chapterPosition;
                        readMode = chapterPosition;
                    } else {
                        defaultReadMode = position.defaultMode;
                        readMode = position.mode;
                        readModeFlags = position.screenMode;
                    }
                } else {
                    readMode = defaultReadMode;
                }

                // switchDisplayMode may create the adapter, and the chosen adapter can differ
                // after the mode change, so the adapter is fetched again.
                switchDisplayMode(CartoonHelper.resolveDisplayMode(readModeFlags, readMode, isScreenPortrait()));
                if (readMode == -1) {
                    readMode = defaultReadMode;
                }
                onRotationChanged();
                adapter = getCurrentAdapter();
            }
            if (cartoonMessage.chapter.isListMode()) {
                listView.setSelection(0);
            }
            // The loading and error view is hidden once real pages exist.
            if (pageView.getVisibility() != View.GONE) {
                pageView.setVisibility(View.GONE);
            }

            final List<CartoonChapter.Page> aList = page.pages;
            chapterCache.put(page.chapterId, page);

            if (adapter == null) {
                if (cartoonMessage != null) {
                    ChapterRequest.Result result = cartoonMessage.result;
                    if (result != null) {
                        hidePagesAt(result.chapterId);
                    }
                }
            } else {
                int size = adapter.getSize();
                int lastPos = 1;
                int firstPos;
                int count;
                if (size != 0) {
                    // A chapter just before the first one held is prepended, for example chapter 4
                    // when chapters 5 and 6 are held. The view then stays on the page being read
                    // (state 2). The exception is single-chapter mode with a navigation request,
                    // where the view goes to the new chapter (state 1).
                    if (adapter.getFirstChapterId() == page.chapterId + 1) {
                        adapter.prependPages(aList);
                        if (!singleChapterMode || !ComicNavigator.isNavigating(cartoonMessage.source)) {
                            firstPos = cartoonReader.getChapterId();
                            lastPos = cartoonReader.getPageIndex();
                            count = aList.size();
                            loadState = 2;
                        } else {
                            firstPos = page.chapterId;
                            count = aList.size();
                            loadState = 1;
                        }
                    } else if (adapter.getLastChapterId() + 1 != page.chapterId) {
                        firstPos = 0;
                        count = 0;
                        lastPos = 0;
                    } else {
                        // A chapter right after the last one is appended; state 3 keeps the page
                        // being read.
                        adapter.appendPages(aList);
                        if (!singleChapterMode || !ComicNavigator.isNavigating(cartoonMessage.source)) {
                            loadState = 3;
                            firstPos = cartoonReader.getChapterId();
                            lastPos = cartoonReader.getPageIndex();
                            count = aList.size();
                        } else {
                            firstPos = page.chapterId;
                            count = aList.size();
                            loadState = 1;
                        }
                    }
                } else {
                    // Empty adapter: chapter 1 gets the start page in front and sets
                    // isFirstChapterShown, and the page at the reader's position is applied to the
                    // title and menu. count becomes 0 for chapter 1 and 1 otherwise, and state 2
                    // lets updatePageRanges move the view even when count is 0.
                    adapter.clearPages();
                    if (page.chapterId == 1) {
                        adapter.addStartPage();
                        isFirstChapterShown = true;
                    } else {
                        loadState = 1;
                    }
                    adapter.prependPages(aList);

                    firstPos = cartoonReader.getChapterId();
                    lastPos = cartoonReader.getPageIndex();
                    CartoonChapter.Page aa = adapter.get(adapter.indexOf(firstPos, lastPos));
                    updateReadWindowProgress(aa);
                    applyChapter(aa);
                    count = loadState;
                    loadState = 2;
                }
                updatePageRanges(loadState, firstPos, lastPos, count);
            }
        } else if (cartoonMessage != null) {
            ChapterRequest.Result result = cartoonMessage.result;
            if (result != null) {
                hidePagesAt(result.chapterId);
            }
        }

        // Runs on success and failure alike.
        updateChapterStatus();
    }
    public static WindowCartoonRead getCartoonWindow(ActivityCartoon ac) {
        return ac.readWindow;
    }
    public static WindowControl getControlForBook(ActivityCartoon ac) {
        return ac.mControl;
    }
    /**
     * Copies a cached auto-order flag onto the book as 1 or 0, only when the cache holds one for
     * this book.
     */
    private void syncAutoOrder() {
        if (cartoonReader != null) {
            BookItem mBook = cartoonReader.getBook();

            if (mBook != null && ReadStateCache.getInstance().hasFlag(mBook.mBookID)) {
                boolean autoOrder = ReadStateCache.getInstance().getFlag(mBook.mBookID);
                mBook.mAutoOrder = autoOrder ? 1 : 0;
            }
        }
    }
    /**
     * Handles a page picture from the loader; events for another book are dropped. The picture
     * goes to its visible page, and the reader and read timer are told. The barrage starts in mode
     * 2 when the bitmap is usable. The open duration is reported once, because
     * ActionTracker.openTime is reset to 0 and later pages skip the report.
     */
    private void onPageBitmapReady(CartoonItem event) {
        if (event == null || !event.bookId.equals(cartoonReader.getBookId())) {
            return;
        }
        updatePageBitmap(event.bitmap, event.chapterId, event.pageIndex);
        CartoonChapter page = chapterCache.get(event.chapterId);
        cartoonReader.onPageLoaded(page, event.bookId, event.chapterId, event.pageIndex);
        readDuration.appendChapter(String.valueOf(event.chapterId));

        final Bitmap image = event.bitmap;
        if (image != null && !image.isRecycled()) {
            barrageController.show(this, nightShadowLayout, 2);
        }

        if (cartoonReader != null && cartoonReader.getBook() != null && ActionTracker.openTime > 0L) {
            CartoonListAdapter.reportOpenDuration(cartoonReader.getBook().mBookID + "", cartoonReader.getBook().mType + "",
                    System.currentTimeMillis() - ActionTracker.openTime, ActionTracker.source, true);
            ActionTracker.openTime = 0L;
        }
    }
    public static WindowCartoonRead setCartoonWindow(ActivityCartoon ac, WindowCartoonRead readWindow) {

        ac.readWindow = readWindow;

        return ac.readWindow;
    }
    public static GuideUI getGuideUI(ActivityCartoon ac) {
        return ac.guideView;
    }
    private boolean checkShowScreenAd() {
        // endTime is compared in seconds. The check needs a promo with its link, title and content,
        // shown in portrait.
        boolean readTrackSupport = hasPurchaseInfo() && APP.isScreenPortrait && (System.currentTimeMillis() / 1000L < bookPromo.endTime);
        if (readTrackSupport) {
            // A pending track starts without the showLimit check; otherwise canShow decides.
            // Tracking starts here even when finish then picks the shelf dialog because 90 seconds
            // have passed.
            if (ReadTrackHelper.pending) {
                ReadTrackHelper.startTrack(bookPromo.id, ReadTrackHelper.Type.TYPE_CARTOON);
                ReadTrackHelper.isTracking = true;
                return true;
            } else if (ReadTrackHelper.canShow(bookPromo.id, bookPromo.showLimit, ReadTrackHelper.Type.TYPE_CARTOON)) {
                ReadTrackHelper.startTrack(bookPromo.id, ReadTrackHelper.Type.TYPE_CARTOON);
                ReadTrackHelper.isTracking = true;
                return true;
            }
        }
        return false;
    }
    /** 打开赠送礼物*/
    private void openSendGift() {
        // A second call within 1.5 seconds is ignored. Book fields and the gift-dialog report are
        // added only when the book exists, and the result comes back under request code 8457.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (cartoonReader != null && cartoonReader.getBook() != null) {
            bundle.putString("id", cartoonReader.getBook().mBookID + "");
            bundle.putInt("chapterId", cartoonReader.chapterId);
            bundle.putInt("fromType", 1);
            bundle.putString("name", cartoonReader.getBook().mName);
            GiftStats.reportSendGiftDialog(cartoonReader.getBook().mBookID + "", cartoonReader.getBook().mName);
        }
        boolean isPlugin = true;
        PluginRouter.openUrl(isPlugin, this, PluginRouter.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }
    public static GuideUI setGuideUI(ActivityCartoon ac, GuideUI guideView) {
        ac.guideView = guideView;
        return guideView;
    }
    /**
     * Debounces: each call removes the pending run and posts it again 1 s out, so calls at 0, 400
     * and 900 ms give a single check at 1900 ms.
     */
    private void scheduleFloatMessageCheck() {
        if (floatMessageTask == null) {
            floatMessageTask = new Runnable() {
                @Override
                public void run() {
                    LOG.E("ActivityCartoon", "checkShowFloatMessage");
                    ActivityCartoon.callCheckShowFloatMessage(ActivityCartoon.this);
                }
            };
        } else {
            IreaderApplication.getInstance().getHandler().removeCallbacks(floatMessageTask);
        }
        IreaderApplication.getInstance().getHandler().postDelayed(floatMessageTask, 1000L);
    }
    private void performShowFloatMessageView(BookInfoHolder.ChargeInfo message, BookBrowserProxy proxy) {
        // Acts only while hasPendingTopInfo is set and clears it afterwards, so one pending flag
        // gives one display. The proxy later answers through feeCallback.
        if (hasPendingTopInfo) {
            LOG.E("ActivityCartoon", "performShowFloatMessageView");
            Bundle bundle = buildFloatMessageBundle(message);
            proxy.showMessageView(bundle);
            proxy.transact(bundle, feeCallback);
            hasPendingTopInfo = false;
        }
    }
    public static boolean isReaderPaused(ActivityCartoon ac) {
        return ac.readerPaused;
    }
    /**
     * Empties the chapter cache and both adapters and binds them to the current reader. setAdapter
     * is called again so the views drop their old children. openBook runs this after the reader
     * may have been replaced.
     */
    private void resetAdapters() {
        SparseArray<CartoonChapter> cache = chapterCache;
        if (cache != null) {
            cache.clear();
        }
        CartoonPagerAdaper adaper = pagerAdapter;
        if (adaper != null) {
            adaper.clear();
            pagerAdapter.bindReader(cartoonReader);
            viewPager.setAdapter(pagerAdapter);
        }
        CartoonListAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.clear();
            listAdapter.setReader(cartoonReader);
            listView.setAdapter(listAdapter);
        }
    }
    /**
     * Returns on an empty id. The end, first-chapter and buy flags are reset. A different book
     * closes the old reader and starts a new one; the same book is reloaded. The chapter is
     * clamped to at least 1, so a missing paintId extra (0) starts at chapter 1. The loading view
     * stays visible until onChapterLoaded hides it.
     */
    private void openBook(String newBookId, int chapterId, int pageIndex) {
        if (TextUtils.isEmpty(newBookId)) {
            return;
        }
        isBookmarkShown = false;
        isFirstChapterShown = false;
        hasBuyPending = false;
        applyChapter(null);
        LOG.e("!bookId.equals(mCartoonReader.getBookId()) = " + !newBookId.equals(cartoonReader.getBookId()));
        if (!newBookId.equals(cartoonReader.getBookId())) {
            cartoonReader.close();
            (cartoonReader = new CartoonReader(newBookId, chapterId, pageIndex)).init();
            cartoonReader.loader.start();
        } else {
            cartoonReader.reload();
        }
        resetAdapters();
        int startChapter = chapterId < 1 ? 1 : chapterId;
        cartoonReader.setPosition(startChapter, pageIndex);
        pageView.setVisibility(View.VISIBLE);
        pageView.setChapterId(cartoonReader.getChapterId());
        pageView.setOnPageListener(pageEventListener);
        loadChapter(cartoonReader.getChapterId(), 11);
    }
    public static BookInfoHolder.ChargeInfo setFloatMessage(ActivityCartoon ac, BookInfoHolder.ChargeInfo floatMessage) {
        ac.floatMessage = floatMessage;

        return ac.floatMessage;
    }
    public static void callUpdateViewState(ActivityCartoon ac, boolean state) {
        ac.updateViewState(state);
    }
    /**
     * Posted on the application handler, so the message view leaves its parent on a later turn of
     * that loop; nothing happens when the view is absent or detached.
     */
    private void removeOverlayView() {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getContainerView(ActivityCartoon.this) != null && getContainerView(ActivityCartoon.this).getParent() != null) {
                    getContainerView(ActivityCartoon.this).clearAnimation();
                    ((ViewGroup) getContainerView(ActivityCartoon.this).getParent()).removeView(getContainerView(ActivityCartoon.this));
                }
            }
        });
    }
    /**
     * Acts only for books not opened from the shelf. The book is recorded with
     * updateRealAddShelf(id, false, false), and isRealAddShelf becomes 1, which makes
     * needRemoveBookShelf true. A non-numeric id throws, and ids of 0 or less are skipped.
     */
    private void updateBookShelf(String bookId) {
        if (isRealAddShelfAllowed()) {
            int id = Integer.parseInt(bookId);
            if (id > 0) {
                DBAdapter.getInstance().updateRealAddShelf(id, false, false);

                if (cartoonReader != null && cartoonReader.getBook() != null) {
                    cartoonReader.getBook().isRealAddShelf = 1;
                }
            }
        }
    }
    public static void callSendClickEvent(ActivityCartoon ac, String pageType, String pageName, String pageKey,
                                          String cli_res_type, Map extra) {
        ac.sendClickEvent(pageType, pageName, pageKey, cli_res_type, extra);
    }
    public static int setChapterIndex3(ActivityCartoon ac, int readMode) {
        ac.readMode = readMode;
        return readMode;
    }
    private void clearFloatMessage() {
        if (floatMessage != null) {
            floatMessage = null;
        }
    }
    /**
     * Only a shown more-settings window is refreshed.
     */
    private void refreshPdfWindow(boolean isPortrait) {
        if (bottomWindow != null && (bottomWindow instanceof WindowPdfReadMore)
                && bottomWindow.isShown()) {
            ((WindowPdfReadMore) bottomWindow).setNeedRefresh(isPortrait);
            ((WindowPdfReadMore) bottomWindow).refreshLayout();
        }
    }
    public static ZyEditorView getEditorView(ActivityCartoon ac) {
        return ac.editorView;
    }
    public static void callReportScreenRotation(ActivityCartoon ac) {
        ac.onRotationChanged();
    }
    private void sendClickEvent(String pageType, String pageName, String pageKey, String cli_res_type, Map extra) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = pageType;
        mapData.page_name = pageName;
        mapData.page_key = pageKey;
        mapData.cli_res_type = cli_res_type;
        mapData.ext = extra;
        Util.clickEvent(mapData);
    }
    private void refreshBookshelfBar(boolean isPortrait) {
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setNeedAdjustPadding(isPortrait);
            readWindow.updateIvAddBookshelf();
        }
    }
    public static void callRefreshLayout(ActivityCartoon ac) {
        ac.refreshLayout();
    }
    public static boolean callHandleBack(ActivityCartoon ac, boolean state) {
        return ac.handleBack(state);
    }
    /**
     * Listens on the local broadcast bus for read_off_page_back_book_shelf. With
     * needRemoveBookShelf in the intent and a non-zero book id, the book leaves the shelf. The
     * screen then closes through finishReading, which skips the prompts in finish.
     */
    private void registerBackShelfReceiver() {
        backShelfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && "read_off_page_back_book_shelf".equals(intent.getAction())) {
                    boolean needRemove = intent.getBooleanExtra("needRemoveBookShelf", false);
                    if (ActivityCartoon.getCartoonReader(ActivityCartoon.this) != null
                            && ActivityCartoon.getCartoonReader(ActivityCartoon.this).getBook() != null
                            && ActivityCartoon.getCartoonReader(ActivityCartoon.this).getBook().mBookID != 0 && needRemove) {
                        ActivityCartoon.getCartoonReader(ActivityCartoon.this).removeFromShelf();
                    }
                    ActivityCartoon.callExitReader(ActivityCartoon.this);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("read_off_page_back_book_shelf");
        PluginRely.registerReceiverLocalBroadCast(backShelfReceiver, filter);
    }
    public static CartoonListView getListView(ActivityCartoon ac) {
        return ac.listView;
    }
    public static int getPendingIndex(ActivityCartoon ac) {
        return ac.pendingIndex;
    }
    /**
     * Asks the cloud for this book's saved position; a missing reader or an id of -1 skips the
     * request. Only the first list entry counts. The dialog is offered when that position is newer
     * than the local one and not yet offered on this screen. Failures are ignored.
     */
    private void syncCloudProgress() {
        CartoonReader reader = cartoonReader;
        long numericBookId;
        if (reader == null) {
            numericBookId = -1L;
        } else {
            numericBookId = reader.getNumericBookId();
        }
        if (numericBookId == -1L) {
            return;
        }
        CloudSyncManager.getInstance().fetchProgress(null, numericBookId, new SyncListener() {
            @Override
            public void onSuccess(ArrayList list) {
                if ((list == null ? 0 : list.size()) > 0) {
                    ReadProgress progress = (ReadProgress) list.get(0);
                    if (progress != null && !StringUtil.isEmpty(progress.position)
                            && ActivityCartoon.getCartoonReader(ActivityCartoon.this) != null
                            && ActivityCartoon.getCartoonReader(ActivityCartoon.this).isNewerProgress(progress.position)
                            && !ActivityCartoon.isCloudProgressShown(ActivityCartoon.this)) {
                        ActivityCartoon.callShowCloudProgress(ActivityCartoon.this, progress);
                    }
                }
            }

            @Override
            public void onFailure(int code) {}
        });
    }
    /**
     * In landscape, asks for sensor landscape (6) when the sensor setting is on and fixed
     * landscape (0) otherwise, and only when that differs from the current request.
     */
    private void restoreLandscapeOrientation() {
        if (!isScreenPortrait()) {
            int orientation;
            if (CartoonHelper.isSensorEnable()) {
                orientation = 6;
            } else {
                orientation = 0;
            }
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
                APP.isScreenPortrait = false;
            }
        }
    }
    public static void callUpdateBottomControl(ActivityCartoon ac, int state) {
        ac.setBottomBarVisibility(state);
    }
    public static void callHideAllWindows(ActivityCartoon ac) {
        ac.hideAllWindows();
    }
    /** 退出阅读并返回结果 */
    private void finishReading() {
        // The global reading and tracking flags are cleared first.
        ReadTrackHelper.isTracking = false;
        AutoBuySettings.getInstance().clear();
        CartoonHelper.setReading(false);
        CartoonHelper.setAutoScroll(false);
        ReadStateCache.getInstance().clearFlags();
        // updateRealAddShelf(id, true, false) is recorded and isRealAddShelf becomes 0. A
        // non-numeric id throws.
        if (!TextUtils.isEmpty(bookId)) {
            int id = Integer.parseInt(bookId);
            DBAdapter.getInstance().updateRealAddShelf(id, true, false);
            if (cartoonReader != null && cartoonReader.getBook() != null) {
                cartoonReader.getBook().isRealAddShelf = 0;
            }
        }
        isReading = false;
        // Progress goes to the cloud with the device brand and model, then to the local cache; the
        // read record is saved and the reader is closed last.
        if (cartoonReader != null) {
            CloudSyncManager syncManager = CloudSyncManager.getInstance();
            CartoonReader reader = cartoonReader;
            syncManager.uploadProgress(reader == null ? -1L : reader.getNumericBookId(),
                    DeviceInfor.mBrand + DeviceInfor.mModelNumber, cartoonReader.getBook());
            saveReadPosition();
            cartoonReader.saveReadRecord();
            cartoonReader.close();
        }
        ReadTimeTracker session = readStat;
        if (session != null) {
            session.uploadIfNeeded(true, false);
        }
        Intent intent = new Intent();
        // After the end of the book (hasBuyPending), a named book whose reader has ended asks the
        // caller to show similar books. isOverStatus is also true when no book is loaded, and the
        // result code is 4.
        if (hasBuyPending) {
            if (cartoonReader != null && cartoonReader.getBook() != null
                    && !TextUtils.isEmpty(cartoonReader.getBook().mName) && cartoonReader.hasEnded()) {
                intent.putExtra("isShowSimilarityFloat", true);
                intent.putExtra("bookId", cartoonReader.getBook().mBookID);
                intent.putExtra("bookName", cartoonReader.getBook().mName);
            }
        }
        intent.putExtra("isOverStatus", isBookOver());
        setResult(4, intent);
        observable.deleteObservers();
        CartoonTaskManager.getInstance().tasks.clear();
        // super.finish bypasses this class's finish, which would prompt again.
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.anim_book_read_out);
    }
    public static boolean isCloudProgressShown(ActivityCartoon ac) {
        return ac.cloudProgressShown;
    }
    public static int setPendingIndex(ActivityCartoon ac, int pendingIndex) {
        ac.pendingIndex = pendingIndex;
        return pendingIndex;
    }
    /**
     * Pager or list is chosen from readMode, readModeFlags and the current orientation, so
     * callers must fetch again after any of these change.
     */
    private ChapterList getCurrentAdapter() {
        if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
            return pagerAdapter;
        }
        return listAdapter;
    }
    public static final long TIMEOUT_MS = 90000L;
    public boolean isChapterEndShown;
    public int lastPosition;
    public CartoonChapter.Page currentPage;
    public CartoonPageView payPageView;
    /**
     * Runs only while a control window is shown. It re-shows the navigation bar and resets the
     * windows for multi-window mode. A normally hidden system bar is shown again with the menu
     * head padding, or with applyBarPadding when the screen is at the bottom of a multi-window
     * split.
     */
    private void refreshSystemBar() {
        if (mControl != null && mControl.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            mControl.resetByMultiWindow(isEnableImmersive());
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readWindow != null) {
                if (!APP.isInMultiWindowBottom) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                    showSystemStatusBar();
                    readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    applyBarPadding(readWindow);
                }
            }
        }
    }
    public static void dispatchState(ActivityCartoon cartoon, ReadProgress progress) {
        cartoon.showReadProgressDialog(progress);
    }
    public static WindowControl getControlForPage(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }
    public static boolean isAutoEnabled() {
        return autoEnabled;
    }
    /**
     * Reader page indexes start at 1 and getPage starts at 0, so page 3 reads getPage(2).
     * currentPageView takes that page as its tag and redraws; nothing happens when the chapter or
     * the page is missing.
     */
    private void refreshCurrentPage() {
        CartoonReader reader = cartoonReader;
        if (reader != null) {
            SparseArray<CartoonChapter> cache = chapterCache;
            if (cache != null) {
                CartoonChapter pages = cache.get(reader.getChapterId());
                if (pages == null) {
                    return;
                }
                CartoonChapter.Page page = pages.getPage(cartoonReader.getPageIndex() - 1);
                if (page == null) {
                    return;
                }
                currentPageView.setTag(R.id.tag_key, page);
                currentPageView.refresh();
            }
        }
    }
    public static View getContainerView(ActivityCartoon cartoon) {
        return cartoon.cartoonContainer;
    }
    /**
     * Returns the bitmap of the visible page at the reader's chapter and page, or null when that
     * page is not in view.
     */
    private Bitmap captureCurrentPage() {
        ViewGroup group = getReadingView();
        if (group != null) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView childAt = (CartoonPageView) group.getChildAt(i);
                CartoonChapter.Page tag = (CartoonChapter.Page) childAt.getTag(R.id.tag_key);
                if (tag != null && tag.pageIndex == cartoonReader.getPageIndex()
                        && tag.chapter.chapterId == cartoonReader.getChapterId()) {
                    return childAt.getBitmap();
                }
            }
        }
        return null;
    }
    private void logPayEvent(String action, String extra) {
        if (cartoonReader == null) {
            return;
        }
        EventLogger.logPageEvent("cartoon_pay", "\u6f2b\u753b\u4ed8\u8d39\u9875", "" + cartoonReader.getBookId(), action, extra);
    }
    public static NightShadowFrameLayout getNightShadowLayout(ActivityCartoon cartoon) {
        return cartoon.nightShadowLayout;
    }
    // 翻页模式下使用 ViewPager，否则使用列表
    private ViewGroup getReadingView() {
        if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
            return viewPager;
        }
        return listView;
    }
    /**
     * Marks bookInfo with this page, binds the sale view and locks the orientation from the book's
     * screen type. The view is kept in payPageView.
     */
    private void showSalePage(CartoonPageView pageView) {
        if (pageView == null) {
            return;
        }
        updateSalePage((CartoonChapter.Page) pageView.getTag(R.id.tag_key));
        pageView.bindSale(cartoonReader, bookInfo, this);
        // The bottom bar is hidden while the sale page is shown.
        setBottomBarVisibility(View.GONE);
        boolean portrait = CartoonHelper.isPortrait(bookInfo.screenType);
        setOrientationLock(portrait);
        pageView.setPortrait(portrait);
        payPageView = pageView;
    }
    public static WindowControl getControlForDialog(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }
    /**
     * The display is fetched once and cached. The result is a Surface rotation from 0 to 3, or -1
     * without a display.
     */
    private int readRotation() {
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        Display current = display;
        return current != null ? current.getRotation() : -1;
    }
    /**
     * Written only for books that ReadStateCache already tracks. The entry is keyed by the book
     * file and holds the progress key and chapter id.
     */
    private void saveReadPosition() {
        CartoonReader reader = cartoonReader;
        if (reader != null && reader.getBook() != null && ReadStateCache.getInstance().contains(cartoonReader.getBook().mFile)) {
            ReadStateCache.getInstance().update(cartoonReader.getBook().mFile, cartoonReader.getProgressKey(), cartoonReader.getChapterId());
        }
    }
    public static WindowControl getControlForWindow(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }
    /**
     * Posts the current modes to CartoonCache under fields with other names: readMode takes
     * defaultReadMode, defaultChapter takes readMode and chapterIndex takes readModeFlags.
     * orientation is 1 in portrait and 2 in landscape. The tg event value is 0 in portrait and 1
     * in landscape.
     */
    private void onRotationChanged() {
        RotationInfo info = new RotationInfo();
        info.bookId = cartoonReader.getBookId();
        info.readMode = defaultReadMode;
        info.defaultChapter = readMode;
        info.chapterIndex = readModeFlags;
        boolean screenPortrait = isScreenPortrait();
        info.orientation = screenPortrait ? 1 : 2;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", screenPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);
        CartoonCache.getInstance().postRotation(info);
    }
    public static boolean isLoadingBook(ActivityCartoon cartoon) {
        return cartoon.hasLoadFailed;
    }
    public static void setAutoEnabled(boolean enabled) {
        ActivityCartoon.autoEnabled = enabled;
    }
    public static void showMessageAt(ActivityCartoon cartoon, String message, int first, int second) {
        cartoon.openBook(message, first, second);
    }
    /**
     * Shows the DRM error dialog for the chapter being loaded. isBookshelfAdded, which menu entry
     * 18 also sets, blocks the dialog while true. The dialog sets it, and chapter loads 910017 and
     * 910018, fee results and onResume after VIP clear it. Messages for a chapter other than
     * loadingChapterId are dropped.
     */
    private void handleDrmMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        if (isBookshelfAdded) {
            return;
        }

        final int index = msg.arg1;
        CartoonReader reader = cartoonReader;
        if (reader.loadingChapterId != index) {
            return;
        }

        isBookshelfAdded = true;

        // With auto-buy on for this book, the chapter is marked in DrmBookCache and requested
        // again without a dialog.
        if (AutoBuySettings.isAutoBuy(reader.getBook().mBookID)) {
            DrmBookCache.getInstance().drmChapters.add(index);
            notifyDrmError(index, 11);
            return;
        }

        // msg.obj holds the message text, arg2 a code that is only logged, and the bundle's
        // KEY_DRM_STATUS picks the buttons.
        String message = msg.obj == null ? "" : msg.obj.toString();
        if (StringUtil.isEmpty(message)) {
            message = getString(R.string.tip_openbook_fail_drm_usr_invalid);
        }

        final int code = msg.arg2;
        final int drmStatus = msg.getData() == null ? 0 : msg.getData().getInt("KEY_DRM_STATUS");
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                getDanmuCtrl(ActivityCartoon.this).delay(5000L);

                // Result 1 or 12 only clears hasBuyPending. 13 logs and opens the VIP page, the
                // SVIP one when the status is 4, and sets isRedPointShown so onResume refreshes
                // the page. 11 without single-button mode marks the chapter and requests it again.
                // Any other result logs know or cancel, clears hasBuyPending, marks the chapter
                // and requests it again.
                if (which == 1 || which == 12) {
                    setBuyPending(ActivityCartoon.this, false);
                } else {
                    if (which == 13) {
                        Map<String, String> args = new ArrayMap<>();
                        args.put("page_type", "reading");
                        args.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                        args.put("cli_res_type", "buy_vip");
                        args.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(args, true, null);

                        setTransitioning(ActivityCartoon.this, true);
                        String url = 4 == drmStatus ? Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.SVIP_URL), "pk=svip&pca=reading") : Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.VIP_URL), "pk=CLI_my_vip&pca=reading");
                        WebOpener.open(ActivityCartoon.this, url, false, false);
                        return;
                    }
                    Boolean isRegularBuy = which == 11;
                    if (isRegularBuy && !isFullScreenMode(ActivityCartoon.this)) {
                        Map<String, String> args = new ArrayMap<>();
                        args.put("page_type", "reading");
                        args.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                        args.put("cli_res_type", "buy");
                        args.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(args, true, null);

                        DrmBookCache.getInstance().drmChapters.add(index);
                        applyPageOffset(ActivityCartoon.this, index, 11);
                    } else {
                        if (isRegularBuy && isFullScreenMode(ActivityCartoon.this)) {
                            Map<String, String> args = new ArrayMap<>();
                            args.put("page_type", "reading");
                            args.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                            if (getBookController(ActivityCartoon.this).getBook() != null && !StringUtil.isEmpty(getBookController(ActivityCartoon.this).getBook().mName)) {
                                args.put("page_name", getBookController(ActivityCartoon.this).getBook().mName);
                            }
                            args.put("cli_res_type", "know");
                            args.put("cli_res_id", String.valueOf(code));
                            args.put("cli_res_name", "drm弹窗");
                            BEvent.clickEvent(args, true, null);
                        } else {
                            Map<String, String> args = new ArrayMap<>();
                            args.put("page_type", "reading");
                            args.put("page_key", getBookController(ActivityCartoon.this).getBookId());
                            args.put("cli_res_type", "cancel");
                            args.put("cli_res_name", "drm弹窗");
                            BEvent.clickEvent(args, true, null);
                        }
                        setBuyPending(ActivityCartoon.this, false);
                        DrmBookCache.getInstance().drmChapters.add(index);
                        applyPageOffset(ActivityCartoon.this, index, 11);
                    }
                }
            }
        });

        String bottomBtnInfo = getString(R.string.btn_cancel);
        String rightBtnInfo = getString(R.string.drm_error_dialog_positive);
        String midBtnInfo = "";

        // Status 1 adds a middle button, and 4 also replaces the text. 3 leaves one button and
        // sets dialogSingleButton, which changes how result 11 is handled.
        dialogSingleButton = false;
        if (1 == drmStatus) {
            midBtnInfo = getString(R.string.drm_error_dialog_neutral);
        } else if (4 == drmStatus) {
            message = getString(R.string.drm_error_vip_red_expired);
            midBtnInfo = getString(R.string.drm_error_dialog_neutral1);
        } else if (3 == drmStatus) {
            rightBtnInfo = getString(R.string.drm_error_dialog_single_btn);
            dialogSingleButton = true;
            bottomBtnInfo = "";
            midBtnInfo = "";
        }
        Map<String, String> args = new ArrayMap<>();
        args.put("page_type", "reading");
        args.put("page_key", String.valueOf(cartoonReader.getBookId()));
        if (cartoonReader.getBook() != null && !StringUtil.isEmpty(cartoonReader.getBook().mName)) {
            args.put("page_name", String.valueOf(cartoonReader.getBook().mName));
        }
        args.put("cli_res_type", "expose");
        args.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(args, true, null);

        // isDialogShown keeps message 920031 from stopping the barrage, and message 600 passes it
        // to updateCurrentPage.
        isDialogShown = true;
        getAlertDialogController().showDialog(this,
                message,
                getString(R.string.ask_tital),
                bottomBtnInfo, midBtnInfo, rightBtnInfo,
                true, false);
    }
    /**
     * Portrait locks to portrait; landscape uses sensor landscape when the sensor setting is on.
     * The choice is stored per readModeFlags. APP.isScreenPortrait and requestedOrientation are
     * updated before the request, and an exception from the request is dropped with both already
     * changed.
     */
    private void setOrientationLock(boolean portrait) {
        int sensor = portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : (CartoonHelper.isSensorEnable() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CartoonHelper.setPortrait(readModeFlags, portrait);

        try {
            APP.isScreenPortrait = portrait;
            updateOrientationState();
            super.setRequestedOrientation(sensor);
        } catch (Exception e) {

        }
    }
    public static SparseArray getChapterCache(ActivityCartoon cartoon) {
        return cartoon.chapterCache;
    }
    /**
     * Hides the progress dialog, shows the success toast and closes the editor after a published
     * danmu.
     */
    private void onDanmuPublished() {
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        ZyEditorView editor = editorView;
        if (editor != null) {
            editor.disapear();
        }
    }
    /**
     * Pager uses mode 1 in portrait and 4 in landscape; list uses 2 and 8. Nothing switches when
     * the view already matches the request or when readModeFlags does not support the mode.
     */
    private void switchPageMode(boolean pagerMode) {
        boolean screenPortrait = isScreenPortrait();
        int otherType = 2;
        if (pagerMode) {
            if (!CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
                int mode;
                if (screenPortrait) {
                    mode = 1;
                } else {
                    mode = 4;
                }
                if (CartoonHelper.isModeSupported(readModeFlags, mode)) {
                    // readMode becomes 1 before changePageMode runs, so isPagerMode
                    // sees the new value from then on.
                    readMode = 1;
                    switchDisplayMode(mode);
                    CartoonHelper.savePageMode(screenPortrait, readModeFlags, mode);
                }
            }
        } else if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
            int mode;
            if (screenPortrait) {
                mode = 2;
            } else {
                mode = 8;
            }
            if (CartoonHelper.isModeSupported(readModeFlags, mode)) {
                readMode = 1;
                switchDisplayMode(mode);
                CartoonHelper.savePageMode(screenPortrait, readMode, mode);
            }
        }
        // The event is sent even when no switch happened. set is 2 for pager and 1 for list, tg is
        // 2 when defaultReadMode is 0, and type is 1 when readModeFlags is 0.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(pagerMode ? 2 : 1));
        map.put("tg", String.valueOf(defaultReadMode == 0 ? 2 : 1));
        map.put("type", String.valueOf(readModeFlags == 0 ? 1 : otherType));
        BEvent.event("pageTurn_mode", map);
    }
    public static boolean getChapterEndShown(ActivityCartoon cartoon) {
        return cartoon.isChapterEndShown;
    }
    public static void dispatchPageChange(ActivityCartoon cartoon, int first, int second, int third, int fourth) {
        cartoon.updatePageRanges(first, second, third, fourth);
    }
    /**
     * Hides the keyboard from the decor view's window; failures are logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    public static CartoonBookInfo getBookInfo(ActivityCartoon cartoon) {
        return cartoon.bookInfo;
    }
    /**
     * Left alone while a menu is shown. With the system bar hidden in the config, the window goes
     * fullscreen and a new tint manager is taken; otherwise fullscreen is forced off.
     */
    private void applySystemBarMode() {
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            systemBarTint = SystemBarUtil.getSystemBar(this, false);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(this);
        }
    }
    /**
     * Shows the promo exit window under id 900000001. Each button may save progress, reports the
     * choice and exits through exitReading. Go look and the picture also open the promo book and
     * tell the shelf not to refresh. Needs bookPromo and the reader's book to be set.
     */
    private void showExitConfirm(boolean saveBeforeExit) {
        // Tracking state is reset before the window is built.
        ReadTrackHelper.reset();
        WindowBackConfirm confirm = new WindowBackConfirm(this);
        confirm.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
            @Override
            public void onExitClick() {
                if (saveBeforeExit) {
                    ActivityCartoon.getBookController(ActivityCartoon.this).saveProgress();
                }
                ReadTrackHelper.trackBackClick(true, String.valueOf(ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mBookID),
                        ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mName,
                        String.valueOf(ActivityCartoon.getBookPromo(ActivityCartoon.this).itemId),
                        ActivityCartoon.getBookPromo(ActivityCartoon.this).itemName, "");
                confirm.close();
                ActivityCartoon.exitReading(ActivityCartoon.this);
            }

            @Override
            public void onGoLookClick() {
                if (saveBeforeExit) {
                    ActivityCartoon.getBookController(ActivityCartoon.this).saveProgress();
                }
                ReadTrackHelper.trackBackClick(false, String.valueOf(ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mBookID),
                        ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mName,
                        String.valueOf(ActivityCartoon.getBookPromo(ActivityCartoon.this).itemId),
                        ActivityCartoon.getBookPromo(ActivityCartoon.this).itemName, "confirm");
                BookShelfFragment.needRefresh = false;
                ReadLauncher.open(ActivityCartoon.getBookPromo(ActivityCartoon.this).bookId, null, true);
                ActivityCartoon.exitReading(ActivityCartoon.this);
            }

            @Override
            public void onPicClick() {
                if (saveBeforeExit) {
                    ActivityCartoon.getBookController(ActivityCartoon.this).saveProgress();
                }
                ReadTrackHelper.trackBackClick(false, String.valueOf(ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mBookID),
                        ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mName,
                        String.valueOf(ActivityCartoon.getBookPromo(ActivityCartoon.this).itemId),
                        ActivityCartoon.getBookPromo(ActivityCartoon.this).itemName, "pic");
                BookShelfFragment.needRefresh = false;
                ReadLauncher.open(ActivityCartoon.getBookPromo(ActivityCartoon.this).bookId, null, true);
                ActivityCartoon.exitReading(ActivityCartoon.this);
            }
        });
        mControl.show(900000001, confirm);
        ReadTrackHelper.reportBookClose(String.valueOf(cartoonReader.getBook().mBookID), cartoonReader.getBook().mName, String.valueOf(bookPromo.itemId), bookPromo.itemName);
        confirm.setTvTitle(bookPromo.title);
        confirm.setImageResource(bookPromo.imageRes);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
    }
    public static int getCurrentRotation(ActivityCartoon cartoon) {
        return cartoon.readRotation();
    }
    /**
     * Copies a stored auto-order choice onto the book; setAutoOrder saves only when the value
     * changes.
     */
    private void refreshAutoBuy() {
        CartoonReader reader = cartoonReader;
        if (reader != null && reader.getBook() != null) {
            int mBookID = cartoonReader.getBook().mBookID;
            if (AutoOrderStore.getInstance().hasRecord(mBookID)) {
                if (AutoOrderStore.getInstance().isEnabled(mBookID)) {
                    setAutoOrder(1);
                } else {
                    setAutoOrder(0);
                }
            }
        }
    }
    /**
     * Installs the book-browser plugin, adds its message view to the bottom bar and shows the
     * message. Without a stored message, or while finishing, the stored message is dropped.
     */
    private void showFloatMessage() {
        if (floatMessage != null && !isFinishing()) {
            PluginManager.installAssetPlugin("pluginweb_bookbrowser");
            BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
            if (proxy == null) {
                return;
            }
            LOG.E("ActivityCartoon", "showFloatMessageView");
            addMessageView(this, proxy);
            performShowFloatMessageView(floatMessage, proxy);
        } else {
            clearFloatMessage();
        }
    }
    public static void dispatchPageShown(ActivityCartoon cartoon, CartoonChapter.Page page) {
        cartoon.applyChapter(page);
    }
    public int screenOffTimeout;
    public boolean isPendingRequest;
    /**
     * Registers once, since the field stays set until unregisterScreenReceiver runs in onDestroy
     * and later onResume calls return here. Time ticks update the clock. Battery changes pass
     * level and scale, defaulting to 0 and 100. showPayCloseDialog opens the close-order dialog
     * with its extras.
     */
    private void registerCartoonReceivers() {
        if (screenReceiver != null) {
            return;
        }
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action))
                    getInfoView(ActivityCartoon.this).updateTime();
                else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    int total = intent.getIntExtra("scale", 100);
                    getInfoView(ActivityCartoon.this).updateBattery(level, total);
                } else if ("showPayCloseDialog".equals(intent.getAction())) {
                    LOG.D("CloseOrder", "onReceive");
                    boolean isBalanceEnough = intent.getBooleanExtra("isBalanceEnough", true);
                    String closeDialogOrderUrl = intent.getStringExtra("closeDialogOrderUrl");
                    String closeDialogPicUrl = intent.getStringExtra("closeDialogPicUrl");
                    String closeDialogWindowId = intent.getStringExtra("closeDialogWindowId");
                    if (getBookController(ActivityCartoon.this) != null) {
                        try {
                            CloseOrderHelper.showPayCloseDialog(ActivityCartoon.this, getBookController(ActivityCartoon.this).getBookId()
                                    , String.valueOf(getBookController(ActivityCartoon.this).cartoonId)
                                    , isBalanceEnough, closeDialogOrderUrl, closeDialogPicUrl, closeDialogWindowId);
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("showPayCloseDialog");
        registerReceiver(screenReceiver, intentFilter);
    }
    /**
     * Wires a brightness panel. Day and night keep their own auto flag and level, and the 0..1
     * level is shown on a 0..100 slider, so 0.45 becomes 45.
     */
    public void initBrightnessWindow(final WindowReadBright window) {
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowId) {

            }

            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
        // 夜间模式和日间模式下亮度存储不同
        boolean isAutoBright;
        float brightValue;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (brightValue * 100), 1, isAutoBright);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            // In day mode the theme in use is written to the general config.
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        window.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean isOpen) {
                // Turning the system switch on hands brightness to the system; turning it off
                // applies the stored level.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    getConfigChanger(ActivityCartoon.this).enableNeightAutoBrightness(isOpen);
                } else {
                    getConfigChanger(ActivityCartoon.this).enableAutoBrightness(isOpen);
                }
                if (isOpen) {
                    setBrightnessToSystem();
                } else {
                    setBrightnessToConfig();
                }
            }

            @Override
            public void onSwitchNight(boolean isNight) {

            }

            @Override
            public void onChangeBright(float progress) {
                // A slider move stores progress / 100, so 60 becomes 0.6, and turns that mode's
                // auto switch off. It then applies the level and sets the flag that makes the more
                // window's onClosed send one brightness event.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    getConfigChanger(ActivityCartoon.this).neightBrightnessTo(progress / 100);
                    getConfigChanger(ActivityCartoon.this).enableNeightAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    getConfigChanger(ActivityCartoon.this).brightnessTo(progress / 100);
                    getConfigChanger(ActivityCartoon.this).enableAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }
                window.setEnableSysBright(false);
                setBrightnessToConfig();
                setPaySaleShown(ActivityCartoon.this, true);
            }
        });

        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Eye protection click: tg is taken before the change, and the icon and colour
                // follow mProtectEyes as read afterwards.
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                map.put("bid", getBookController(ActivityCartoon.this).getBookId());
                BEvent.event("eyeProtec_open", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
                }
            }
        });

        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press closes this window and opens the eye-protection settings.
                getWindowControl2(ActivityCartoon.this).dissmiss(window.getId());
                APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }
    public static WindowControl getWindowControl2(ActivityCartoon context) {
        return context.mControl;
    }
    /**
     * Clicks within 800 ms of the last one are ignored. With the barrage on, a logged-in user gets
     * the editor and others get the login. With the barrage off, the click turns it on.
     */
    private void setupDanmuButton() {
        danmuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.inQuickClick(800)) {
                    return;
                }
                if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBook() != null) {
                    reportClickEvent(ActivityCartoon.this, "reading", getBookController(ActivityCartoon.this).getBook().mName, getBookController(ActivityCartoon.this).getBookId(), isDanmuOpened(ActivityCartoon.this) ? "danmaku_edit" : "danmaku_open", null);
                }
                if (isDanmuOpened(ActivityCartoon.this)) {
                    if (PluginRely.isLoginSuccess()) {
                        getEditorView(ActivityCartoon.this).setVisibility(View.VISIBLE);
                    } else {
                        LoginHelper.startLogin(ActivityCartoon.this);
                    }
                } else {
                    toggleBarrage(ActivityCartoon.this);
                }
            }

        });
    }
    /**
     * Network warning dialog. Ticking the box marks it selected and turns the reminder off, since
     * setNetAlertRemind gets the opposite of the selected state.
     */
    private void showNetAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.cartoon_window_net_alert, null);
        Util.applyAlertDialogCenterMargin(root);
        ((TextView) root.findViewById(R.id.delete_source_show)).setText(R.string.chapter_net_not_remind);
        ((CheckBox) root.findViewById(R.id.delete_source_checkbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                CartoonHelper.setNetAlertRemind(!view.isSelected());
            }
        });

        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                // Cancel turns the tip off and hides the danmu button. The right button turns the
                // tip on and shows the button, and other results turn it off. The set value is 1
                // only for the right button.
                getDanmuCtrl(ActivityCartoon.this).delay(5000L);
                boolean isCheck = which == APP.EVENT_BUTTON_RIGHT;
                if (which == APP.EVENT_CANCEL) {
                    getBookController(ActivityCartoon.this).settings.setTipShown(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("set", "2");
                    BEvent.event("readTip_click", map);
                    applyWindowFlag(ActivityCartoon.this, View.GONE);
                    return;
                }
                if (isCheck) {
                    getBookController(ActivityCartoon.this).settings.setTipShown(true);
                    applyWindowFlag(ActivityCartoon.this, View.VISIBLE);
                } else {
                    getBookController(ActivityCartoon.this).settings.setTipShown(false);
                }
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("set", isCheck ? "1" : "2");
                BEvent.event("readTip_click", map);
            }
        });
        getAlertDialogController().showDialog(this, root, "", R.array.cartoon_net_alert, true, false);
    }
    /**
     * Finds the bottom views and sets the barrage state from the config. The inset listener needs
     * API 20 or higher.
     */
    private void initViews() {

        nightShadowLayout = (NightShadowFrameLayout) findViewById(R.id.layout_cartoon_browser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Insets go to static Config_Read fields, all 0 when null. The read menu
                    // adjusts its padding only when both the left and right insets changed. On
                    // supported devices InsetsHelper gets the insets and the layout is refreshed.
                    // The insets are returned unchanged.
                    boolean isInsetsChanged = false;
                    if (insets == null) {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    } else {
                        isInsetsChanged = (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft()) ? true
                                : false;
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    }

                    if (getCartoonWindow(ActivityCartoon.this) != null && isInsetsChanged) {
                        getCartoonWindow(ActivityCartoon.this).adjustPadding();
                    }
                    if (DeviceUtil.isInsetsSupported()) {
                        InsetsHelper.getInstance().setInsets(insets);
                        refreshLayout(ActivityCartoon.this);
                    }

                    return insets;
                }
            });
        }
        infoView = (CartoonInfoView) findViewById(R.id.cartoon_bottom_info_layout);
        danmuView = (DanmuInfoView) findViewById(R.id.tv_cartoon_bottom_danmu_info);
        pageView = (CartoonPageView) findViewById(R.id.cartoon_loading_error_view);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        barrageController = new BarrageController();
        danmuOpened = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        danmuView.setHidden(!danmuOpened);
        setupDanmuButton();
    }
    /**
     * With autoOrientation set, the pager's current view or a list child is made current.
     * Otherwise visible children are checked from last to first, and each missing picture is
     * requested via handleTag. The first navigable page at bookInfo.pageIndex gets the sale
     * binding, hides the danmu button, locks the orientation from bookInfo.readMode and becomes
     * currentPageView. With no children or no container, the loading view is shown instead.
     */
    private void updateCurrentPage(final boolean autoOrientation) {
        ViewGroup container = getPageContainer();
        if (container != null) {
            if (autoOrientation) {
                if (container instanceof CartoonViewPager) {
                    CartoonPageView current = pagerAdapter.getCurrentPageView();
                    showPageView(current);
                } else if (container instanceof CartoonListView) {
                    CartoonListView listView = this.listView;
                    CartoonPageView current = (CartoonPageView) listView.getChildAt(listView.getFirstVisiblePosition());
                    showPageView(current);
                }
            } else {
                int childCount = container.getChildCount();
                if (childCount > 0) {
                    // 从最后一个子页向前查找当前页
                    for (int i = childCount - 1; i >= 0; i--) {
                        CartoonPageView pageView = (CartoonPageView) container.getChildAt(i);
                        CartoonChapter.Page tag = (CartoonChapter.Page) pageView.getTag(R.id.tag_key);
                        handleTag(tag);
                        if (!autoOrientation && ComicNavigator.isNavigable(tag) && pageView.getPageIndex() == bookInfo.pageIndex) {
                            pageView.bind(cartoonReader, bookInfo, this);
                            setDanmuVisibility(View.GONE);
                            boolean isPortrait = CartoonHelper.isPortrait(bookInfo.readMode);
                            setOrientationLock(isPortrait);
                            pageView.setPortrait(isPortrait);
                            currentPageView = pageView;
                            return;
                        }
                    }
                } else {
                    showPageView(pageView);
                }
            }
        } else {
            showPageView(pageView);
        }
    }
    /**
     * Created once per reader; onDestroy's dealWithRefreshReadTime closes and drops it.
     */
    private void initReadStat() {
        if (readStat == null && cartoonReader != null) {
            int mBookId = (int) cartoonReader.cartoonId;
            readStat = new ReadTimeTracker(28, Util.getIntValue(cartoonReader.getBookId()), mBookId, 0, 0, 0);
        }
    }
    /**
     * mRestMindTime is in minutes, so 30 gives a message 451 after 1,800,000 ms; 0 or less
     * schedules none. The screen-off timeout is read before restScreenOn.
     */
    private void initRestTimer() {
        // 451: 休息提醒消息，mRestMindTime 以分钟为单位
        getHandler().removeMessages(451);
        long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (restMindTime > 0) {
            getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000);
        }
        try {
            screenOffTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            LOG.e(e);
        }
    }
    public static void callSetPageOffset(ActivityCartoon cartoon, int width, int height) {
        cartoon.setPageOffset(width, height);
    }
    public static ConfigChanger getConfigChanger(ActivityCartoon cartoon) {
        return cartoon.configChanger;
    }
    public static void callRefreshCartoon(ActivityCartoon cartoon) {
        cartoon.refreshCurrentPage();
    }
    public static SystemBarTintManager getSystemBarTint(ActivityCartoon cartoon) {
        return cartoon.systemBarTint;
    }
    public static WindowControl getWindowController(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }
    public static CartoonPageView getCurrentPageView(ActivityCartoon cartoon) {
        return cartoon.currentPageView;
    }
    public static boolean setHasLoadFailed(ActivityCartoon cartoon, boolean failed) {
        cartoon.hasLoadFailed = failed;
        return failed;
    }
    public static boolean getCanLoad(ActivityCartoon cartoon) {
        return cartoon.canLoad;
    }
    public int currentPagePosition;
    public String chapterStatusText;
    public boolean isFirstEnter = true;
    public boolean isPageLoading = false;
    /**
     * Fills the read menu's progress bar for the current chapter, or 1 of 1 when the chapter is
     * not cached. Slider values are 100 times the page number, so 350 on a 2000 max reads page 3
     * of 20. The reset button is enabled whenever the position differs from the progress key
     * captured when the menu was set up.
     */
    private void setupReadWindow(final WindowCartoonRead window) {
        final String progressKey = cartoonReader.getProgressKey();
        CartoonChapter info = chapterCache.get(cartoonReader.getChapterId());
        if (null == info) {
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            int count = info.getPageCount();
            window.initWindowReadProgress(count, 1, cartoonReader.getPageIndex(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {

            @Override
            public void onSeek(View arg0, int value, int max) {
                if (chapterCache == null || chapterCache.size() < 1) {
                    return;
                }
                window.setPagePercent(value / 100, max / 100);
                adjustLayout(1, cartoonReader.getChapterId(), value / 100, 0);
                int[] position = ComicNavigator.parseReadPosition(progressKey);
                boolean enabled = cartoonReader.getChapterId() != position[0] || cartoonReader.getPageIndex() != position[1];
                window.setResetButtonStatus(enabled);

                if (null != cartoonReader && null != cartoonReader.getBook()) {
                    EventLogger.logEvent("reading", cartoonReader.getBook().mName, "" + cartoonReader.getBook().mBookID, "slide", "", "", "", null);
                }
            }

            @Override
            public void adjust(View view, int progress, int max) {

                if (chapterCache == null || chapterCache.size() < 1) {
                    return;
                }

                if (progress < 0 || max <= 0) {
                    return;
                }
                CartoonChapter chapter = chapterCache.get(cartoonReader.getChapterId());
                if (chapter == null) {
                    return;
                }
                window.setRemindVisible(View.VISIBLE);
                window.setChapName(chapter.chapterName);
                window.setPagePercent(progress / 100, max / 100);
            }
        });
        // When the shelf button is hidden, the book is recorded with updateRealAddShelf(id, true,
        // false). A non-numeric id throws.
        readWindow.setAddBkVisible(shouldShowAddShelf());
        if (!shouldShowAddShelf() && !TextUtils.isEmpty(bookId)) {
            int realBookID = Integer.parseInt(bookId);
            DBAdapter.getInstance().updateRealAddShelf(realBookID, true, false);
            if (cartoonReader != null && cartoonReader.getBook() != null) {
                cartoonReader.getBook().isRealAddShelf = 0;
            }
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = (String) v.getTag();
                // Reset jumps back to the saved position. Pre and Next first save the current
                // page. They then jump to page 1 of the neighbouring chapter when it is cached, or
                // request that chapter.
                if (tag.equalsIgnoreCase("Reset")) {
                    if (chapterCache == null || chapterCache.size() < 1) {
                        return;
                    }
                    int[] position = ComicNavigator.parseReadPosition(progressKey);
                    if (cartoonReader.getChapterId() != position[0] || cartoonReader.getPageIndex() != position[1]) {
                        adjustLayout(1, position[0], position[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    ActivityCartoon.setSwitchFromMenu(ActivityCartoon.this, true);
                    ChapterList allItems = getCurrentAdapter();
                    if (allItems != null) {
                        CartoonChapter.Page curInfo = allItems.get(allItems.indexOf(cartoonReader.getChapterId(), cartoonReader.getPageIndex()));
                        ActivityCartoon.recordCurrentPage(ActivityCartoon.this, curInfo);
                    }
                    int index = cartoonReader.getChapterId() - 1;
                    if (chapterCache.indexOfKey(index) >= 0) {
                        adjustLayout(1, index, 1, 0);
                    } else {
                        loadChapter(index, 11);
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    ActivityCartoon.setSwitchFromMenu(ActivityCartoon.this, true);
                    ChapterList allItems = getCurrentAdapter();
                    if (allItems != null) {
                        CartoonChapter.Page curInfo = allItems.get(allItems.indexOf(cartoonReader.getChapterId(), cartoonReader.getPageIndex()));
                        ActivityCartoon.recordCurrentPage(ActivityCartoon.this, curInfo);
                    }
                    int index = cartoonReader.getChapterId() + 1;
                    if (chapterCache.indexOfKey(index) >= 0) {
                        adjustLayout(1, index, 1, 0);
                    } else {
                        loadChapter(index, 11);
                    }
                    ReadEventTracker.getInstance().trackClick("CLI_chapter_switch", "ReadMenu");
                }
                int[] position = ComicNavigator.parseReadPosition(progressKey);
                boolean enabled = cartoonReader.getChapterId() != position[0] || cartoonReader.getPageIndex() != position[1];
                window.setResetButtonStatus(enabled);
            }
        });
    }
    /**
     * Modes 1 and 4 show the pages in the view pager, modes 2 and 8 in the list view.
     */
    private void switchDisplayMode(final int type) {
        // The views are found and wired on first use only.
        if (viewPager == null) {
            viewPager = (CartoonViewPager) findViewById(R.id.cartoon_content_vp);
            viewPager.setPageEventListener(pageEventListener);
        }
        if (listView == null) {
            listView = (CartoonListView) findViewById(R.id.cartoon_content_lv);
            listView.setPageEventListener(pageEventListener);
            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // barrage scrolling pauses while a second finger is down
                    switch (e.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            barrageController.setScrollEnabled(true);
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            barrageController.setScrollEnabled(false);
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            barrageController.setScrollEnabled(true);
                            break;
                    }
                    return false;
                }
            });
        }
        // Data moves from whichever adapter was in use: the pager's when the pager is visible,
        // else the list's. The reader's chapter and page pick the item to show.
        ChapterList adapter = null;
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            adapter = pagerAdapter;
        } else {
            adapter = listAdapter;
        }
        int selected;
        switch (type) {
            case 1:
            case 4: {
                selected = adapter == null ? 0 : adapter.indexOf(cartoonReader.getChapterId(), cartoonReader.getPageIndex());
                listView.setVisibility(View.GONE);
                listView.setScrollListener(null);
                viewPager.setVisibility(View.VISIBLE);
                barrageController.attachTo(viewPager);
                // The pager adapter is created once. The page change listener is replaced on each
                // switch, and the pager jumps without animation.
                if (pagerAdapter == null) {
                    pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), cartoonReader, pageEventListener);
                    pagerAdapter.setObservable(observable);
                    viewPager.setAdapter(pagerAdapter);
                }

                viewPager.setOnPageChangeListener(new CartoonPageChangeListener());
                pagerAdapter.setData(adapter == null ? null : adapter.getData());
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(selected, false);
                barrageController.attachTo(viewPager);
            }
                break;
            case 2:
            case 8: {

                selected = adapter == null ? 0 : adapter.indexOf(cartoonReader.getChapterId(), cartoonReader.getPageIndex());
                viewPager.setVisibility(View.GONE);
                viewPager.setOnPageChangeListener(null);
                listView.setVisibility(View.VISIBLE);
                barrageController.attachTo(listView);
                if (listAdapter == null) {
                    listAdapter = new CartoonListAdapter(getApplicationContext(), cartoonReader, pageEventListener);
                    listAdapter.setObservable(observable);
                    listView.setAdapter(listAdapter);
                }
                listView.setScrollListener(new CartoonListScrollListener());
                listAdapter.setData(adapter == null ? null : adapter.getData());
                listAdapter.notifyDataSetChanged();
                listView.setSelection(selected);
                // The barrage attaches again after layout so it sees the list's children.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        barrageController.attachTo(listView);
                    }
                });
            }
                break;
            default:
                break;
        }
    }
    /**
     * The add-to-shelf prompt applies only for online reading with the feature on, and not when
     * the book was opened from the shelf, during auto-play or while switching chapters.
     */
    private boolean shouldShowAddShelf() {
        return !isSwitchingChapter && CartoonHelper.isAddShelfEnabled() && CartoonHelper.isOnlineReading() && !isAutoPlay && !CartoonHelper.isFromBookshelf();
    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that is logged and the field stays set.
     */
    private void unregisterScreenReceiver() {
        try {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    private void unregisterNetworkReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(networkReceiver);
        networkReceiver = null;
    }
    /**
     * Counts as over when there is no reader or no book.
     */
    private boolean isBookOver() {
        return cartoonReader == null || cartoonReader.getBook() == null || cartoonReader.getBook().mBookOverStatus == 1;
    }
    private void removeDelayedCheck() {
        getHandler().removeMessages(451);
    }
    /**
     * Checks whether readModeFlags supports list mode (2 or 8) for true, or pager mode (1 or 4)
     * for false, in the current orientation.
     */
    private boolean isRotationAllowed(boolean autoOrientation) {
        boolean portrait = isScreenPortrait();
        if (autoOrientation) {
            int newOrientation = portrait ? 2 : 8;
            return CartoonHelper.isModeSupported(readModeFlags, newOrientation);
        } else {
            int newOrientation = portrait ? 1 : 4;
            return CartoonHelper.isModeSupported(readModeFlags, newOrientation);
        }
    }
    /**
     * Saves the book only when the value changes.
     */
    private void setAutoOrder(int order) {
        if (cartoonReader.getBook().mAutoOrder != order) {
            cartoonReader.getBook().mAutoOrder = order;
            ComicNavigator.saveBook(cartoonReader.getBook());
        }
    }
    private boolean isPurchased() {
        return bookInfo != null
                && bookInfo.payInfo != null
                && bookInfo.payInfo.purchased;
    }
    /**
     * Also feeds the barrage and the danmu count. For a chapter Ch5 with 20 pages on page 3, the
     * title reads "Ch5 (3/20)"; without a page it falls back to the book title or to empty.
     */
    private void applyChapter(CartoonChapter.Page curInfo) {
        currentChapter = curInfo;
        barrageController.setCurrentPage(curInfo);
        updateDanmuCount(curInfo);
        if (curInfo != null && curInfo.chapter != null) {
            String str = curInfo.chapter.chapterName + " (" + curInfo.pageIndex + "/" + curInfo.chapter.getPageCount() + ")";
            infoView.setChapterTitle(str);
        } else {
            if (bookInfo != null && !TextUtils.isEmpty(bookInfo.title)) {
                infoView.setChapterTitle(bookInfo.title);
            } else {
                infoView.setChapterTitle("");
            }
        }
    }
    /**
     * type 1 jumps to the given chapter and page, type 2 refreshes and moves by the offset,
     * type 3 only refreshes the visible adapter.
     */
    private void adjustLayout(int type, int chapterId, int page, int offset) {
        if (type == 1) {
            ChapterList adapter = getCurrentAdapter();
            // Type 1: when the target is already the current pager item, the pager first goes to
            // the saved progress position and then to the target, so the page is set again. The
            // view bound to the target is then updated directly.
            int position = adapter.indexOf(chapterId, page);
            if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
                if (position == viewPager.getCurrentItem()) {
                    String key = cartoonReader.getProgressKey();
                    int savedPosition = adapter.indexOf(cartoonReader.parseChapterId(key), cartoonReader.parsePageIndex(key));
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(savedPosition, false);
                }
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position, false);
                if (pagerAdapter.getData() != null && position < pagerAdapter.getData().size() && position >= 0) {
                    pagerAdapter.updatePage(pagerAdapter.getData().get(position), pagerAdapter.getCurrentPageView());
                }
            } else {
                listAdapter.notifyDataSetChanged();
                listView.setSelection(position);
                // After 700 ms the barrage counts the visible rows from 0.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barrageController.setFirstVisible(0);
                        barrageController.setVisibleCount(listView.getChildCount());
                    }
                }, 700L);
            }
            // The reader takes the new position and the menu progress follows it.
            cartoonReader.setPosition(chapterId, page);
            updateReadWindowProgress(adapter.get(position));
        } else if (type == 2) {
            if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
                int current = viewPager.getCurrentItem();
                // Type 2 offsets from the current item, or from pageIndex - 1 when at item 0. With
                // pageIndex 4 and offset 1, item 0 leads to item 4.
                int base = current == 0 ? cartoonReader.getPageIndex() - 1 : current;
                pagerAdapter.notifyDataSetChanged();
                int target = base + offset;
                viewPager.setCurrentItem(target, false);
                if (pagerAdapter.getData() != null && target < pagerAdapter.getData().size() && target >= 0) {
                    pagerAdapter.updatePage(pagerAdapter.getData().get(target), pagerAdapter.getCurrentPageView());
                }
            } else {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int base = firstVisiblePosition == 0 ? cartoonReader.getPageIndex() - 1 : firstVisiblePosition;
                listAdapter.notifyDataSetChanged();
                listView.setSelection(base + offset);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barrageController.setFirstVisible(0);
                        barrageController.setVisibleCount(listView.getChildCount());
                    }
                }, 700L);
            }
        } else if (type == 3) {
            if (CartoonHelper.isPagerMode(readMode, readModeFlags, isScreenPortrait())) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * A saved paint file for the chapter shows the offline label; otherwise chapterStatusText is
     * shown, or empty text.
     */
    private void updateChapterStatus() {
        if (cartoonReader == null) {
            return;
        }
        if (FILE.isExist(PATH.getPaintPath(String.valueOf(cartoonReader.getBookId()), String.valueOf(cartoonReader.getChapterId())))) {
            infoView.setStatusText(APP.getString(R.string.chapter_read_offline));
            return;
        }
        if (StringUtil.isEmptyNull(chapterStatusText)) {
            chapterStatusText = "";
        }
        if (infoView != null) {
            infoView.setStatusText(chapterStatusText);
        }
    }
    /**
     * CircleHelper is created once and reloaded for each book.
     */
    private void bindCircleBook(String bookId) {
        if (cartoonCircle == null) {
            cartoonCircle = new CircleHelper();
        }
        cartoonCircle.load(bookId);
    }
    private void updateDanmuCount(CartoonChapter.Page curInfo) {
        if (curInfo != null && curInfo.chapter != null) {
            danmuView.setDanmuCount(Math.max(curInfo.getDanmuCount(), 0));
        }
    }
    /**
     * Refreshes the circle's recent post count at most once every 12 hours.
     */
    private void checkCircleRecentCount(final String bid) {
        final long lastTime = SPHelper.getInstance().getLong("circle_update_time" + bid, 0L);
        long now = System.currentTimeMillis();
        if (now - lastTime > 43200000L) {
            // The time is stored before the request, so a failed request waits another 12 hours
            // (43,200,000 ms). Bad JSON is ignored, and the stored count feeds item 36's red
            // point.
            SPHelper.getInstance().setLong("circle_update_time" + bid, now);
            final HttpRequest request = new HttpRequest();
            request.setListener(new HttpEventListener() {

                @Override
                public void onHttpEvent(HttpEvent event, int msg, Object obj) {
                    if (msg == HttpEvent.EVENT_STRING && obj != null) {
                        String json = (String) obj;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            int recentCount = jsonObj.optInt("recentCount");
                            SPHelper.getInstance().setInt("circle_recent_count" + bid, recentCount);
                        } catch (Exception e) {
                        }
                    }
                }

            });
            request.request(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bid));
        }
    }
    /**
     * Only while the menu is shown, the progress bar, chapter name and page percent follow the
     * page.
     */
    private void updateReadWindowProgress(CartoonChapter.Page curInfo) {
        if (mControl.isShowing(WindowControl.ID_MENU) && curInfo != null && curInfo.chapter != null) {
            if (readWindow != null) {
                readWindow.setRemindVisible(View.VISIBLE);
                readWindow.setProgressParam(curInfo.chapter.getPageCount(), 1, curInfo.pageIndex);
                readWindow.setChapName(curInfo.chapter.chapterName);
                readWindow.setPagePercent(curInfo.pageIndex, curInfo.chapter.getPageCount());
            }
        }
    }
    /**
     * Requests the chapter at page 1 from the reader, with the paint path and the reason code.
     */
    private void loadChapter(int chapterId, int reason) {
        String paintPath = PATH.getPaintPath(cartoonReader.getBookId(), String.valueOf(chapterId));
        ReadEventTracker.getInstance().markChapterRequest();
        cartoonReader.openChapter(paintPath, chapterId, 1, reason);
    }
    /**
     * Flips the orientation, except in multi-window mode. It restores the modes saved for the new
     * orientation, or falls back to defaultReadMode, before switching views and reporting.
     */
    private void onOrientationChanged() {
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        boolean portrait = !isScreenPortrait();
        setOrientationLock(portrait);
        ReadPosition readPos = CartoonCache.getInstance()
                .getReadPosition(cartoonReader.getBookId(), portrait);
        if (readPos == null) {
            readMode = defaultReadMode;
        } else {
            defaultReadMode = readPos.defaultMode;
            readMode = readPos.mode;
        }
        switchDisplayMode(CartoonHelper.resolveDisplayMode(readModeFlags, readMode, portrait));
        onRotationChanged();
    }
    /**
     * Menu command ids: 910022 opens the catalog, 910023 the settings and 910024 the more-settings
     * window.
     */
    private void handleMenuCommand(int command) {
        switch (command) {
            case 910022:
                onMenuCatalog();
                break;
            case 910023:
                openReaderSetting();
                break;
            case 910024:
                showMoreMenu();
                break;
            default:
                break;
        }
    }
    // 隐藏下方的虚拟按键
    public void hideNavigationBarIfIdle() {
        // Acts only when neither window 900000001, the menu nor window 800000000 is shown and the
        // editor is not visible; editorView must exist.
        if (!mControl.isShowing(900000001)
                && !mControl.isShowing(WindowControl.ID_MENU)
                && !mControl.isShowing(800000000)
                && editorView.getVisibility() != View.VISIBLE)
            SystemBarUtil.closeNavigationBar(this);
    }
    @Override
    public void onNavigationIdle() {
        hideNavigationBarIfIdle();
    }
    /**
     * Shows the system status bar on API 18 when the reader is configured not to show it
     */
    public void showStatusBarOnApi18() {
        if (Build.VERSION.SDK_INT == 18 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
            showSystemStatusBar();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press keeps the screen on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // 优化沉浸模式下的back键响应
        if (mControl.isShowing(WindowControl.ID_MENU) && isEnableImmersive()) {
            // In immersive mode with the menu up, back closes the menu without animation and calls
            // finish 100 ms later, which goes through the shelf and exit prompts.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mControl.dismissWithoutAnimation(WindowControl.ID_MENU);
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }

                }, 100);
                return true;
            }
        }
        // Control windows get the key before the activity does.
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);

    }
    /**
     * Touch down keeps the screen on, and the barrage hears each touch start and end. Events are
     * passed on to the views either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                BarrageController.onTouchDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                BarrageController.onTouchUp();
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    // 获取状态栏的高度
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension; 0 when it is missing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;

    }
    /**
     * Decides how leaving happens. With the shelf prompt in play, an active promo within 90
     * seconds of lastChangeTime gives the exit confirm with saving; otherwise the add-to-shelf
     * dialog shows. Without the shelf prompt, a promo gives the confirm without saving, and no
     * promo finishes at once.
     */
    @Override
    public void finish() {
        if (shouldShowAddShelf()) {
            if (checkShowScreenAd() && System.currentTimeMillis() - lastChangeTime < 90 * 1000) {
                showExitConfirm(true);
            } else {
                APP.showDialog(APP.getString(R.string.add_to_bookshelf),
                        APP.getString(R.string.wether_add_shelf), new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int what, Object object) {
                                // Any answer but cancel exits; the left button and result 13 clear
                                // the reader's cache first.
                                if (what != APP.EVENT_CANCEL) {
                                    if ((what == APP.EVENT_BUTTON_LEFT || what == 13) && getBookController(ActivityCartoon.this) != null) {
                                        getBookController(ActivityCartoon.this).clearCache();
                                    }

                                    exitReading(ActivityCartoon.this);
                                }
                            }
                        }, null);
            }
        } else {
            if (checkShowScreenAd()) {
                showExitConfirm(false);
            } else {
                finishReading();
            }
        }
    }
    /**
     * Collects up to three bottom views for the base class; returns null when there are none.
     */
    @Override
    public ArrayList<View> getBottomView() {
        ArrayList<View> arrayList = new ArrayList<View>(2);
        if (readWindow != null && readWindow.getBottomView() != null)
            arrayList.add(readWindow.getBottomView());
        if (bottomWindow != null && bottomWindow.getBottomView() != null)
            arrayList.add(bottomWindow.getBottomView());
        if (bottomLayout != null)
            arrayList.add(bottomLayout);
        return arrayList.size() == 0 ? null : arrayList;
    }
    /**
     * Loads VIP popup data for the book and re-arms the ten-minute refresh. Does nothing for an
     * empty id or while the left-right flag (hasPendingShare) is set.
     */
    public void loadCartoonPage(String comicId) {
        if (TextUtils.isEmpty(comicId)) {
            return;
        }
        if (hasPendingShare) {
            return;
        }
        this.bookId = comicId;
        if (ReadTrackHelper.isTrackingEnabled() && shouldShowAddShelf()) {
            lastChangeTime = System.currentTimeMillis();
        }
        // The listener and fetcher are built once, and only while feeInfo is also null. Later
        // calls reuse the same vipPopupFetcher for the new comicId.
        if (feeInfo == null && vipPopupFetcher == null) {
            floatCallback = new VipPopupFetcher.VipPopupListener() {
                @Override
                public void onVipPopupLoaded(BookInfoHolder.FeeInfo feeInfoBean, BookInfoHolder.BookInfo firstChapterInfo,
                        BookInfoHolder.BookDetail readPageSettings, List<BookInfoHolder.ListItem> floatMsgGetBeanLayer,
                        BookInfoHolder.ExtraInfo reserveDialogBeanLayer) {
                    LOG.D("TouFang.Manager", "接口响应数据：" + readPageSettings.toString());
                    // Fee info and promo are stored. When floating messages exist, the first is
                    // kept and shown at once, and the fee flags are cleared afterwards. Without
                    // one, the message view is removed.
                    setPageStateListener(ActivityCartoon.this, feeInfoBean);
                    setPageSettingsListener(ActivityCartoon.this, readPageSettings);

                    ReadTrackHelper.report(ReadTrackHelper.Type.TYPE_CARTOON);
                    if (floatMsgGetBeanLayer != null && floatMsgGetBeanLayer.size() > 0) {
                        setNightMode(ActivityCartoon.this, true);
                        setFloatMessage(ActivityCartoon.this, floatMsgGetBeanLayer.get(0));
                        if (hasPendants(ActivityCartoon.this)) {
                            callCheckShowFloatMessage(ActivityCartoon.this);
                            setFeeDialogShowing(ActivityCartoon.this, false);
                        }
                        LOG.E("ActivityCartoon", "mPendants type = " + getFloatMessage(ActivityCartoon.this).type);
                    } else {
                        setFloatMessage(ActivityCartoon.this, null);
                        refreshMenu(ActivityCartoon.this);
                    }

                }

                @Override
                public void onLoadFail() {
                    setFeeDialogShowing(ActivityCartoon.this, false);
                }
            };
            vipPopupFetcher = new VipPopupFetcher(floatCallback);
        }
        vipPopupFetcher.loadVipPopup(comicId);

        if (autoRefreshTask == null) {
            // The task calls loadCartoonPage again, which re-posts it. This makes the refresh
            // repeat every ten minutes until the activity is finishing, the VIP popup fetcher is null or
            // the book id is empty.
            autoRefreshTask = new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && getVipPopupFetcher(ActivityCartoon.this) != null) {
                        if (!TextUtils.isEmpty(getBookId(ActivityCartoon.this))) {
                            loadCartoonPage(getBookId(ActivityCartoon.this));
                        }
                    }
                }
            };
        } else {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(autoRefreshTask);
        }
        IreaderApplication.getInstance().getMainHandler().postDelayed(autoRefreshTask, 10 * 60 * 1000);

        // Read time resumes with each load.
        initReadStat();
        if (readStat != null) {
            readStat.onReadResumed();
        }
    }
    /**
     * Acts 800 ms later. If no fee dialog is showing and fee info exists, it sets the left-right
     * flag, which halts loadCartoonPage, and shows the fee tip. Tapping the tip opens the fee page
     * for 4096 when a fee URL exists.
     */
    public void scheduleFeeDialog() {
        if (IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFeeDialogShowing(ActivityCartoon.this) && getPageStateListener(ActivityCartoon.this) != null) {
                        setLeftRightMode(ActivityCartoon.this, true);
                        getPageStateListener(ActivityCartoon.this).bookId = getBookController(ActivityCartoon.this).getBookId();
                        ActivityCartoon cartoon = ActivityCartoon.this;
                        BookOpenHelper.showFeeTip(cartoon, getPageStateListener(cartoon), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(getPageStateListener(ActivityCartoon.this).feeUrl)) {
                                    Intent intent = new Intent(ActivityCartoon.this, ActivityFee.class);
                                    intent.putExtra("feeUrl", getPageStateListener(ActivityCartoon.this).feeUrl);
                                    intent.putExtra("feetype", "vipRenew");
                                    intent.putExtra("start_from", 1);
                                    startActivityForResult(intent, 4096);
                                    Util.overridePendingTransition(ActivityCartoon.this, R.anim.slide_in_bottom_500, 0);
                                    com.torbedor.diagnosis.Diagnosis.codeLog("唤起订单#漫画页面02", 4);
                                }
                            }
                        });
                    }
                }
            }, 800);
        }
    }
    /**
     * Dispatches the reader's and the barrage's messages; unknown codes go to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        com.torbedor.iReader.tools.LOG.E(TAG, "handleMessage " + msg.what);
        boolean result = true;
        switch (msg.what) {
            case 412: {
                handleDrmMessage(msg);
                break;
            }
            case 451: {
                // 451: shows the rest reminder, then re-arms it with the same number of minutes.
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                getHandler().removeMessages(451);
                long mRestTinder = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (mRestTinder > 0) {
                    this.getHandler().sendEmptyMessageDelayed(451, mRestTinder * 60 * 1000);
                }
                break;
            }
            case 600: {
                // 600: while the DRM dialog guard, the pending flag or a disabled fee switch
                // holds, the fee screen opens. Otherwise the sale info from AutoBuySettings binds
                // to the matching page, or the sale overlay is hidden, and the fee tip is
                // scheduled.
                if (isBookshelfAdded || pendingFlag || !canLoad) {
                    startActivityForResult(new Intent(ActivityCartoon.this, ActivityFee.class), 4096);
                    Diagnosis.codeLog("唤起订单#漫画页面00", 4);
                    if (pendingFlag) {
                        pendingFlag = false;
                    }
                } else {
                    APP.hideProgressDialog();
                    // A null current info hides the sale overlay on pageView and calls
                    // setDanmuVisibility(View.VISIBLE), instead of updating the page.
                    bookInfo = AutoBuySettings.getInstance().getBook();
                    if (bookInfo != null) {
                        updateCurrentPage(isDialogShown);
                        scheduleFeeDialog();
                    } else if (pageView != null) {
                        pageView.hideSaleInfo();
                        setDanmuVisibility(View.VISIBLE);
                    }
                    if (isDialogShown) {
                        isDialogShown = false;
                    }
                }
                break;
            }
            case 90061: {
                // 90061: a parse error ends the screen through finish.
                APP.showToast(R.string.book_parse_error);
                hideProgressDialog();
                finish();
                break;
            }
            case 910008:
            case 910011: {
                if (cartoonReader != null && 910008 == msg.what) {
                    boolean loaded = hasLoadFailed;
                }
                break;
            }
            case 910009: {
                ToastUtil.showToast(R.string.chapterlist_update_fail);
                break;
            }
            case 910012:
            case 910017:
            case 910018: {
                // Chapter loaded: auto is turned back on. For 910017 and 910018 after a DRM
                // dialog, the reader's chapter is requested again from the chapter list, which is
                // 1-based. Chapter 5 uses chapters.get(4) and needs at least 5 entries.
                setAutoEnabled(true);
                hideProgressDialog();
                CartoonMessage cartoonMessage = (CartoonMessage) msg.obj;
                onChapterLoaded(cartoonMessage);
                if (910012 != msg.what) {
                    if (isBookshelfAdded) {
                        isBookshelfAdded = false;
                        isDialogShown = false;
                        if (cartoonMessage != null && cartoonMessage.chapterList != null && cartoonMessage.chapterList.chapters != null
                                && cartoonMessage.chapterList.chapters.size() >= cartoonReader.chapterId) {
                            cartoonReader.loader.reset();
                            cartoonReader.loadChapter(cartoonMessage.chapterList.chapters.get(cartoonReader.chapterId - 1), 11);
                        }
                    }
                }
                break;
            }
            case 910015: {
                // 910015: a page picture arrived; a float message check is scheduled after it with
                // the one-second debounce.
                hasLoadFailed = true;
                onPageBitmapReady((CartoonItem) msg.obj);
                scheduleFloatMessageCheck();
                break;
            }
            case 910016: {
                // The load-error toast shows at most once per activity, because canShowLoadError is
                // cleared after the first toast. It is suppressed while isBookshelfAdded is set.
                if (canShowLoadError && !isBookshelfAdded) {
                    APP.showToast(R.string.chapter_page_load_error);
                    canShowLoadError = false;
                }
                onPageBitmapReady((CartoonItem) msg.obj);
                break;
            }
            case 910019: {
                // 910019: end of book; msg.obj says whether to toast.
                onCartoonReadOver(((Boolean) msg.obj));
                break;
            }
            case 910020: {
                onResourceBound();
                break;
            }
            case 910021: {
                // 910021: jumps to a page of the current chapter; a null page becomes 0.
                setPageNumber(msg.obj == null ? 0 : ((Integer) msg.obj));
                break;
            }
            case 910025: {
                showPreviousChapter();
                break;
            }
            case 910026: {
                showNetAlertDialog();
                break;
            }
            case 920008: {
                hideNavigationBarIfIdle();
                break;
            }
            // With no break here, a published danmu also runs the MSG_LOADED step below.
            case BarrageController.MSG_PUBLISHED: {
                onDanmuPublished();
            }
            case BarrageController.MSG_LOADED: {
                applyChapter(barrageController.getChapter());
                barrageController.show(this, nightShadowLayout, 1);
                break;
            }
            case 920027: {
                // 920027: a long press closes the barrage and logs it.
                barrageController.setVisibility(View.GONE);
                barrageController.stop();
                EventMapData params = new EventMapData();
                String bookName = "";
                String bookId = "";

                if (cartoonReader.getBook() != null && cartoonReader != null) {
                    bookName = cartoonReader.getBook().mName;
                    bookId = cartoonReader.getBookId();
                }

                params.page_type = "reading";
                params.page_name = bookName;
                params.page_key = bookId;
                params.cli_res_type = "close_barrage";
                params.cli_res_name = "长按关闭弹幕";
                Util.clickEvent(params);
                break;
            }
            case 920028: {
                barrageController.setVisibility(View.VISIBLE);
                break;
            }
            case 920029: {
                barrageController.setShowing(false);
                break;
            }
            case 920030: {
                barrageController.start(0, true);
                break;
            }
            case 920031: {
                // 920031 stops the barrage unless a DRM dialog is up.
                if (!isShowDialog()) {
                    barrageController.stop();
                }
                break;
            }
            default: {
                result = false;
                break;
            }
        }

        return result ? result : super.handleMessage(msg);
    }
    /**
     * The pay button is logged, then needs a network and, unless the page is already bought, a
     * login. A saleType of 10 is logged as buy_all. The first pay action decides the path:
     * api_command buys in place and refreshes the page, and half_h5 opens the fee page with
     * start_from 4. Without pay info, the plain fee screen opens. Both fee paths return under
     * 4096.
     */
    @Override
    public void onPayClick(String type) {
        String bid = "";
        if (bookInfo != null) {
            bid += bookInfo.chapterId;
        }
        Util.clickReadContent("支付模块", type, bid);
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        if (!isLoginExempt() && !PluginRely.isLoginSuccess()) {
            PluginRely.login(ActivityCartoon.this);
            return;
        }
        if (bookInfo != null) {
            // 判断是否全部购买
            boolean temp = (bookInfo.saleType == 10);
            logPayEvent(temp ? "buy_all" : "buy", temp ? "" : bookInfo.chapterId + "");

        }
        if (bookInfo != null && bookInfo.payInfo != null) {
            if (bookInfo.payInfo.actions != null) {
                CartoonBookInfo.PayInfo.PayAction bean = bookInfo.payInfo.actions.get(0);
                if ("api_command".equals(bean.type)) {
                    if (cartoonReader != null) {
                        cartoonReader.buyByApi(bean.url, new CartoonReader.BuyCallback() {
                            @Override
                            public void onSuccess() {
                                app.webdownload.CloudSyncManager.INSTANCE.notifyBought(getBookInfo(ActivityCartoon.this).bookId);
                                PluginRely.mRefreshBookDetail = true;
                                if (getCurrentPageView(ActivityCartoon.this) != null) {
                                    getCurrentPageView(ActivityCartoon.this).refresh();
                                }
                            }

                            @Override
                            public void onNeedLogin() {
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(ActivityCartoon.this);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // After a buy, the loading view refreshes 200 ms later when paging
                                // is on; both flags are then cleared.
                                if (isPagingEnabled(ActivityCartoon.this) && ActivityCartoon.this.getHandler() != null) {
                                    ActivityCartoon.this.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getPrevPageView(ActivityCartoon.this) != null) {
                                                getPrevPageView(ActivityCartoon.this).refresh();
                                            }
                                        }
                                    }, 200);
                                }
                                setPagingEnabled(ActivityCartoon.this, false);
                                setInfoRefreshing(ActivityCartoon.this, false);
                            }
                        });

                    }
                } else if ("half_h5".equals(bean.type)) {
                    Intent intent = new Intent(ActivityCartoon.this, ActivityFee.class);
                    intent.putExtra("feeUrl", bean.url);
                    intent.putExtra("start_from", 4);
                    startActivityForResult(intent, 4096);
                    Util.overridePendingTransition(ActivityCartoon.this, R.anim.slide_in_bottom_500, 0);
                    Diagnosis.codeLog("唤起订单#漫画页面03", 4);
                }
            }
        } else {
            startActivityForResult(new Intent(ActivityCartoon.this, ActivityFee.class), 4096);
            Diagnosis.codeLog("唤起订单#漫画页面04", 4);
        }
    }
    /**
     * Batch buy runs the same network and login checks, then opens the batch order URL for the
     * book and the current chapter.
     */
    @Override
    public void onBatchBuyClick(String name) {
        String bid = "";
        if (bookInfo != null) {
            bid += bookInfo.chapterId;
        }
        Util.clickReadContent("支付模块", name, bid);
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        if (!isLoginExempt() && !PluginRely.isLoginSuccess()) {
            PluginRely.login(ActivityCartoon.this);
            return;
        }
        logPayEvent("buy_batch", "");
        ComicNavigator.openUrl(this, URL.appendURLParam(URL.URL_CARTOON_ORDER_CREATEBATCH + "" + "&bid=" + cartoonReader.getBookId()
                + "&cid=" + cartoonReader.chapterId));
    }
    /**
     * The left button logs cancel. The right button opens settings for result 36866, which
     * refreshes the reader on return. The exposure is logged when the dialog shows.
     */
    public void showPushPermissionDialog() {
        AlertDialogController dialog = new AlertDialogController();
        String title = getString(R.string.warn_push_permission);
        String editSelectText = "";
        dialog.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object object) {
                if (what == APP.EVENT_BUTTON_LEFT) {
                    if (getBookController(ActivityCartoon.this) == null) {
                        return;
                    }

                    ArrayMap<String, String> statsParams = new ArrayMap<>();
                    statsParams.put("page_type", "reading");
                    statsParams.put("page_name", getBookController(ActivityCartoon.this).getBook().mName);
                    statsParams.put("page_key", String.valueOf(getBookController(ActivityCartoon.this).getBook().mBookID));
                    statsParams.put("cli_res_type", "cancel");
                    statsParams.put("block_type", "window");
                    statsParams.put("block_name", "禁用提示弹窗");
                    statsParams.put("block_id", "");
                    statsParams.put("block_pos", "");
                    PluginRely.clickEvent(statsParams, true, null);

                } else if (what == APP.EVENT_BUTTON_RIGHT) {
                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    ArrayMap<String, String> statsParams = new ArrayMap<>();
                    statsParams.put("page_type", "reading");
                    statsParams.put("page_name", getBookController(ActivityCartoon.this).getBook().mName);
                    statsParams.put("page_key", String.valueOf(getBookController(ActivityCartoon.this).getBook().mBookID));
                    statsParams.put("cli_res_type", "set");
                    statsParams.put("block_type", "window");
                    statsParams.put("block_name", "禁用提示弹窗");
                    statsParams.put("block_id", "");
                    statsParams.put("block_pos", "");
                    PluginRely.clickEvent(statsParams, true, null);
                }
            }
        });
        dialog.showDialog(this, title,
                editSelectText, getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);
        ArrayMap<String, String> statsParams = new ArrayMap<>();
        statsParams.put("page_type", "reading");
        statsParams.put("page_name", cartoonReader.getBook().mName);
        statsParams.put("page_key", String.valueOf(cartoonReader.getBook().mBookID));
        statsParams.put("cli_res_type", "expose");
        statsParams.put("block_type", "window");
        statsParams.put("block_name", "禁用提示弹窗");
        statsParams.put("block_id", "");
        statsParams.put("block_pos", "");
        BEvent.showEvent(statsParams, true, null);
    }
    @Override
    public boolean isReadingPage() {
        return true;
    }
    @Override
    public boolean isSupportTranslucentBar() {
        return false;
    }
    @Override
    public boolean isEnableGuesture() {
        return false;
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
    /**
     * A reused screen without extras closes. Otherwise auto-buy is reset and the new book opens;
     * the same id only reloads.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrAcvitity();
        Bundle args = intent.getExtras();
        if (args == null) {
            this.finish();
        } else {
            String cartoonId = args.getString("cartoonId");
            int startChapter = args.getInt("paintId");
            int startPage = args.getInt("pageId");
            AutoBuySettings.getInstance().reset();
            this.openBook(cartoonId, startChapter, startPage);
        }
    }
    /**
     * Order matters: the window is set up before super.onCreate, the layout before any
     * findViewById, and initViews before openBook, which uses pageView. The reader is built and
     * started here, so openBook takes its same-id branch and only reloads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DeviceUtil.initWindow(getWindow());
        super.onCreate(savedInstanceState);
        // The fee switch is read before the views are set up.
        canLoad = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        hideKeyboard();
        setContentView(R.layout.browser_cartoon);
        // The window resizes around the keyboard while the
        // barrage editor is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.editorView = (ZyEditorView) findViewById(R.id.cartoon_page_editor);
        // Editor submissions are sent to the barrage as danmu.
        this.editorView.initControlBar(3, 30, new ZyEditorHelper.IInteractListener() {
            @Override
            public void submit(ZyEditorView editorView, String content) {
                ActivityCartoon.getBarrageController(ActivityCartoon.this).send(content);
            }

            @Override
            public void insertImg(ZyEditorView zyEditorView) {

            }

            @Override
            public void insertBook(ZyEditorView zyEditorView, String s) {

            }
        });

        this.editorView.updateEditTextHint("", getString(R.string.editor_danmu_hint));
        this.editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int heightEditorView, int editTextMaxLength) {
            }

            @Override
            public void hide() {
                hideNavigationBarIfIdle();
            }
        });
        // The editor keeps its layout space but starts hidden.
        this.editorView.setVisibility(View.INVISIBLE);
        restScreenOn();
        // Leftover chapter messages and page items from an earlier screen are cleared.
        CartoonHelper.setCartoonMessage(null);
        CartoonHelper.clearCartoonItems();
        this.isAutoPlay = false;
        this.isInitialized = false;
        this.chapterCache = new SparseArray<>();
        this.hasLoadFailed = false;
        this.configChanger = new ConfigChanger();
        initViews();
        Bundle args = getIntent().getExtras();
        // No extras or an empty id closes the screen.
        if (args == null) {
            finish();
        } else {
            CartoonTaskManager.getInstance().tasks.clear();
            String cartoonId = args.getString("cartoonId");
            int startChapter = args.getInt("paintId");
            int startPage = args.getInt("pageId");
            if (StringUtil.isEmpty(cartoonId)) {
                APP.showToast(R.string.book_open_error);
                finish();
            } else {
                this.cartoonReader = new CartoonReader(cartoonId, startChapter, startPage);
                this.cartoonReader.init();
                this.cartoonReader.loader.start();
                openBook(cartoonId, startChapter, startPage);
                bindCircleBook(cartoonId);
                loadCartoonPage(cartoonId);
                APP.mNeedRefreshReadTime = true;
                mStartOpenBookTime = System.currentTimeMillis();
                if (cartoonReader.getBook() != null) {
                    SPHelperTemp.getInstance().setLong("state_recover_key_id", cartoonReader.getBook().mID);
                    this.editorView.initBEvent(cartoonId, cartoonReader.getBook().mName, 3);
                    FileDownloadManager.getInstance().removeRecommedDb(cartoonReader.getBook().mFile, cartoonReader.getBook().mType, cartoonReader.getBook().mBookID);
                }

                if (DeviceUtil.autoRotateSupported) {
                    // Two sensor ranges flip the screen. From 260 to 315 degrees, with display
                    // rotation 1 and a request of 2 or none, it sets 1 and flips. From 80 to 135
                    // degrees, with rotation 3 and a request of 1 or none, it sets 2 and flips.
                    // For example 290 at rotation 1 with request 2 calls onOrientationChanged.
                    orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
                        @Override
                        public void onOrientationChanged(int orientation) {
                            orientation = orientation % 360;
                            if (orientation > 260 && orientation < 315) {
                                if ((ActivityCartoon.getRequestedPage(ActivityCartoon.this) == 2
                                        || ActivityCartoon.getRequestedPage(ActivityCartoon.this) == -1)
                                        && ActivityCartoon.getCurrentRotation(ActivityCartoon.this) == 1) {
                                    ActivityCartoon.setRequestedPage(ActivityCartoon.this, 1);
                                    ActivityCartoon.switchOrientation(ActivityCartoon.this);
                                }
                            } else if (orientation > 80 && orientation < 135 &&
                                    (ActivityCartoon.getRequestedPage(ActivityCartoon.this) == 1
                                            || ActivityCartoon.getRequestedPage(ActivityCartoon.this) == -1)
                                    && ActivityCartoon.getCurrentRotation(ActivityCartoon.this) == 3) {
                                ActivityCartoon.setRequestedPage(ActivityCartoon.this, 2);
                                ActivityCartoon.switchOrientation(ActivityCartoon.this);
                            }

                        }
                    };
                    orientationListener.enable();
                }

                PluginRely.setSPString("mReadMoreBookInfo", "");
                initBarrage(cartoonId);
                // Starting past chapter 1 at page 1 sets isMenuOpened.
                if (startChapter > 1 && startPage == 1) {
                    isMenuOpened = true;
                }
                // queryBookmarks only fetches the cloud position.
                queryBookmarks();
                registerBackShelfReceiver();
                updateBookShelf(cartoonId);

            }
        }
    }
    /**
     * releaseResources runs first, so the receivers go and the reader closes. Brightness returns
     * to the system and read time is closed. The barrage stops and releases both adapters, and the
     * ten-minute refresh is cancelled.
     */
    @Override
    public void onDestroy() {
        releaseResources();
        ActionTracker.clear();
        setBrightnessToSystem();
        AutoBuySettings.getInstance().release();
        dealWithRefreshReadTime();
        this.barrageController.setRunning(false);
        this.barrageController.release(this.listAdapter, this.pagerAdapter);
        this.orientationListener = null;
        if (autoRefreshTask != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(autoRefreshTask);
        }

        removeOverlayView();
        super.onDestroy();
    }
    /**
     * Observers hear false before the base pause. Position and progress are saved and the rest
     * timer stops; barrage, editor, sensor and read timers pause. readDuration is created in
     * onResume, so it exists here.
     */
    @Override
    public void onPause() {
        this.observable.notifyObservers(false);
        super.onPause();
        saveReadPosition();
        removeDelayedCheck();
        if (cartoonReader != null) {
            cartoonReader.saveProgress();
        }

        this.editorView.onPause();
        this.barrageController.setRunning(false);
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }

        this.readDuration.pause();
        this.barrageController.setPaused(true);
        if (this.readStat != null) {
            this.readStat.onReadPaused();
        }

    }
    /**
     * Padding is fixed and observers hear true before the base resume. Receivers, the rest timer,
     * the bars, cloud sync, orientation and brightness are then set up again.
     */
    @Override
    public void onResume() {
        adjustInfoPadding();
        this.observable.notifyObservers(true);
        super.onResume();
        currentBookId = ComicNavigator.getCurrentBookId();
        refreshAdapters();
        registerCartoonReceivers();
        initRestTimer();
        applySystemBarMode();
        hideNavigationBarIfIdle();
        if (AutoBuySettings.getInstance().isEnabled()) {
            isAutoPlay = true;
        }

        syncCloudProgress();
        restoreLandscapeOrientation();
        setBrightnessToConfig();
        // A chapter that arrived while away is applied now. From the stashed page pictures, only
        // the one at the reader's position is used and the rest are dropped.
        CartoonMessage cartoonMsg = CartoonHelper.getCartoonMessage();
        if (cartoonMsg != null) {
            onChapterLoaded(cartoonMsg);
            CartoonHelper.setCartoonMessage(null);
        }

        List<CartoonItem> paintMsgList = CartoonHelper.getCartoonItems();
        if (paintMsgList != null && paintMsgList.size() > 0) {
            Iterator pageMsgIterator = paintMsgList.iterator();

            while (pageMsgIterator.hasNext()) {
                CartoonItem msg = (CartoonItem) pageMsgIterator.next();
                if (msg != null && msg.chapterId == cartoonReader.getChapterId() && msg.pageIndex == cartoonReader.getPageIndex()) {
                    onPageBitmapReady(msg);
                    break;
                }
            }

            CartoonHelper.clearCartoonItems();
        }

        // Coming back from the DRM dialog's VIP page clears the guards and refreshes the page.
        if (isRedPointShown) {
            isBookshelfAdded = false;
            isDialogShown = false;
            refreshCurrentPage();
            isRedPointShown = false;
        }

        if (readDuration == null) {
            readDuration = ReadDuration.create();
        }

        readDuration.setReadType("read").setBookId(this.cartoonReader.getBookId()).setBookSrc(this.cartoonReader.getBookSrc()).setBookType("epub");
        readDuration.start();
        this.editorView.onResume();
        this.cartoonReader.resume();
        this.barrageController.setRunning(true);
        // The sensor listener runs only in landscape.
        if (orientationListener != null && DeviceUtil.autoRotateSupported && !isScreenPortrait()) {
            orientationListener.enable();
        }

        // With the top info bar off, the message view is removed and the method returns. With it
        // on, a pending top message reloads the VIP popup data.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
            if (this.cartoonContainer != null) {
                if (cartoonContainer.getParent() != null) {
                    ((ViewGroup) cartoonContainer.getParent()).removeView(cartoonContainer);
                    return;
                }
            }

        } else if (hasPendingTopInfo && !TextUtils.isEmpty(bookId)) {
            loadCartoonPage(bookId);
        }

    }
    @Override
    public void onStop() {
        super.onStop();
        // The read-duration event is sent on stop.
        readDuration.event(false);
    }
    /**
     * Regaining focus re-applies the bars; losing focus saves progress.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshSystemBar();
        }

        if (cartoonReader != null && !hasFocus) {
            cartoonReader.saveProgress();
        }

    }
    @Override
    public void onCustomMultiWindowChanged(boolean inMultiWindowMode) {
        super.onCustomMultiWindowChanged(inMultiWindowMode);
        refreshSystemBar();
        if (editorView != null) {
            editorView.onMultiWindowModeChanged(inMultiWindowMode);
        }

    }
    /**
     * Volume keys turn pages only with the volume-key setting on and pages loaded. With a control
     * window shown, the key is reported unhandled. Down goes forward and up goes back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Volume down: while any control window is shown, the key is reported
        // unhandled instead of moving the page.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mControl.hasShowWindow()) {
                return false;
            } else {
                ChapterList adapter = getCurrentAdapter();
                if (!ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey || adapter == null || adapter.getSize() <= 0) {
                    return super.onKeyDown(keyCode, keyEvent);
                }
                scrollToNextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControl.hasShowWindow()) {
                return false;
            } else {
                ChapterList adapter = getCurrentAdapter();
                if (!ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey || adapter == null || adapter.getSize() <= 0) {
                    return super.onKeyDown(keyCode, keyEvent);
                }
                turnToPreviousPage();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // The menu key opens the read menu on release.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showReadMenu();
            return true;
        }
        // Returns true under the same condition as onKeyDown, so the release of a page-turning
        // volume key is consumed too.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, keyEvent);
            } else {
                ChapterList adapter = getCurrentAdapter();
                return ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0 || super.onKeyUp(keyCode, keyEvent);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, keyEvent);
            } else {
                ChapterList adapter = getCurrentAdapter();
                return ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0 || super.onKeyUp(keyCode, keyEvent);
            }
        } else {
            return super.onKeyUp(keyCode, keyEvent);
        }
    }
    /**
     * Tells the current page view about the new orientation, fixes the padding, and runs the
     * sensor listener only in landscape. With chapters loaded, portrait closes the navigation bar,
     * and the barrage and editor lay out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean portrait = isScreenPortrait();
        if (currentPageView != null) {
            currentPageView.onScreenOrientationChanged(portrait);
        }

        adjustInfoPadding();
        if (orientationListener != null) {
            if (portrait) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }

        if (chapterCache != null && chapterCache.size() != 0) {
            if (portrait) {
                SystemBarUtil.closeNavigationBar(this);
            }

            barrageController.relayout();
            if (editorView != null) {
                editorView.onConfigurationChanged(newConfig);
            }

        }
    }
    /**
     * The barrage input is hidden first; a visible editor is then hidden instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (this.barrageController != null) {
            this.barrageController.hideInput();
        }

        if (this.editorView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            this.editorView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The promo needs a link, a title and content.
     */
    public boolean hasPurchaseInfo() {
        return bookPromo != null && !TextUtils.isEmpty(bookPromo.linkUrl) &&
                !TextUtils.isEmpty(bookPromo.title) && !TextUtils.isEmpty(bookPromo.content);
    }
    /**
     * 4096 is the fee page. OK refreshes the current page. Other results clear the DRM guards, and
     * a cancel with the fee switch on also refreshes 200 ms later unless cancelRefresh is set.
     * 8451 and 28672 clear the guards and resume the download tasks; on OK they refresh the
     * loading view with auto turned off. 36866 with OK refreshes the reader.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4096:
                if (Activity.RESULT_OK == resultCode) {
                    PluginRely.mRefreshBookDetail = true;
                    CartoonPageView cartoonPageView = currentPageView;
                    if (cartoonPageView != null) {
                        cartoonPageView.refresh();
                    }
                } else {
                    // A "cancelRefresh" extra skips the delayed refresh and
                    // only resets the two dialog flags.
                    if (Activity.RESULT_CANCELED == resultCode && canLoad) {
                        if (data != null) {
                            if (data.getBooleanExtra("cancelRefresh", false)) {
                                isBookshelfAdded = false;
                                isDialogShown = false;
                                return;
                            }
                        }

                        if (getHandler() != null) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityCartoon.getCurrentPageView(ActivityCartoon.this) != null) {
                                        ActivityCartoon.getCurrentPageView(ActivityCartoon.this).refresh();
                                    }

                                }
                            }, 200L);
                        }
                    }

                    isBookshelfAdded = false;
                    isDialogShown = false;
                }
                break;
            case 8451:
            case 28672:
                isBookshelfAdded = false;
                isDialogShown = false;
                CartoonTaskManager.getInstance().resumeAll();
                if (Activity.RESULT_OK == resultCode) {
                    autoEnabled = false;
                    pageView.refresh();
                }
                break;
            case 36866:
                if (Activity.RESULT_OK == resultCode && cartoonReader != null) {
                    cartoonReader.refresh();
                    return;
                }

            default:
                break;
        }

    }
    /**
     * The download count is refreshed only while the menu is shown.
     */
    @Override
    public void onDownloadUpdated(CartoonItem item) {
        if (mControl.isShowing(WindowControl.ID_MENU)) {
            if (readWindow != null && cartoonReader != null) {
                int downloadCount = CartoonDownloader.getInstance().getDownloadCount(cartoonReader.getBookId());
                readWindow.changeDownloadNum(downloadCount);
            }
        }

    }
    @Override
    public void onNightChanged() {
    }
    public class CartoonPageChangeListener implements CartoonViewPager.PageListener {
        public CartoonPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // States 0 and 1 notify true and 2 notifies false; the barrage hears each state.
            if (state != 0 && state != 1) {
                if (state == 2) {
                    ActivityCartoon.getObservable(ActivityCartoon.this).notifyObservers(Boolean.FALSE);
                }
            } else {
                ActivityCartoon.getObservable(ActivityCartoon.this).notifyObservers(Boolean.TRUE);
            }
            ActivityCartoon.getBarrageController(ActivityCartoon.this).onScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the reader and the saved position for the picked page. The placeholder pages
            // at the ends hold Integer.MIN_VALUE and MAX_VALUE as their index. They request the
            // chapter before the first or after the last chapter held, so with chapters 4 and 5
            // held, the end page asks for 6.
            CartoonChapter.Page item = ActivityCartoon.getPagerAdapter(ActivityCartoon.this).get(position);
            if (item == null) {
                return;
            }
            if (item.chapter != null) {
                ActivityCartoon.getReader(ActivityCartoon.this).setPosition(item.chapter.chapterId, item.pageIndex);
                ActivityCartoon.setPageItem(ActivityCartoon.this, item);
                ActivityCartoon.updateReadPosition(ActivityCartoon.this);
            }
            // placeholder pages at either end open the neighbouring chapter
            int pageIndex = item.pageIndex;
            if (pageIndex == Integer.MIN_VALUE) {
                ActivityCartoon cartoon = ActivityCartoon.this;
                ActivityCartoon.applyPageOffset(cartoon, ActivityCartoon.getPagerAdapter(cartoon).getFirstChapterId() - 1, 11);
                return;
            }
            if (pageIndex == Integer.MAX_VALUE) {
                ActivityCartoon cartoon = ActivityCartoon.this;
                ActivityCartoon.applyPageOffset(cartoon, ActivityCartoon.getPagerAdapter(cartoon).getLastChapterId() + 1, 11);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
    public class CartoonListScrollListener implements CartoonListView.ScrollListener {
        public CartoonListScrollListener() {
        }

        /**
         * Tracks the list's scroll state; only idle (0) runs the page bookkeeping below.
         */
        @Override
        public void onScrollStateChanged(AdapterView view, int scrollState) {
            ActivityCartoon.setScrollState(ActivityCartoon.this, scrollState);
            ActivityCartoon.getBarrageController(ActivityCartoon.this).onScrollStateChanged(scrollState);
            if (scrollState != 0) {
                if (scrollState != 1) {
                    if (scrollState == 2) {
                        ActivityCartoon.getObservable(ActivityCartoon.this).notifyObservers(Boolean.FALSE);
                    }
                } else {
                    ActivityCartoon.getObservable(ActivityCartoon.this).notifyObservers(Boolean.TRUE);
                }
            } else {
                ActivityCartoon.getObservable(ActivityCartoon.this).notifyObservers(Boolean.TRUE);
                // At rest, the first and last visible items must be in range. The current page is
                // the first visible one, or the next one when the first child's bottom is above
                // half the list height: height 1000 and bottom 400 give first + 1.
                int firstVisiblePosition = ActivityCartoon.getListView(ActivityCartoon.this).getFirstVisiblePosition();
                int childCount = ActivityCartoon.getListView(ActivityCartoon.this).getChildCount();
                int count = ActivityCartoon.getListAdapter(ActivityCartoon.this).getCount();
                int lastVisiblePosition = firstVisiblePosition + childCount - 1;
                int chapterId = ActivityCartoon.getReader(ActivityCartoon.this).getChapterId();
                ActivityCartoon.updateReadPosition(ActivityCartoon.this);
                if (firstVisiblePosition >= 0 && firstVisiblePosition < count && lastVisiblePosition >= 0 && lastVisiblePosition < count) {
                    CartoonChapter.Page firstItem = (CartoonChapter.Page) ActivityCartoon.getListAdapter(ActivityCartoon.this)
                            .getItem(firstVisiblePosition);
                    CartoonChapter.Page lastItem = (CartoonChapter.Page) ActivityCartoon.getListAdapter(ActivityCartoon.this)
                            .getItem(lastVisiblePosition);
                    if (firstItem != null && lastItem != null) {
                        ActivityCartoon.getBarrageController(ActivityCartoon.this).setVisibleCount(childCount);
                        boolean atChapterEdge = false;
                        CartoonPageView firstChild = (CartoonPageView) view.getChildAt(0);
                        // the page covering most of the screen counts as the current one
                        int currentPosition = firstChild != null && firstChild.getBottom() < view.getHeight() / 2
                                ? firstVisiblePosition + 1 : firstVisiblePosition;
                        CartoonChapter.Page currentItem = (CartoonChapter.Page) ActivityCartoon.getListAdapter(ActivityCartoon.this)
                                .getItem(currentPosition);
                        if (currentItem != null && currentItem.chapter != null) {
                            ActivityCartoon.setPageItem(ActivityCartoon.this, currentItem);
                            ActivityCartoon.getReader(ActivityCartoon.this).setPosition(currentItem.chapter.chapterId, currentItem.pageIndex);
                        }
                        CartoonChapter chapter;
                        // atChapterEdge is set when the first item starts its chapter or has no
                        // chapter. A start placeholder requests the chapter before. An end
                        // placeholder requests the chapter after only when its row top is on
                        // screen. Both use the chapter id read before this pass updated the
                        // reader.
                        if (firstItem == null || (chapter = firstItem.chapter) == null || chapter.getFirstPageIndex() == firstItem.pageIndex) {
                            atChapterEdge = true;
                        }
                        if (firstItem.pageIndex == Integer.MIN_VALUE && atChapterEdge) {
                            ActivityCartoon.applyPageOffset(ActivityCartoon.this, chapterId - 1, 11);
                            return;
                        }
                        if (lastItem.pageIndex == Integer.MAX_VALUE && atChapterEdge) {
                            if (view.getChildCount() > 0) {
                                CartoonPageView lastChild = (CartoonPageView) view.getChildAt(view.getChildCount() - 1);
                                if (lastChild != null && lastChild.getTop() < view.getHeight()) {
                                    ActivityCartoon.applyPageOffset(ActivityCartoon.this, chapterId + 1, 11);
                                }
                            } else {
                                ActivityCartoon.applyPageOffset(ActivityCartoon.this, chapterId + 1, 11);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Uses the same current-page rule during a scroll and recycles a row two above. With
            // first 5 and current 6, the check reads row 3 and the recycle hits row 4; with
            // current 5 it hits row 3.
            CartoonPageView firstChild = (CartoonPageView) view.getChildAt(0);
            int currentPosition;
            if (firstChild != null && firstChild.getBottom() < view.getHeight() / 2) {
                currentPosition = firstVisibleItem + 1;
            } else {
                currentPosition = firstVisibleItem;
            }
            CartoonChapter.Page item = (CartoonChapter.Page) ActivityCartoon.getListAdapter(ActivityCartoon.this).getItem(currentPosition);
            int recyclePosition = firstVisibleItem - 2;
            if (recyclePosition >= 0 && ActivityCartoon.getListAdapter(ActivityCartoon.this).getItem(recyclePosition) != null) {
                CartoonListAdapter adapter = ActivityCartoon.getListAdapter(ActivityCartoon.this);
                currentPosition -= 2;
                if ((CartoonChapter.Page) adapter.getItem(currentPosition) != null) {
                    ((CartoonChapter.Page) ActivityCartoon.getListAdapter(ActivityCartoon.this).getItem(currentPosition)).recycle();
                }
            }
            // The reader and the title move only when the current page changes.
            if (item != null && item.chapter != null && (ActivityCartoon.getReader(ActivityCartoon.this).chapterId != item.chapter.chapterId
                    || ActivityCartoon.getReader(ActivityCartoon.this).pageIndex != item.pageIndex)) {
                ActivityCartoon.getReader(ActivityCartoon.this).setPosition(item.chapter.chapterId, item.pageIndex);
                ActivityCartoon.setPageItem(ActivityCartoon.this, item);
            }
            // An idle barrage is told -1 on each scroll.
            if (ActivityCartoon.getBarrageController(ActivityCartoon.this).getScrollState() == 0) {
                ActivityCartoon.getBarrageController(ActivityCartoon.this).onScrollStateChanged(-1);
            }
        }
    }
    /**
     * Holds -1 until the first orientation lock; updateOrientationState then sets 2 for portrait
     * and 1 for landscape.
     */
    public int requestedOrientation = -1;
    public int scrollState;
    public boolean switchFromMenu;
    public boolean pagingEnabled;
    public boolean infoRefreshing;
    public boolean audioShown;
    /**
     * setFeeDialogShowing sets it together with hasPendingTopInfo; scheduleFeeDialog shows its tip
     * only while it is false.
     */
    public boolean feeDialogShowing;
    public static CartoonReader getReader(ActivityCartoon ac) {
        return ac.cartoonReader;
    }
    public static CartoonReader getCartoonReader(ActivityCartoon ac) {
        return ac.cartoonReader;
    }
    public static CartoonReader getBookManager(ActivityCartoon ac) {
        return ac.cartoonReader;
    }
    public static String accessBookId(ActivityCartoon ac) {
        return ac.cartoonReader == null ? ac.bookId : ac.cartoonReader.getBookId();
    }
    public static CartoonListAdapter getListAdapter(ActivityCartoon ac) {
        return ac.listAdapter;
    }
    public static CartoonPagerAdaper getPagerAdapter(ActivityCartoon ac) {
        return ac.pagerAdapter;
    }
    public static BookInfoHolder.PromoInfo getBookPromo(ActivityCartoon ac) {
        return ac.bookPromo;
    }
    public static CartoonObservable getObservable(ActivityCartoon ac) {
        return ac.observable;
    }
    public static CartoonInfoView getInfoView(ActivityCartoon ac) {
        return ac.infoView;
    }
    public static CircleHelper getCartoonCircle(ActivityCartoon ac) {
        return ac.cartoonCircle;
    }
    public static BarrageController getDanmuCtrl(ActivityCartoon ac) {
        return ac.barrageController;
    }
    public static NightShadowFrameLayout getShadowLayout(ActivityCartoon ac) {
        return ac.nightShadowLayout;
    }
    public static CartoonPageView getPrevPageView(ActivityCartoon ac) {
        return ac.pageView;
    }
    public static WindowControl windowControlOf(ActivityCartoon ac) {
        return ac.mControl;
    }
    public static WindowControl currentWindowControlOf(ActivityCartoon ac) {
        return ac.mControl;
    }
    public static WindowControl getStatusControl(ActivityCartoon ac) {
        return ac.mControl;
    }
    public static WindowControl getMenuBarControl(ActivityCartoon ac) {
        return ac.mControl;
    }
    public static WindowControl getExitControl(ActivityCartoon ac) {
        return ac.mControl;
    }
    public static WindowControl getDownloadControl(ActivityCartoon ac) {
        return ac.mControl;
    }
    public static int getRequestedPage(ActivityCartoon ac) {
        return ac.requestedOrientation;
    }
    public static int setRequestedPage(ActivityCartoon ac, int state) {
        ac.requestedOrientation = state;
        return state;
    }
    public static int setScrollState(ActivityCartoon ac, int state) {
        ac.scrollState = state;
        return state;
    }
    public static boolean setSwitchFromMenu(ActivityCartoon ac, boolean b) {
        ac.switchFromMenu = b;
        return b;
    }
    public static boolean isPagingEnabled(ActivityCartoon ac) {
        return ac.pagingEnabled;
    }
    public static boolean setPagingEnabled(ActivityCartoon ac, boolean b) {
        ac.pagingEnabled = b;
        return b;
    }
    public static boolean setInfoRefreshing(ActivityCartoon ac, boolean b) {
        ac.infoRefreshing = b;
        return b;
    }
    public static boolean setAudioShown(ActivityCartoon ac, boolean b) {
        ac.audioShown = b;
        return b;
    }
    public static boolean isFeeDialogShowing(ActivityCartoon ac) {
        return ac.feeDialogShowing;
    }
    public static boolean setBuyPending(ActivityCartoon ac, boolean b) {
        ac.hasBuyPending = b;
        return b;
    }
    public static boolean setBookshelfAdded(ActivityCartoon ac, boolean b) {
        ac.isBookshelfAdded = b;
        return b;
    }
    public static boolean setNightMode(ActivityCartoon ac, boolean b) {
        ac.isNightMode = b;
        return b;
    }
    public static boolean setPendingFlag(ActivityCartoon ac, boolean b) {
        ac.pendingFlag = b;
        return b;
    }
    /** The danmu are on: the danmu button edits one instead of turning them on. */
    public static boolean isDanmuOpened(ActivityCartoon ac) {
        return ac.danmuOpened;
    }
    public static boolean hasPendants(ActivityCartoon ac) {
        return ac.floatMessage != null;
    }
    public static void toggleBarrage(ActivityCartoon ac) {
        ac.toggleDanmu();
    }
    public static void callExitReader(ActivityCartoon ac) {
        ac.finishReading();
    }
    public static void exitReading(ActivityCartoon ac) {
        ac.finishReading();
    }
    public static void refreshLayout(ActivityCartoon ac) {
        refreshCartoonLayout(ac);
    }
    public void refreshLayout() {
        refreshCartoonLayout(this);
    }
    public static void switchOrientation(ActivityCartoon ac) {
        ac.onOrientationChanged();
    }
    public static void toggleBookmark(ActivityCartoon ac) {
        ac.checkAddMark();
    }
    /**
     * The flag is set before the dialog, so the cloud prompt is offered once per screen.
     */
    public static void callShowCloudProgress(ActivityCartoon ac, ReadProgress progress) {
        ac.cloudProgressShown = true;
        ac.showReadProgressDialog(progress);
    }
    public static void callCheckShowFloatMessage(ActivityCartoon ac) {
        ac.showFloatMessage();
    }
    public static void updateReadPosition(ActivityCartoon ac) {
        ac.saveReadPosition();
    }
    public void setCurrAcvitity() {
        APP.setCurrActivity(this);
    }
    public static CartoonChapter.Page setPageItem(ActivityCartoon ac, CartoonChapter.Page page) {
        ac.applyChapter(page);
        return page;
    }
    /**
     * Uses the page's own chapter id field, and saves only when the page has a chapter and the
     * reader exists.
     */
    public static void recordCurrentPage(ActivityCartoon ac, CartoonChapter.Page page) {
        if (page != null && page.chapter != null && ac.cartoonReader != null) {
            ac.cartoonReader.setPosition(page.chapterId, page.pageIndex);
            ac.saveReadPosition();
        }
    }
    /**
     * Unregisters the screen, network and local bus receivers, then closes the reader.
     */
    private void releaseResources() {
        unregisterScreenReceiver();
        unregisterNetworkReceiver();
        if (backShelfReceiver != null) {
            PluginRely.unregisterReceiverLocalBroadCast(backShelfReceiver);
            backShelfReceiver = null;
        }
        if (cartoonReader != null) {
            cartoonReader.close();
        }
    }
    public long mStartOpenBookTime;
    public boolean isShowDialog() {
        return isDialogShown;
    }
    private void setBottomBarVisibility(int visibility) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
    }
    /**
     * Jumps within the current chapter.
     */
    private void setPageNumber(int page) {
        if (cartoonReader != null) {
            adjustLayout(1, cartoonReader.getChapterId(), page, 0);
        }
    }
    /**
     * Copies the page's position into bookInfo.
     */
    private void updateSalePage(CartoonChapter.Page page) {
        if (page != null && bookInfo != null) {
            bookInfo.chapterId = page.chapterId;
            bookInfo.pageIndex = page.pageIndex;
        }
    }
    /**
     * A null view is ignored.
     */
    private void showPageView(CartoonPageView view) {
        if (view != null) {
            currentPageView = view;
            applyChapter(view.page);
        }
    }
    /**
     * The barrage is shown in mode 3 with the saved switch state.
     */
    private void initBarrage(String cartoonId) {
        barrageController.setOpen(danmuOpened);
        barrageController.show(this, nightShadowLayout, 3);
    }
    /**
     * Puts the view where the reader should be after pages came: loadState 1 at the loaded
     * chapter, 2 (a chapter before, or a fresh fill) and 3 (a chapter after) at the page being
     * read; 0 leaves it.
     */
    private void updatePageRanges(int loadState, int chapterId, int pageIndex, int count) {
        ChapterList adapter = getCurrentAdapter();
        // Leaves the view for state 0, for no adapter, or for a count of 0 or less unless the
        // state is 2. A missing index becomes 0 (-1 gives 0), and the move has no animation.
        if (adapter == null || loadState == 0 || count <= 0 && loadState != 2) {
            return;
        }
        int position = Math.max(0, adapter.indexOf(chapterId, pageIndex));
        if (adapter == pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
        } else {
            listAdapter.notifyDataSetChanged();
            listView.setSelection(position);
        }
    }
    /** A chapter that could not be had: its pages leave the view; with none left it can be asked for again. */
    private void hidePagesAt(int chapterId) {
        ChapterList adapter = getCurrentAdapter();
        if (adapter != null) {
            // Removes from the end, so each removal leaves earlier indexes unchanged: with pages
            // of chapter 7 at 4 and 5, index 5 goes first and 4 is still 4.
            for (int i = adapter.getSize() - 1; i >= 0; i--) {
                CartoonChapter.Page page = adapter.get(i);
                if (page.chapter != null && page.chapterId == chapterId) {
                    adapter.getData().remove(i);
                }
            }
            if (adapter == pagerAdapter) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
        if (adapter == null || adapter.getSize() == 0) {
            pageView.setChapterId(chapterId);
            pageView.setVisibility(View.VISIBLE);
        }
    }
    public static Bitmap getShareBitmap(ActivityCartoon ac) {
        return ac.captureCurrentPage();
    }
    public static WindowControl getMoreMenuControl(ActivityCartoon ac) {
        return ac.mControl;
    }
    /**
     * Ignored when another book is open.
     */
    public static void jumpToPosition(ActivityCartoon ac, String bookId, int chapterId, int pageIndex) {
        if (ac.cartoonReader != null && ac.cartoonReader.getBookId().equals(bookId)) {
            ac.adjustLayout(1, chapterId, pageIndex, 0);
        }
    }
    /**
     * Converts keys and values with String.valueOf, so a null value becomes "null"; a null map
     * sends no extras.
     */
    public static void reportClickEvent(ActivityCartoon ac, String pageType, String pageName, String pageKey, String type, SimpleArrayMap ext) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; ext != null && i < ext.size(); i++) {
            map.put(String.valueOf(ext.keyAt(i)), String.valueOf(ext.valueAt(i)));
        }
        ac.sendClickEvent(pageType, pageName, pageKey, type, map);
    }
    private void addMenuWindow(WindowCartoonRead window) {
        mControl.show(WindowControl.ID_MENU, window);
    }
    private void hideAllWindows() {
        mControl.dismissAll();
    }
    /** The orientation asked for: 2 portrait, 1 landscape (-1 none yet). */
    private void updateOrientationState() {
        requestedOrientation = APP.isScreenPortrait ? 2 : 1;
    }
    /**
     * Opens the catalog with an empty name when no book is loaded.
     */
    private void onMenuCatalog() {
        if (cartoonReader != null) {
            Intent intent = new Intent(this, ActivityCartoonChapters.class);
            intent.putExtra("cartoonId", cartoonReader.getBookId());
            intent.putExtra("bookName", cartoonReader.getBook() == null ? "" : cartoonReader.getBook().mName);
            intent.putExtra("readingChapterId", cartoonReader.getChapterId());
            startActivity(intent);
        }
    }
    /**
     * Requests the chapter again through applyPageOffset with the given load code.
     */
    private void notifyDrmError(int chapterId, int loadCode) {
        applyPageOffset(this, chapterId, loadCode);
    }
    /** The screen goes away: the reading time of this visit is closed (onPause has paused it). */
    private void dealWithRefreshReadTime() {
        if (readStat != null) {
            readStat.onReadClosed();
            readStat = null;
        }
    }
    /** The book is only opened, not really added to the shelf (DBAdapter.updateRealAddShelf). */
    private boolean needRemoveBookShelf() {
        return cartoonReader != null && cartoonReader.getBook() != null && cartoonReader.getBook().isRealAddShelf == 1;
    }
    /** The cloud position is offered in a dialog only when the reader is past the book's first page. */
    public static boolean shouldAskSyncProgress(ActivityCartoon ac) {
        return ac.cartoonReader != null && (ac.cartoonReader.getChapterId() > 1 || ac.cartoonReader.getPageIndex() > 1);
    }
    /** The menu bar's next-chapter entry (22, as in the reader's menu bar). */
    public static void handleMenuBarAction(ActivityCartoon ac) {
        if (ac.cartoonReader != null) {
            ac.loadChapter(ac.cartoonReader.getChapterId() + 1, 11);
        }
    }
    public static VipPopupFetcher getVipPopupFetcher(ActivityCartoon ac) {
        return ac.vipPopupFetcher;
    }
    public static void applyWindowFlag(ActivityCartoon ac, int visibility) {
        ac.setDanmuVisibility(visibility);
    }
    /**
     * true opens or closes the menu as a toggle; false closes every window.
     */
    private void updateViewState(boolean menuShown) {
        if (menuShown) {
            showReadMenu();
        } else {
            hideAllWindows();
        }
    }
    /** Back: an open window closes first, then a book not on the shelf asks before leaving; false when nothing held it. */
    private boolean handleBack(boolean saveBeforeExit) {
        if (mControl.hasShowWindow()) {
            hideAllWindows();
            return true;
        }
        if (shouldShowAddShelf()) {
            showExitConfirm(saveBeforeExit);
            return true;
        }
        return false;
    }
    /** Opened from outside the shelf: the book is kept on it only while read (as the reader's bookOpen). */
    private boolean isRealAddShelfAllowed() {
        return !CartoonHelper.isFromBookshelf();
    }
    /** A page in sight whose picture has not come is asked for. */
    private void handleTag(CartoonChapter.Page tag) {
        if (tag != null && tag.bitmap == null && cartoonReader != null && !ComicNavigator.isPlaceholderPage(tag)) {
            cartoonReader.loadPage(tag, 0);
        }
    }
    /** The reading area took a new size: the page being read is put back in view. */
    private void setPageOffset(int width, int height) {
        // Needs a positive size, a reader and an adapter.
        if (width > 0 && height > 0 && cartoonReader != null && getCurrentAdapter() != null) {
            adjustLayout(1, cartoonReader.getChapterId(), cartoonReader.getPageIndex(), 0);
        }
    }
    /**
     * Runs the same rebind check as onResume.
     */
    private void onResourceBound() {
        refreshAdapters();
    }
    /** A page already bought needs no login to go on. */
    private boolean isLoginExempt() {
        return bookInfo != null && bookInfo.payInfo != null && bookInfo.payInfo.purchased;
    }
    /** The position kept in the cloud for this book. */
    private void queryBookmarks() {
        syncCloudProgress();
    }
}
