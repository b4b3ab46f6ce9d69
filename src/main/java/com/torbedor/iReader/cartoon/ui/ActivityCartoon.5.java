package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import analytics.EventLogger;

import base.BaseActivity;
import base.CartoonAdapter;
import base.NavigationIdleListener;

import bookinfo.BookInfoHolder;

import app.reader.chapend.ReadTrackHelper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;

import comic.CartoonBook;
import comic.CartoonManager;
import comic.CartoonReader;
import comic.ChapterPages;
import comic.RotationInfo;

import drm.DrmBookCache;

import java.util.Map;

import launcher.BookLauncher;

import mine.MineUrls;

import order.AutoOrderStore;

import app.promo.VipPopupFetcher;

import autobuy.AutoBuySettings;

import app.reader.ReadStateCache;

import sync.ReadProgress;

import util.StringUtil;

import web.WebOpener;

/**
 * 漫画阅读页面。
 */
public class ActivityCartoon extends BaseActivity implements NavigationIdleListener, CartoonSaleView.SaleListener {
    /*********************************** 常量定义区 ***********************************/
    public static final String TAG = "ActivityCartoon";
    public static final int LOAD_STATE_NORMAL = 1;
    public static final int CARTOON_STATE_READY = 2;
    public static final int LOAD_STATE_END = 1;
    public static final int ORDER_REVERSE = 2;
    public static final int ORDER_AUTO = 3;
    /**
     * 90000 ms, which is 90 seconds.
     */
    public static final long TIMEOUT_MS = 90000L;
    /**
     * Static, so the value outlives each activity instance and is shared by all of them.
     * getLastPageTime and setLastPageTime read and write it.
     */
    public static long lastCartoonId = -1L;
    /**
     * Static and shared across instances through isAutoEnabled and setAutoEnabled.
     */
    public static boolean autoEnabled = true;

    /*********************************** 成员变量区 ***********************************/
    public CartoonBook bookInfo;
    public Display display;
    public boolean dialogSingleButton;
    public boolean pendingFlag;
    public NightShadowFrameLayout nightShadowLayout;
    public BookInfoHolder.FloatMessage floatMessage;
    public VipPopupFetcher bookLoader;
    public View cartoonContainer;
    public boolean isFirstChapterShown;
    public boolean isChapterEndShown;
    public boolean hasLoadFailed;
    public BookInfoHolder.ExitRecommend bookPromo;
    public int lastSystemBarMode;
    public int chapterIndex;
    public int readMode;
    public int lastPosition;
    public ConfigChanger configChanger;
    public CartoonReader cartoonReader;
    public ChapterPages.Page currentPage;
    public WindowCartoonRead readWindow;
    public SparseArray<ChapterPages> chapterCache;
    public SystemBarTintManager systemBarTint;
    public CartoonViewPager viewPager;
    public WindowBase bottomWindow;
    public CartoonListView listView;
    public ZyEditorView editorView;
    public CartoonPageView currentPageView;
    public CartoonPageView payPageView;
    public boolean autoOrientation = true;
    public boolean isLandscapeLocked = false;
    /**
     * Starts at -1. switchPageMode sets it to 1 whenever it changes the mode.
     */
    public int chapterIndexDefault = -1;
    public boolean isBookshelfAdded = false;
    public boolean isDialogShown = false;

