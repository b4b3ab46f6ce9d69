package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import analytics.EventLogger;

import barrage.BarrageController;

import bookinfo.BookInfoHolder;

import comic.BookController;
import comic.BookInfo;
import comic.CircleHelper;
import comic.ComicNavigator;
import comic.PageTagHolder;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

import config.ConfigCenter;

import java.util.Map;

import message.PushMessageHandler;

import base.BaseActivity;
import readerbase.ChapterLoader;
import readerbase.ListenInfo;

import app.reader.menu.ReadMoreMenuController;

import router.PluginRouter;

import web.WebOpener;

public class ActivityCartoon extends BaseActivity implements ListenInfo, CartoonSaleView.PayListener {
    public static long lastCartoonId = -1L;
    public CartoonInfoView infoView;
    public BookInfo info;
    public RelativeLayout bottomLayout;
    public CartoonPagerAdaper pagerAdapter;
    public Display display;
    public ReadDuration readDuration;
    public boolean hasPendingTopInfo;
    public boolean isPortraitBefore;
    public NightShadowFrameLayout nightShadowLayout;
    public BookInfoHolder.FeeInfo feeInfo;
    public boolean isNightMode;
    public BookInfoHolder.FloatMessage floatMessage;
    public boolean hasLoadFailed;
    public View overlayView;
    public boolean isFirstChapterShown;
    public boolean isAutoPlay;
    public boolean isLastChapterShown;
    public boolean hasBuyPending;
    public boolean isSwitchingChapter;
    public String pendingMessage;
    public boolean isRedPointShown;
    public Runnable autoRefreshTask;
    public Runnable pendingTask;
    public CircleHelper cartoonBook;
    public int chapterIndex;
    public BookController cartoonReader;
    public WindowCartoonRead readWindow;
    public SystemBarTintManager systemBarTint;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver networkReceiver;
    public String currentBookId;
    public boolean needsRefresh;
    public boolean isPaused;
    public View rootView;
    public boolean hasResumed;
    public CartoonViewPager viewPager;
    public CartoonListView listView;
    public ZyEditorView editorView;
    public BarrageController barrageController;
    public CartoonPageView currentPageView;
    public GuideUI guideView;
    public boolean autoOrientation = true;
    /**
     * Starts at -1; together with chapterIndex and orientation it decides between pager and list
     * mode.
     */
    public int chapterIndex3 = -1;
    public CartoonObservable observable = new CartoonObservable();
    public boolean isBookshelfAdded = false;
    public boolean isDialogShown = false;
    /**
     * Starts at -1; the value 2 turns on the menu's padding adjustment in showReadMenu.
     */
    public int currentPageIndex = -1;
    public boolean canLoad = true;

