package com.torbedor.iReader.cartoon.ui;

import app.promo.VipPopupFetcher;

import app.ui.widget.ToastUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import comic.ArrayIterators;
import comic.CartoonReader;
import comic.ChapterList;
import comic.ComicNavigator;

import com.vellelor.iReaderFree.R;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;

import reader.CartoonBaseActivity;
import reader.ReadStatistics;
import reader.ListenInfo;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.BookOpenHelper;

import app.webdownload.CloudSyncManager;
import app.readtime.ReadTimeTracker;
import app.reader.chapend.ReadTrackHelper;

import autobuy.AutoBuySettings;

import bookinfo.BookInfoHolder;
import barrage.BarrageController;
import load.CartoonMessage;
import load.PageLoadResult;

/**
 * "阅读" - 漫画章节阅读界面
 */
public class ActivityCartoon extends CartoonBaseActivity implements ListenInfo, CartoonSaleView.OnBuyClickListener {
    public static final String TAG = "ActivityCartoon";
    public static final int CARTOON_STATE_READY = 2;
    public static long lastCartoonId = -1L;
    public CartoonInfoView infoView;
    public ArrayIterators bookInfo;
    public DanmuInfoView danmuView;
    public RelativeLayout bottomLayout;
    public CartoonPagerAdaper pagerAdapter;
    public ReadStatistics listAdapter;
    public boolean pendingFlag;
    public NightShadowFrameLayout nightShadowLayout;
    public BookInfoHolder.FeeInfo feeInfo;
    public boolean isFirstChapterShown;
    public boolean isNightMode;
    public VipPopupFetcher bookLoader;
    public boolean isBookmarkShown;
    public boolean hasBuyPending;
    public boolean danmuOpened;
    public boolean hasLoadFailed;
    public String bookId;
    public Runnable autoRefreshTask;
    public VipPopupFetcher.VipPopupListener floatCallback;
    public boolean hasPendingShare;
    public long lastChangeTime;
    public ReadTimeTracker readStat;
    public CartoonReader cartoonReader;
    public WindowCartoonRead readWindow;
    public CartoonViewPager viewPager;
    public WindowBase bottomWindow;
    public ZyEditorView editorView;
    public CartoonPageView pageView;
    public BarrageController barrageController;
    public CartoonPageView currentPageView;
    public boolean autoOrientation = true;
    public boolean isBookshelfAdded = false;
    public boolean isDialogShown = false;
    public boolean canLoad = true;