    private void refreshSystemBar() {
        // Does nothing unless a window is showing. When system bars are hidden in the reading
        // config, the read window is padded by the menu head height, or by applyBarPadding when
        // the activity is in the bottom part of multi-window mode.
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

    private void refreshCurrentPage() {
        CartoonReader reader = cartoonReader;
        if (reader != null) {
            SparseArray<ChapterPages> cache = chapterCache;
            if (cache != null) {
                ChapterPages pages = cache.get(reader.getChapterId());
                if (pages == null) {
                    return;
                }
                // getPage takes one less than the reader's page index, so reader index 3 reads
                // getPage(2). A missing chapter or page leaves the view untouched.
                ChapterPages.Page page = pages.getPage(cartoonReader.getPageIndex() - 1);
                if (page == null) {
                    return;
                }
                // captureCurrentPage and showSalePage read the page from this same tag key.
                currentPageView.setTag(R.id.tag_key, page);
                currentPageView.refresh();
            }
        }
    }

    public static View getContainerView(ActivityCartoon cartoon) {
        return cartoon.cartoonContainer;
    }

    public static void updatePages(ActivityCartoon cartoon) {
        cartoon.openReaderSetting();
    }

    private Bitmap captureCurrentPage() {
        ViewGroup group = getReadingView();
        if (group != null) {
            // Walks the children from last to first and returns the bitmap of the first one whose
            // page index and chapter id both match the reader. Every child must be a
            // CartoonPageView for the cast. Returns null when there is no reading view or no
            // match.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView childAt = (CartoonPageView) group.getChildAt(i);
                ChapterPages.Page tag = (ChapterPages.Page) childAt.getTag(R.id.tag_key);
                if (tag != null && tag.pageIndex == cartoonReader.getPageIndex()
                        && tag.chapter.chapterId == cartoonReader.getChapterId()) {
                    return childAt.getBitmap();
                }
            }
        }
        return null;
    }

    private void logPayEvent(String action, String extra) {
        // Nothing is logged without a reader.
        if (cartoonReader == null) {
            return;
        }
        EventLogger.logPageEvent("cartoon_pay", "\u6f2b\u753b\u4ed8\u8d39\u9875", "" + cartoonReader.getBookId(), action, extra);
    }

    public static NightShadowFrameLayout getNightShadowLayout(ActivityCartoon cartoon) {
        return cartoon.nightShadowLayout;
    }

    public static WindowControl getControlForMenu(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }

    // 翻页模式下使用 ViewPager，否则使用列表
    private ViewGroup getReadingView() {
        // switchPageMode uses the same predicate, so the view returned here always follows the
        // mode it last set.
        if (CartoonHelper.isPagerMode(chapterIndexDefault, chapterIndex, isScreenPortrait())) {
            return viewPager;
        }
        return listView;
    }

    private void showSalePage(CartoonPageView pageView) {
        if (pageView == null) {
            return;
        }
        updateSalePage((ChapterPages.Page) pageView.getTag(R.id.tag_key));
        pageView.bindSale(cartoonReader, bookInfo, this);
        // 8 is View.GONE, so the bottom bar is hidden while the sale page is shown.
        setBottomBarVisibility(8);
        // The orientation lock follows the book's screen type, and it is applied before the view
        // is remembered as the pay page.
        boolean portrait = CartoonHelper.isPortrait(bookInfo.screenType);
        setOrientationLock(portrait);
        pageView.setPortrait(portrait);
        payPageView = pageView;
    }

    public static WindowControl getControlForBrowse(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }

    public static WindowControl getControlForDialog(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }

    private int readRotation() {
        // The display is looked up once and cached. -1 is returned when none is available.
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        Display current = display;
        return current != null ? current.getRotation() : -1;
    }

    private void saveReadPosition() {
        CartoonReader reader = cartoonReader;
        // Only updates a book that already has an entry in the cache. No entry is ever added here.
        if (reader != null && reader.getBook() != null && ReadStateCache.getInstance().contains(cartoonReader.getBook().mFile)) {
            ReadStateCache.getInstance().update(cartoonReader.getBook().mFile, cartoonReader.getPosition(), cartoonReader.getChapterId());
        }
    }

    public static WindowControl getControlForWindow(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }

    /**
     * Reads isLandscapeLocked, the same field that setPaySaleShown writes.
     */
    public static boolean isPaySaleShown(ActivityCartoon cartoon) {
        return cartoon.isLandscapeLocked;
    }