    /**
     * 彈出上下菜單欄
     */
    private void showReadMenu() {
        // This toggles the menu. If window 900000000 can be closed, it is dismissed and nothing
        // new is built; otherwise a fresh WindowCartoonRead is made on every open.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
        } else {
            if (!mControl.canOpenMenu()) {
                return;
            }

            SystemBarUtil.openNavigationBar(this);
            readWindow = new WindowCartoonRead(this, cartoonReader == null ? "" : cartoonReader.getBookId(),cartoonReader != null && cartoonReader.canSendGift());
            // Extra padding is requested only when currentPageIndex is 2; any other value,
            // including the initial -1, turns it off.
            readWindow.setNeedAdjustPadding(currentPageIndex == 2 ? true : false);

            // The circle entry is set only when a circle URL exists and the config is not
            // restricted, which matches the check used for the red point.
            if (cartoonBook != null && !TextUtils.isEmpty(cartoonBook.getCircleUrl()) && !ConfigCenter.getInstance().isRestricted()) {
                readWindow.setCircleUrl(cartoonBook.getCircleIcon(), cartoonBook.getCircleTitle(), cartoonBook.getCircleUrl(), cartoonBook.getCircleDesc());
            }
            readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
                @Override
                public void onViewShow(int bitmapId, View view) {
                    // Only the item with bitmap id 36 drives its red point. The point shows when
                    // the book has a positive recent circle count and the config is not
                    // restricted, and is hidden otherwise.
                    if (bitmapId == 36) {
                        // The book id is parsed as an int here, so it must be a numeric string
                        // whenever the menu shows.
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
            // When the reader hides system bars, they are turned on while the menu is open. The
            // header padding is the fixed menu head height, except in multi-window mode, where
            // applyBarPadding works it out instead.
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
                    // This undoes the opening step: bars go hidden again only under the same
                    // setting that enabled them.
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(getTintManager(ActivityCartoon.this), false);
                        ActivityCartoon.this.hideSystemStatusBar();
                    }

                    // The navigation bar stays open if window 900000001 is still showing.
                    if (!getStatusControl(ActivityCartoon.this).isShowing(900000001)) {
                        SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                    }

                    // Clearing the flag and the window reference here means the next showReadMenu
                    // builds a new window.
                    setPendingFlag(ActivityCartoon.this, false);
                    setCartoonWindow(ActivityCartoon.this, null);
                }
            });

            readWindow.setListenerMenuBar(new ListenerMenuBar() {
                @Override
                public void onMenuBar(int eventTag, int menuId, int x, int y) {
                    switch (menuId) {
                        case 3:
                            toggleBookmark(ActivityCartoon.this);
                            if(getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBookItem() != null){
                                SimpleArrayMap params = new ArrayMap<>();
                                params.put("type", "open");
                                EventLogger.logEventWithParams("reading",getBookController(ActivityCartoon.this).getBookItem().mName, "" + getBookController(ActivityCartoon.this).getBookItem().mBookID, "mark", "书签", "window", "查看更多弹窗",  null, params);
                            }
                            break;
                        case 16:
                            // The "close" event is logged only while a bookmark exists; case 3
                            // logs "open" after toggling.
                            if(getBookController(ActivityCartoon.this).hasBookmark() && getBookController(ActivityCartoon.this).getBookItem() != null){
                                SimpleArrayMap params = new ArrayMap<>();
                                params.put("type", "close");
                                EventLogger.logEventWithParams("reading",getBookController(ActivityCartoon.this).getBookItem().mName, "" + getBookController(ActivityCartoon.this).getBookItem().mBookID, "mark", "书签", "window", "查看更多弹窗", null, params);
                            }
                            break;
                        case 36:
                            // 更多
                            BEvent.event("func_more");
                            float density = getResources().getDisplayMetrics().density;

                            // The popup width is 150dp, or 170dp on screens with density 1.5 or
                            // less. For example, density 1.5 gives 170dp = 255px, and density 3
                            // gives 150dp = 450px.
                            int withDp = 150;
                            if (density <= 1.5) {
                                withDp = 170;
                            }

                            int width = Util.dipToPixel(APP.getAppContext(), withDp);
                            // The cached file for this book's cache key is deleted before the
                            // share bitmap is taken.
                            FILE.delete(ComicNavigator.getCachePath(getBookController(ActivityCartoon.this).getCacheKey()));
                            Bitmap shareBitmap = getShareBitmap(ActivityCartoon.this);
                            // The book id is parsed as an int, so it must be numeric.
                            ReadMoreMenuController readMoreMenuController = new ReadMoreMenuController(Integer.parseInt(getBookController(ActivityCartoon.this).getBookId()));
                            readMoreMenuController.show(ActivityCartoon.this, getShareTitle(ActivityCartoon.this), this, !getBookController(ActivityCartoon.this).isOffline(), getBookController(ActivityCartoon.this).isUnlocked(), false, false, y, width, shareBitmap, getBookController(ActivityCartoon.this).getShareInfo(), false, true);
                            break;
                        case 38:
                            getMenuBarControl(ActivityCartoon.this).dissmiss(eventTag);
                            openMenuBarPanel(ActivityCartoon.this);
                            break;
                        case 18:
                            setBookshelfAdded(ActivityCartoon.this, true);
                            APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                            if (!TextUtils.isEmpty(getBookId(ActivityCartoon.this))) {
                                // The database is updated only when a book id exists; the toast
                                // and the click event fire either way.
                                int bookId = Integer.parseInt(getBookId(ActivityCartoon.this));
                                DBAdapter.getInstance().updateRealAddShelf(bookId, true, true);
                                if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBookItem() != null){
                                    // After the database update, the in-memory item's
                                    // isRealAddShelf is set to 0.
                                    getBookController(ActivityCartoon.this).getBookItem().isRealAddShelf = 0;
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
                        case 33:
                            getExitControl(ActivityCartoon.this).dissmiss(eventTag);
                            // The activity finishes 200 ms after the exit menu is dismissed, not
                            // in the same step.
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
                            if (getCartoonBook(ActivityCartoon.this) != null && !TextUtils.isEmpty(getCartoonBook(ActivityCartoon.this).getCircleUrl())) {
                                WebOpener.open(ActivityCartoon.this, getCartoonBook(ActivityCartoon.this).getCircleUrl(), false);
                            }
                            break;
                        case 21:
                            // A user who is not logged in is sent to login and the action is
                            // dropped. It is not retried after login.
                            if (!PluginRely.isLoginSuccess()) {
                                PluginRely.login(ActivityCartoon.this);
                                return;
                            }
                            // When push messages are disabled, only unlocked books may run the
                            // action; others get onActionUnavailable.
                            if (!PushMessageHandler.isEnabled() && !getBookController(ActivityCartoon.this).isUnlocked()) {
                                ActivityCartoon.this.onActionUnavailable();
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
                            // The book id is appended directly to URL_BOOK_REWARD, so that base
                            // must end where the id value belongs.
                            String url = URL.URL_BOOK_REWARD + getBookController(ActivityCartoon.this).getBookId() + "&pk=client_reReward&type=cartoon";
                            WebOpener.open(ActivityCartoon.this, url, false);
                            break;
                        case 44:
                            // The plugin opens only through checkLoginOrExecute, so it needs a
                            // logged-in user.
                            Util.checkLoginOrExecute(ActivityCartoon.this, new Runnable() {
                                @Override
                                public void run() {
                                    String pluginUrl = "plugin://pluginwebdiff_social/DriftBottleListFragment";
                                    PluginRouter.startPlugin(ActivityCartoon.this, pluginUrl, null, -1, true);
                                }
                            });

                            break;
                        case 43:
                            // The detail page opens only with a non-empty book id.
                            if (getBookController(ActivityCartoon.this) != null && !TextUtils.isEmpty(getBookController(ActivityCartoon.this).getBookId())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bookid", String.valueOf(getBookController(ActivityCartoon.this).getBookId()));
                                String pluginUrl = "plugin://pluginwebdiff_bookdetail/BookDetailFragment";
                                PluginRouter.startPlugin(ActivityCartoon.this, pluginUrl, bundle, -1, true);
                            }
                            break;
                        case 8:
                            // 书圈
                            if (getBookController(ActivityCartoon.this) != null) {
                                // The per-book key is "circle_recent_count" followed by the book
                                // id; it is reset to 0 when the circle is opened.
                                SPHelper.getInstance().setInt("circle_recent_count" + getBookController(ActivityCartoon.this).getBookId(), 0);
                                if( getBookController(ActivityCartoon.this).getBookItem() != null){
                                    EventLogger.logEvent("reading",getBookController(ActivityCartoon.this).getBookItem().mName, "" + getBookController(ActivityCartoon.this).getBookItem().mBookID, "circle", "书圈", "window", "查看更多弹窗", null);
                                }
                            }

                            // The URL is built before the 250 ms delay, so the book and chapter
                            // ids are those at the moment of the click.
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
                    // A null item is ignored.
                    if (item == null)
                        return;

                    switch (item.mId) {
                        case 1:
                            //点击目录
                            if (getControl(ActivityCartoon.this) != null && getCartoonWindow(ActivityCartoon.this) != null) {
                                getControl2(ActivityCartoon.this).dissmiss(getCartoonWindow(ActivityCartoon.this).getId());
                            }
                            BEvent.event("catalog");
                            // The chapter list starts 200 ms after the menu is dismissed. At that
                            // point the book item must be non-null, because its name is read
                            // without a check.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                                    intent.putExtra("cartoonId", getBookController(ActivityCartoon.this).getBookId());
                                    intent.putExtra("bookName", getBookController(ActivityCartoon.this).getBookItem().mName);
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
                            if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBookItem() != null) {
                                SimpleArrayMap param = new ArrayMap<>();
                                // The type is read before finishPendingWork runs: "open" when no
                                // request is pending, "close" when one is.
                                param.put("type", !isRequestPending(ActivityCartoon.this) ? "open" : "close");
                                reportClickEvent(ActivityCartoon.this, "reading", getBookController(ActivityCartoon.this).getBookItem().mName, getBookController(ActivityCartoon.this).getBookId(), "danmaku_set", param);

                            }
                            finishPendingWork(ActivityCartoon.this);
                            break;
                    }
                }

                @Override
                public void onLongClickItem(MenuItem item, View view) {
                }
            });
            addMenuWindow(readWindow);
            readWindow.setAudioShowClickListener(new PlayTrendsView.IEventListener() {
                @Override
                public void onFirstVisible() {
                    // The exposure event is sent only the first time; setAudioShown marks it so
                    // later visibility callbacks skip it.
                    if (!isInitialized(ActivityCartoon.this)) {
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
            // The window is shown only through this posted runnable, 100 ms later in immersive
            // mode and right away otherwise. It checks the menu state again when it runs, so if
            // the menu became closable in the meantime, it is dismissed instead.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getMenuControl(ActivityCartoon.this).canCloseMenu()) {
                        getWindowControl(ActivityCartoon.this).dissmiss(900000000);
                    } else {
                        if (!getControlView(ActivityCartoon.this).canOpenMenu()) {
                            return;
                        }
                        getControlForBook(ActivityCartoon.this).show(900000000, getCartoonWindow(ActivityCartoon.this));
                    }
                }
            }, readWindow.isImmersive ? 100 : 0);
            // The gift guide is tried 200 ms after the menu opens. It is skipped when the book id
            // is 0, when "guide_send_gift" is already set, when the book cannot send gifts, or
            // when a menu window exists but its gift entry is not shown. GuideUI is created on
            // first use.
            nightShadowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getBookItem() != null && getBookController(ActivityCartoon.this).getBookItem().mBookID != 0) {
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
     * The toast appears on every call, but the list is repositioned only once. After that,
     * isFirstChapterShown stops any further repositioning.
     */
    private void showPreviousChapter() {
        APP.showToast(R.string.tip_already_first_chapter);
        if (isFirstChapterShown)
            return;
        ChapterLoader adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.reset();
            // The mode decides which view holds the pages: the pager, whose data is reloaded
            // before moving, or the list.
            boolean needReload = CartoonHelper.isViewPagerMode(chapterIndex3, chapterIndex, isScreenPortrait());
             int index = 0;
            if (needReload) {
                // Move back one page, clamped at 0. For example, page 3 goes to 2, and page 0
                // would give -1 and stays at 0.
                int previous = viewPager.getCurrentPage() - 1;
                index = previous < 0 ? 0 : previous;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentPage(index);
            } else {
                int previous = listView.getFirstVisiblePosition() - 1;
                index = previous < 0 ? 0 : previous;
                listView.setSelection(index);
            }
        }
        // This is set even when there is no adapter, so later calls only show the toast.
        isFirstChapterShown = true;
    }

    /**
     * Puts a decoded bitmap on the visible page whose tag matches both chapter and page index. If
     * no child matches, nothing changes.
     */
    private void updatePageBitmap(Bitmap bitmap, int chapterIdx, int pageIdx) {
        ViewGroup group = getPageContainer();
        if(group == null) return;

        CartoonPageView pageView;
        // Children are scanned from last to first, and the first match wins. Every child is cast
        // to CartoonPageView, so the container must hold only those.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            pageView = (CartoonPageView) group.getChildAt(i);
            PageTagHolder.PageTag tag = (PageTagHolder.PageTag) pageView.getTag(R.id.tag_key);
            if (tag != null && tag.pageIndex == pageIdx && tag.chapter.chapterIndex == chapterIdx) {
                pageView.setPageBitmap(bitmap);
                // Danmu is made visible only when a page actually received the bitmap.
                setDanmuVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