    // 隐藏下方的虚拟按键
    public void hideNavigationBarIfIdle() {
        // The navigation bar is hidden only when none of the three windows is showing and the
        // editor is not visible.
        if (!mControl.isShowing(900000001)
                && !mControl.isShowing(900000000)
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
        // This applies only to API 18 exactly, not to higher levels.
        if (Build.VERSION.SDK_INT == 18 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
            showSystemStatusBar();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // 优化沉浸模式下的back键响应
        if (mControl.isShowing(900000000) && isEnableImmersive()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mControl.dismissWithoutAnimation(900000000);
                // The window is dismissed without animation and finish runs 100 ms later.
                // Returning true consumes the back key, so neither mControl nor super sees it.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }

                }, 100);
                return true;
            }
        }
        // mControl gets the key first, and super only runs when mControl does not consume it.
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        // ACTION_MASK strips the pointer index, so multi-touch actions match their base constants.
        // The raw check above only matches a first-finger down.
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
            // UP, CANCEL and OUTSIDE all end the barrage touch. ACTION_POINTER_UP is not listed
            // and falls to default.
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
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, and the height is then 0.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;

    }

    @Override
    public void finish() {
        if (needsShelfPrompt()) {
            // 90 * 1000 = 90000 ms. The confirm path is taken only if the book changed less than
            // 90 seconds ago, otherwise the add-to-bookshelf dialog is shown.
            if (checkShowScreenAd() && System.currentTimeMillis() - lastChangeTime < 90 * 1000) {
                showBackConfirm(true);
            } else {
                APP.showDialog(APP.getString(R.string.add_to_bookshelf),
                        APP.getString(R.string.wether_add_shelf), new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int what, Object object) {
                                // what == 1 keeps the activity open. 12 and 13 clear the
                                // controller cache before finishing, and every other value
                                // finishes directly.
                                if (what != 1) {
                                    if ((what == 12 || what == 13) && getBookController(ActivityCartoon.this) != null) {
                                        getBookController(ActivityCartoon.this).clearCache();
                                    }

                                    finishActivity(ActivityCartoon.this);
                                }
                            }
                        }, null);
            }
        } else {
            if (checkShowScreenAd()) {
                showBackConfirm(false);
            } else {
                finishAndSave();
            }
        }
    }

    @Override
    public ArrayList<View> getBottomView() {
        // Up to three views can be added, and the list grows past its initial capacity of 2.
        ArrayList<View> arrayList = new ArrayList<View>(2);
        if (readWindow != null && readWindow.getBottomView() != null)
            arrayList.add(readWindow.getBottomView());
        if (bottomWindow != null && bottomWindow.getBottomView() != null)
            arrayList.add(bottomWindow.getBottomView());
        if (bottomLayout != null)
            arrayList.add(bottomLayout);
        // No views gives null rather than an empty list.
        return arrayList.size() == 0 ? null : arrayList;
    }

    public void loadCartoonPage(String comicId) {
        if (TextUtils.isEmpty(comicId)) {
            return;
        }
        // While a share is pending the call is ignored, including the re-post above, so the
        // ten-minute refresh loop stops here.
        if (hasPendingShare) {
            return;
        }
        this.bookId = comicId;
        // lastChangeTime is stamped only when tracking is enabled and the shelf prompt applies.
        // finish() compares against it for its 90-second window.
        if (ReadTrackHelper.isEnabled() && needsShelfPrompt()) {
            lastChangeTime = System.currentTimeMillis();
        }
        // The listener and fetcher are built once, and only while feeInfo is also null. Later
        // calls reuse the same bookLoader for the new comicId.
        if (feeInfo == null && bookLoader == null) {
            floatCallback = new VipPopupFetcher.VipPopupListener() {
                @Override
                public void onVipPopupLoaded(BookInfoHolder.FeeInfo feeInfoBean, BookInfoHolder.ChapterInfo firstChapterInfo,
                        BookInfoHolder.ReadPageSettings readPageSettings, List<BookInfoHolder.FloatMessage> floatMsgGetBeanLayer,
                        BookInfoHolder.ReserveDialog reserveDialogBeanLayer) {
                    LOG.D("TouFang.Manager", "接口响应数据：" + readPageSettings.toString());
                    setPageStateListener(ActivityCartoon.this, feeInfoBean);
                    setPageSettingsListener(ActivityCartoon.this, readPageSettings);

                    ReadTrackHelper.report(ReadTrackHelper.Type.TYPE_CARTOON);
                    if (floatMsgGetBeanLayer != null && floatMsgGetBeanLayer.size() > 0) {
                        setNightMode(ActivityCartoon.this, true);
                        setFloatMessage(ActivityCartoon.this, floatMsgGetBeanLayer.get(0));
                        if (hasPendants(ActivityCartoon.this)) {
                            showPendants(ActivityCartoon.this);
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
            bookLoader = new VipPopupFetcher(floatCallback);
        }
        bookLoader.loadVipPopup(comicId);

        if (autoRefreshTask == null) {
            // The task calls loadCartoonPage again, which re-posts it. This makes the refresh
            // repeat every ten minutes until the activity is finishing, the task helper is null or
            // the book id is empty.
            autoRefreshTask = new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && getTaskHelper(ActivityCartoon.this) != null) {
                        if (!TextUtils.isEmpty(getBookId(ActivityCartoon.this))) {
                            loadCartoonPage(getBookId(ActivityCartoon.this));
                        }
                    }
                }
            };
        } else {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(autoRefreshTask);
        }
        // 10 * 60 * 1000 = 600000 ms, so every call pushes the next refresh ten minutes ahead.
        // Removing the old callback first keeps a single pending refresh on the main handler.
        IreaderApplication.getInstance().getMainHandler().postDelayed(autoRefreshTask, 10 * 60 * 1000);

        initReadStat();
        if (readStat != null) {
            readStat.onReadResumed();
        }
    }

    public void scheduleFeeDialog() {
        // The renew dialog shows 800 ms later, and only if no fee dialog is already showing and a
        // page state listener exists.
        if (IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFeeDialogShowing(ActivityCartoon.this) && getPageStateListener(ActivityCartoon.this) != null) {
                        setLeftRightMode(ActivityCartoon.this, true);
                        getPageStateListener(ActivityCartoon.this).bookId = getBookController(ActivityCartoon.this).getBookId();
                        ActivityCartoon cartoon = ActivityCartoon.this;
                        BookOpenHelper.showVipRenewDialog(cartoon, getPageStateListener(cartoon), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(getPageStateListener(ActivityCartoon.this).feeUrl)) {
                                    Intent intent = new Intent(ActivityCartoon.this, ActivityFee.class);
                                    intent.putExtra("feeUrl", getPageStateListener(ActivityCartoon.this).feeUrl);
                                    intent.putExtra("feetype", "vipRenew");
                                    intent.putExtra("start_from", 1);
                                    // All ActivityFee launches in this class use request code
                                    // 4096.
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
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                getHandler().removeMessages(451);
                long mRestTinder = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (mRestTinder > 0) {
                    // mRestMindTime is in minutes. For example, 30 gives 30 * 60 * 1000 = 1800000
                    // ms. Message 451 is removed first so that only one reminder is ever queued,
                    // and a value of 0 or less stops the reminders.
                    this.getHandler().sendEmptyMessageDelayed(451, mRestTinder * 60 * 1000);
                }
                break;
            }
            case 600: {
                // Any of these states opens the fee page instead of refreshing the current page.
                // pendingFlag is consumed, so the next 600 can take the other branch.
                if (isBookshelfAdded || pendingFlag || !canLoad) {
                    startActivityForResult(new Intent(ActivityCartoon.this, ActivityFee.class), 4096);
                    Diagnosis.codeLog("唤起订单#漫画页面00", 4);
                    if (pendingFlag) {
                        pendingFlag = false;
                    }
                } else {
                    APP.hideProgressDialog();
                    // A null current info hides the sale overlay on pageView and calls
                    // setDanmuVisibility(0), instead of updating the page.
                    bookInfo = AutoBuySettings.getInstance().getCurrentInfo();
                    if (bookInfo != null) {
                        updateCurrentPage(isDialogShown);
                        scheduleFeeDialog();
                    } else if (pageView != null) {
                        pageView.hideSaleInfo();
                        setDanmuVisibility(0);
                    }
                    if (isDialogShown) {
                        isDialogShown = false;
                    }
                }
                break;
            }
            case 90061: {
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
                setAutoEnabled(true);
                hideProgressDialog();
                CartoonMessage cartoonMessage = (CartoonMessage) msg.obj;
                onChapterLoaded(cartoonMessage);
                // 910012 only hands the result to onChapterLoaded. 910017 and 910018 also reload
                // the current chapter once when isBookshelfAdded is set, and clear that flag and
                // isDialogShown first so the reload runs only once.
                if (910012 != msg.what) {
                    if (isBookshelfAdded) {
                        isBookshelfAdded = false;
                        isDialogShown = false;
                        // chapterIndex counts from 1, so a list must hold at least chapterIndex
                        // entries and the chapter taken is chapterIndex - 1. For example,
                        // chapterIndex 3 needs 3 or more chapters and loads chapters.get(2).
                        if (cartoonMessage != null && cartoonMessage.chapterList != null && cartoonMessage.chapterList.chapters != null
                                && cartoonMessage.chapterList.chapters.size() >= cartoonReader.chapterIndex) {
                            cartoonReader.loader.reset();
                            cartoonReader.loadChapter(cartoonMessage.chapterList.chapters.get(cartoonReader.chapterIndex - 1), 11);
                        }
                    }
                }
                break;
            }
            case 910015: {
                // hasLoadFailed is set before the page result is handled, so onPageBitmapReady
                // already sees it.
                hasLoadFailed = true;
                onPageBitmapReady((PageLoadResult) msg.obj);
                scheduleFloatMessage();
                break;
            }
            case 910016: {
                // The load-error toast shows at most once per activity, because autoOrientation is
                // cleared after the first toast. It is suppressed while isBookshelfAdded is set.
                if (autoOrientation && !isBookshelfAdded) {
                    APP.showToast(R.string.chapter_page_load_error);
                    autoOrientation = false;
                }
                onPageBitmapReady((PageLoadResult) msg.obj);
                break;
            }
            case 910019: {
                onCartoonReadOver(((Boolean) msg.obj));
                break;
            }
            case 910020: {
                onResourceBound();
                break;
            }
            case 910021: {
                // A null obj is treated as page 0.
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
            case 920014: {
                showDanmuSuccess();
            }
            case 920015: {
                applyChapterItem(barrageController.getChapter());
                barrageController.show(this, nightShadowLayout, 1);
                break;
            }
            case 920027: {
                barrageController.setVisibility(View.GONE);
                barrageController.stop();
                EventMapData params = new EventMapData();
                String bookName = "";
                String bookId = "";

                if (cartoonReader.getBookItem() != null && cartoonReader != null) {
                    bookName = cartoonReader.getBookItem().mName;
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

        // Codes not handled in the switch fall through to the base class.
        return result ? result : super.handleMessage(msg);
    }

    @Override
    public void onPayClick(String type) {
        String bid = "";
        if (bookInfo != null) {
            // bid stays "" when bookInfo is null, and otherwise is chapterId as a string.
            bid += bookInfo.chapterId;
        }
        Util.clickReadContent("支付模块", type, bid);
        // A net type of -1 is treated as offline: the toast is shown and nothing else runs.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }
        // Login is started and the method returns, so the user has to tap buy again after logging
        // in.
        if (!isLoginExempt() && !PluginRely.isLoginSuccess()) {
            PluginRely.login(ActivityCartoon.this);
            return;
        }
        if (bookInfo != null) {
            // 判断是否全部购买
            boolean temp = (bookInfo.saleType == 10);
            // saleType 10 is reported as buy_all with an empty chapter id. Any other value is
            // reported as buy with the chapter id.
            reportPayPage(temp ? "buy_all" : "buy", temp ? "" : bookInfo.chapterId + "");

        }
        if (bookInfo != null && bookInfo.payInfo != null) {
            if (bookInfo.payInfo.actions != null) {
                // Only the first action is used, so an empty actions list throws here.
                ArrayIterators.PayInfo.PayAction bean = bookInfo.payInfo.actions.get(0);
                // api_command buys in place and refreshes the page. half_h5 opens the fee page
                // with the action url. Any other type does nothing.
                if ("api_command".equals(bean.type)) {
                    if (cartoonReader != null) {
                        cartoonReader.buyByApi(bean.url, new CartoonReader.BuyCallback() {
                            @Override
                            public void onSuccess() {
                                CloudSyncManager.INSTANCE.notifyBought(getBookInfo(ActivityCartoon.this).bookId);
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
                                // The previous page is refreshed 200 ms later only when paging is
                                // enabled. Both flags are then reset whether the buy succeeded or
                                // failed.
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
        // The checks match onPayClick: offline returns after a toast, and a missing login starts
        // login and returns.
        if (!isLoginExempt() && !PluginRely.isLoginSuccess()) {
            PluginRely.login(ActivityCartoon.this);
            return;
        }
        reportPayPage("buy_batch", "");
        // The batch order URL carries the current book id as bid and the reader's chapterId as
        // cid.
        ComicNavigator.openUrl(this, URL.appendURLParam(URL.URL_CARTOON_ORDER_CREATEBATCH + "" + "&bid=" + cartoonReader.getBookId()
                + "&cid=" + cartoonReader.chapterId));
    }

    public void showPushPermissionDialog() {
        AlertDialogController dialog = new AlertDialogController();
        String title = getString(R.string.warn_push_permission);
        String editSelectText = "";
        dialog.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object object) {
                // 12 only logs a cancel event, and skips logging when there is no book controller.
                // 11 opens settings with request code 36866 and logs a set event.
                if (what == 12) {
                    if (getBookController(ActivityCartoon.this) == null) {
                        return;
                    }

                    ArrayMap<String, String> statsParams = new ArrayMap<>();
                    statsParams.put("page_type", "reading");
                    statsParams.put("page_name", getBookController(ActivityCartoon.this).getBookItem().mName);
                    statsParams.put("page_key", String.valueOf(getBookController(ActivityCartoon.this).getBookItem().mBookID));
                    statsParams.put("cli_res_type", "cancel");
                    statsParams.put("block_type", "window");
                    statsParams.put("block_name", "禁用提示弹窗");
                    statsParams.put("block_id", "");
                    statsParams.put("block_pos", "");
                    PluginRely.clickEvent(statsParams, true, null);

                } else if (what == 11) {
                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    ArrayMap<String, String> statsParams = new ArrayMap<>();
                    statsParams.put("page_type", "reading");
                    statsParams.put("page_name", getBookController(ActivityCartoon.this).getBookItem().mName);
                    statsParams.put("page_key", String.valueOf(getBookController(ActivityCartoon.this).getBookItem().mBookID));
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
        // The expose event is logged as soon as the dialog is shown.
        ArrayMap<String, String> statsParams = new ArrayMap<>();
        statsParams.put("page_type", "reading");
        statsParams.put("page_name", cartoonReader.getBookItem().mName);
        statsParams.put("page_key", String.valueOf(cartoonReader.getBookItem().mBookID));
        statsParams.put("cli_res_type", "expose");
        statsParams.put("block_type", "window");
        statsParams.put("block_name", "禁用提示弹窗");
        statsParams.put("block_id", "");
        statsParams.put("block_pos", "");
        PluginRely.showEvent(statsParams, true, null);
    }

}