    private void onRotationChanged() {
        RotationInfo info = new RotationInfo();
        info.bookId = cartoonReader.getBookId();
        info.readMode = readMode;
        info.defaultChapter = chapterIndexDefault;
        info.chapterIndex = chapterIndex;
        boolean screenPortrait = isScreenPortrait();
        // orientation is 1 for portrait and 2 for landscape, while the event's tg uses 0 for
        // portrait and 1 for landscape.
        info.orientation = screenPortrait ? 1 : 2;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", screenPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);
        CartoonManager.getInstance().postRotation(info);
    }

    public static boolean isLoadingBook(ActivityCartoon cartoon) {
        return cartoon.hasLoadFailed;
    }

    public static boolean setPaySaleShown(ActivityCartoon cartoon, boolean shown) {
        cartoon.isLandscapeLocked = shown;
        return shown;
    }

    public static void setAutoEnabled(boolean enabled) {
        ActivityCartoon.autoEnabled = enabled;
    }

    public static void showMessageAt(ActivityCartoon cartoon, String message, int first, int second) {
        cartoon.openBook(message, first, second);
    }

    public static WindowBase setBottomWindow(ActivityCartoon cartoon, WindowBase window) {
        cartoon.bottomWindow = window;
        return window;
    }

    /**
     * Handles a DRM failure for the chapter being loaded. Only the first message that matches
     * reader.loadingChapterId is acted on. With auto-buy on for the book, the chapter is recorded
     * and reported with code 11 and no dialog is shown. Otherwise a confirm dialog is built whose
     * buttons depend on the DRM status.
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
        // Messages for any chapter other than the one currently loading are stale and dropped.
        if (reader.loadingChapterId != index) {
            return;
        }

        // Set before any branch can return, including the auto-buy path, so every later DRM
        // message is ignored once one has been taken.
        isBookshelfAdded = true;

        if (AutoBuySettings.isAutoBuy(reader.getBook().mBookID)) {
            DrmBookCache.getInstance().drmChapters.add(index);
            notifyDrmError(index, 11);
            return;
        }

        // A null or empty payload falls back to the generic invalid-user DRM message.
        String message = msg.obj == null ? "" : msg.obj.toString();
        if (StringUtil.isEmpty(message)) {
            message = getString(R.string.tip_openbook_fail_drm_usr_invalid);
        }

        final int code = msg.arg2;
        // A message without a data bundle counts as status 0, which matches none of the special
        // cases below, so the default cancel and positive buttons are shown.
        final int drmStatus = msg.getData() == null ? 0 : msg.getData().getInt("KEY_DRM_STATUS");
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                // Runs first for every button, so a check is always scheduled 5000 ms after the
                // dialog is answered.
                getReadPresenter(ActivityCartoon.this).scheduleCheck(5000L);

                // Buttons 1 and 12 only clear the pending buy. The chapter is not recorded in
                // drmChapters.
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
                        // Status 4 leads to the SVIP page with pk=svip; every other status leads
                        // to the VIP page.
                        String url = 4 == drmStatus ? Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.SVIP_URL), "pk=svip&pca=reading") : Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.VIP_URL), "pk=CLI_my_vip&pca=reading");
                        WebOpener.open(ActivityCartoon.this, url, false, false);
                        return;
                    }
                    Boolean isRegularBuy = which == 11;
                    // A regular buy outside full-screen mode records the chapter and applies the
                    // offset but leaves the pending buy flag as it is.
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
                        // Both remaining paths clear the pending buy, then record the chapter and
                        // apply the offset with code 11.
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

        // Reset on every call because the dialog's button layout is rebuilt from the current
        // status each time.
        dialogSingleButton = false;
        // Status 1 adds a middle button. Status 4 also replaces the message. Status 3 leaves only
        // the right button and clears the bottom and middle labels.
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

        isDialogShown = true;
        getAlertDialogController().showDialog(this,
                message,
                getString(R.string.ask_tital),
                bottomBtnInfo, midBtnInfo, rightBtnInfo,
                true, false);
    }

    private void setOrientationLock(boolean portrait) {
        // Portrait always locks to fixed portrait. Landscape follows the sensor only when sensor
        // rotation is enabled; otherwise it locks to fixed landscape.
        int sensor = portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : (CartoonHelper.isSensorEnable() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CartoonHelper.setPortrait(chapterIndex, portrait);

        // APP.isScreenPortrait and the orientation state are updated before the request. An
        // exception from the request is swallowed, which leaves those values set.
        try {
            APP.isScreenPortrait = portrait;
            updateOrientationState();
            super.setRequestedOrientation(sensor);
        } catch (Exception e) {

        }
    }

    public static boolean isLocked(ActivityCartoon cartoon) {
        return cartoon.isFirstChapterShown;
    }

    public static SparseArray getChapterCache(ActivityCartoon cartoon) {
        return cartoon.chapterCache;
    }

    private void onDanmuPublished() {
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        ZyEditorView editor = editorView;
        if (editor != null) {
            editor.disapear();
        }
    }

    /**
     * Switches only when the current mode differs from the requested one and the target mode is
     * supported. Pager modes are 1 in portrait and 4 in landscape; list modes are 2 and 8.
     */
    private void switchPageMode(boolean pagerMode) {
        boolean screenPortrait = isScreenPortrait();
        int otherType = 2;
        if (pagerMode) {
            if (!CartoonHelper.isPagerMode(chapterIndexDefault, chapterIndex, isScreenPortrait())) {
                int mode;
                if (screenPortrait) {
                    mode = 1;
                } else {
                    mode = 4;
                }
                if (CartoonHelper.isModeSupported(chapterIndex, mode)) {
                    // chapterIndexDefault becomes 1 before changePageMode runs, so isPagerMode
                    // sees the new value from then on.
                    chapterIndexDefault = 1;
                    changePageMode(mode);
                    CartoonHelper.savePageMode(screenPortrait, chapterIndex, mode);
                }
            }
        } else if (CartoonHelper.isPagerMode(chapterIndexDefault, chapterIndex, isScreenPortrait())) {
            int mode;
            if (screenPortrait) {
                mode = 2;
            } else {
                mode = 8;
            }
            if (CartoonHelper.isModeSupported(chapterIndex, mode)) {
                chapterIndexDefault = 1;
                changePageMode(mode);
                CartoonHelper.savePageMode(screenPortrait, chapterIndexDefault, mode);
            }
        }
        // The event is sent even when no switch happened. set is 2 for pager and 1 for list, tg is
        // 2 when readMode is 0, and type is 1 when chapterIndex is 0.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(pagerMode ? 2 : 1));
        map.put("tg", String.valueOf(readMode == 0 ? 2 : 1));
        map.put("type", String.valueOf(chapterIndex == 0 ? 1 : otherType));
        BEvent.event("pageTurn_mode", map);
    }

    public static boolean getChapterEndShown(ActivityCartoon cartoon) {
        return cartoon.isChapterEndShown;
    }

    public static void dispatchPageChange(ActivityCartoon cartoon, int first, int second, int third, int fourth) {
        cartoon.handlePageChange(first, second, third, fourth);
    }

    private void hideKeyboard() {
        // Failures are logged and never thrown to the caller.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static long getLastPageTime() {
        return lastCartoonId;
    }

    public static CartoonAdapter getBookInfo(ActivityCartoon cartoon) {
        return cartoon.getCurrentAdapter();
    }

    private void applySystemBarMode() {
        // Skipped while the menu is shown, so the menu's own bar state is not overridden.
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // The opposite flag is cleared first so that FULLSCREEN and FORCE_NOT_FULLSCREEN are
            // never set together.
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
     * saveBeforeExit decides whether each button saves progress first. The click is tracked with
     * label "" for exit, "confirm" for go-look and "pic" for the picture. Go-look and picture open
     * the promoted book before leaving.
     */
    private void showExitConfirm(boolean saveBeforeExit) {
        ReadTrackHelper.reset();
        WindowBackConfirm confirm = new WindowBackConfirm(this);
        confirm.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
            @Override
            public void onExitClick() {
                if (saveBeforeExit) {
                    ActivityCartoon.getBookController(ActivityCartoon.this).saveProgress();
                }
                ReadTrackHelper.trackClick(true, String.valueOf(ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mBookID),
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
                ReadTrackHelper.trackClick(false, String.valueOf(ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mBookID),
                        ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mName,
                        String.valueOf(ActivityCartoon.getBookPromo(ActivityCartoon.this).itemId),
                        ActivityCartoon.getBookPromo(ActivityCartoon.this).itemName, "confirm");
                // Cleared before opening the promoted book, so the shelf is not marked for refresh
                // on the way out.
                BookShelfFragment.needRefresh = false;
                ActivityCartoon cartoon = ActivityCartoon.this;
                BookLauncher.openBook(true, cartoon, ActivityCartoon.getBookPromo(cartoon).bookId, null, -1, true);
                ActivityCartoon.exitReading(ActivityCartoon.this);
            }

            @Override
            public void onPicClick() {
                if (saveBeforeExit) {
                    ActivityCartoon.getBookController(ActivityCartoon.this).saveProgress();
                }
                ReadTrackHelper.trackClick(false, String.valueOf(ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mBookID),
                        ActivityCartoon.getBookController(ActivityCartoon.this).getBook().mName,
                        String.valueOf(ActivityCartoon.getBookPromo(ActivityCartoon.this).itemId),
                        ActivityCartoon.getBookPromo(ActivityCartoon.this).itemName, "pic");
                BookShelfFragment.needRefresh = false;
                ActivityCartoon cartoon = ActivityCartoon.this;
                BookLauncher.openBook(true, cartoon, ActivityCartoon.getBookPromo(cartoon).bookId, null, -1, true);
                ActivityCartoon.exitReading(ActivityCartoon.this);
            }
        });
        mControl.show(900000001, confirm);
        ReadTrackHelper.trackShow(String.valueOf(cartoonReader.getBook().mBookID), cartoonReader.getBook().mName, String.valueOf(bookPromo.itemId), bookPromo.itemName);
        confirm.setTvTitle(bookPromo.title);
        confirm.setImageResource(bookPromo.imageRes);
        // Posted so that the navigation bar is closed on a later handler turn, after show has
        // returned.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
    }

    public static long setLastPageTime(long id) {
        ActivityCartoon.lastCartoonId = id;
        return id;
    }

    public static int getCurrentRotation(ActivityCartoon cartoon) {
        return cartoon.readRotation();
    }

    private void refreshAutoBuy() {
        CartoonReader reader = cartoonReader;
        if (reader != null && reader.getBook() != null) {
            int mBookID = cartoonReader.getBook().mBookID;
            // Without a stored record for the book, the auto-order state is left unchanged.
            if (AutoOrderStore.getInstance().hasRecord(mBookID)) {
                if (AutoOrderStore.getInstance().isEnabled(mBookID)) {
                    setAutoOrder(1);
                } else {
                    setAutoOrder(0);
                }
            }
        }
    }

    private void showFloatMessage() {
        if (floatMessage != null && !isFinishing()) {
            // The plugin is installed before the proxy is created. If no proxy is available the
            // method returns without hiding anything.
            PluginManager.installAssetPlugin("pluginweb_bookbrowser");
            BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
            if (proxy == null) {
                return;
            }
            LOG.E("ActivityCartoon", "showFloatMessageView");
            prepareFloatView(this, proxy);
            showFloatMessageView(floatMessage, proxy);
        } else {
            // Reached when there is no message or the activity is finishing.
            hideFloatMessage();
        }
    }

    public static void refreshUi(ActivityCartoon cartoon) {
        cartoon.openChapterTail();
    }

    public static void dispatchPageShown(ActivityCartoon cartoon, ChapterPages.Page page) {
        cartoon.onPageShown(page);
    }
}
