package com.torbedor.iReader.cartoon.ui;

import app.promo.AdController;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import analytics.ReadStatistics;
import comic.CartoonChapter;
import comic.CartoonReader;
import bh.ChapterRequest;
import bh.CircleHelper;
import comic.ComicNavigator;
import bh.PositionCache;
import bh.ReadPosition;

import router.PluginRouter;
import bookinfo.BookInfoHolder;
import tracker.ActionTracker;
import dh.OverlayHelper;
import gh.CartoonMessage;
import gh.PageImageMessage;
import gh.RequestManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowPdfReadMore;

import hh.BaseCartoonActivity;
import hh.CartoonAdapter;
import hh.CartoonEventListener;
import cartoonbase.CartoonListAdapter;

import java.util.ArrayList;
import java.util.List;

import lh.GiftStats;
import app.cloud.CloudSyncManager;
import util.StringUtil;
import app.readtime.ReaderSession;
import app.reader.ReadStateCache;
import th.ReadProgress;
import th.SyncListener;
import app.reader.chapend.ReadTrackHelper;
import autobuy.AutoBuySettings;

public class ActivityCartoon extends BaseCartoonActivity implements CartoonEventListener, CartoonSaleView.OnSaleListener {

    public static final int LOAD_STATE_END = 1;
    public static final int LOAD_STATE_NORMAL = 1;
    /**
     * 90 * 1000 ms is 90 seconds.
     */
    public static final long CHECK_DELAY_MILLIS = 90 * 1000L;
    public static long lastCartoonId = -1L;

    public DanmuInfoView danmuInfoView;
    public CartoonPagerAdaper pagerAdapter;
    public CartoonListAdapter listAdapter;
    public ReadDuration readDuration;
    public boolean singleChapterMode;
    public NightShadowFrameLayout nightShadowLayout;
    public BookInfoHolder.FloatMessage floatMessage;
    public boolean readerPaused;
    public AdController adController;
    public boolean isBookmarkShown;
    public boolean isFirstChapterShown;
    public boolean hasPendingTopInfo;
    public boolean hasBuyPending;
    public boolean hasShownGuide;
    public boolean isFloatShowing;
    public String bookId;
    public boolean isReading;
    public Runnable pendingTask;
    public Runnable floatMessageTask;
    public AdController.Listener adListener;
    public boolean needRefresh;
    public BookInfoHolder.Promo bookPromo;
    public long enterTime;
    public CircleHelper circleHelper;
    public ReaderSession readerSession;
    public int chapterIndex;
    public int chapterIndex2;
    public CartoonReader cartoonReader;
    public WindowCartoonRead readWindow;
    public SparseArray<CartoonChapter> chapterCache;
    public BroadcastReceiver backShelfReceiver;
    public CartoonViewPager viewPager;
    public WindowBase bottomWindow;
    public CartoonListView listView;
    public ZyEditorView editorView;
    public CartoonPageView pageView;
    public OverlayHelper overlayHelper;
    public GuideUI guideView;
    public boolean autoOrientation = true;
    public int chapterIndex3 = -1;
    public CartoonObservable observable = new CartoonObservable();
    public int pendingIndex = -1;
    public boolean cloudProgressShown = false;

    public static AdController getAdController(ActivityCartoon ac) {
        return ac.adController;
    }

    public static WindowControl getControlView(ActivityCartoon ac) {
        return ac.mControl;
    }

    /**
     * Marks the end as reached. hasBuyPending makes the end page append at most once, and it is
     * set even when there is no adapter.
     */
    private void onCartoonReadOver(boolean z) {
        isBookmarkShown = true;
        if (z) {
            APP.showToast(R.string.cartoon_read_over);
        }
        if (hasBuyPending) {
            return;
        }

        CartoonAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.appendEndPage();
            if (CartoonHelper.isPagerMode(chapterIndex3, chapterIndex, isScreenPortrait())) {
                int currentIndex = viewPager.getCurrentPosition();
                // Keeps the pager position inside the adapter. For example, position 12 with 12
                // items becomes 11.
                currentIndex = currentIndex >= adapter.getSize() ? (adapter.getSize() - 1) : currentIndex;

                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentPosition(currentIndex);
            } else {
                int currentIndex = listView.getFirstVisiblePosition();
                currentIndex = currentIndex >= adapter.getSize() ? (adapter.getSize() - 1) : currentIndex;

                listAdapter.notifyDataSetChanged();
            }
        }
        hasBuyPending = true;
    }

    private void scrollToNextPage() {
        if (CartoonHelper.isPagerMode(chapterIndex3, chapterIndex, isScreenPortrait())) {
            if (viewPager != null)
                viewPager.scrollToNext();
        } else {
            // List mode scrolls by half the list height, passing 200 as the duration argument.
            if (listView != null)
                listView.scrollByDistance(listView.getHeight() / 2, 200);
        }
    }

    public static String getBookId(ActivityCartoon ac) {
        return ac.bookId;
    }

    public static WindowControl getWindowControl(ActivityCartoon ac) {
        return ac.mControl;
    }

    private Bundle buildFloatMessageBundle(BookInfoHolder.FloatMessage floatMessage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCartoon", true);

        bundle.putBoolean("performAnim", hasPendingTopInfo);
        bundle.putString("text", floatMessage.text);
        bundle.putString("url", floatMessage.url);
        bundle.putString("type", floatMessage.type);
        bundle.putString("action", floatMessage.action);
        // The id is sent as a string. The colours come from the current render config so the
        // message matches the reader theme.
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
     * Handles a loaded chapter. A null message or a chapter without pages only hides the requested
     * chapter's pages.
     */
    private void onChapterLoaded(CartoonMessage cartoonMessage) {
        CartoonChapter page = cartoonMessage == null ? null : cartoonMessage.chapter;
        List<CartoonChapter.Page> pageList;
        if (page != null && (pageList = page.pages) != null && pageList.size() > 0) {
            CartoonAdapter adapter = getCurrentAdapter();
            int loadState = 0;

            // The first chapter into an empty or absent adapter settles the screen mode and
            // restore position before any pages are added. List-mode chapters force screen mode 0.
            if (adapter == null || adapter.getSize() == 0) {
                chapterIndex2 = page.position;
                int screenMode;
                if (page.isListMode()) {
                    screenMode = 0;
                } else {
                    screenMode = page.screenMode;
                }
                chapterIndex = screenMode;
                boolean isCurrentPortrait = CartoonHelper.isPortrait(screenMode);
                setOrientationLock(isCurrentPortrait);

                // A cached position is looked up per book and per orientation. When found, it
                // restores the position, the current position and the screen mode.
                ReadPosition position = PositionCache.getInstance().find(page.bookId, isCurrentPortrait);
                if (position != null) {
                    int lastPosition = chapterIndex2;
                    int chapterPosition = page.position;
                    if (lastPosition != chapterPosition) {
                        chapterIndex2 = chapterPosition;
                        chapterIndex3 = chapterPosition;
                    } else {
                        chapterIndex2 = position.position;
                        chapterIndex3 = position.currentPosition;
                        chapterIndex = position.screenMode;
                    }
                } else {
                    chapterIndex3 = chapterIndex2;
                }

                setScreenMode(CartoonHelper.getScreenMode(chapterIndex, chapterIndex3, isScreenPortrait()));
                // A restored current position of -1 falls back to the chapter position. This
                // happens only after the screen mode has been chosen with -1.
                if (chapterIndex3 == -1) {
                    chapterIndex3 = chapterIndex2;
                }
                reportScreenRotation();
                // Fetch the adapter again, because the screen mode and indexes just set decide
                // between pager and list.
                adapter = getCurrentAdapter();
            }
            if (cartoonMessage.chapter.isListMode()) {
                listView.jumpToPosition(0);
            }
            if (pageView.getVisibility() != View.GONE) {
                pageView.setVisibility(View.GONE);
            }

            final List<CartoonChapter.Page> aList = page.pages;
            // Keyed by chapter id so that a later page image can hand its chapter to the reader.
            chapterCache.put(page.chapterId, page);

            // With no adapter the pages cannot be shown, so the requested chapter's pages are
            // hidden instead.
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
                    // Chapters join only at an edge. The chapter just before the first shown one
                    // is prepended, and the one just after the last shown is appended. Any other
                    // chapter leaves the adapter alone and passes zeros on. Example: with chapters
                    // 5 to 7 shown, 4 is prepended, 8 is appended and 10 is ignored.
                    if (adapter.getFirstChapterId() == page.chapterId + 1) {
                        adapter.prependPages(aList);
                        // Outside single-chapter navigation, the ranges anchor on the reader's
                        // current chapter and page, so the view stays where the user is reading.
                        // During navigation they anchor on the loaded chapter itself, with state
                        // 1.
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
                    // An empty adapter is refilled from scratch. Chapter 1 gets a leading start
                    // page and leaves loadState at 0. Any other chapter sets it to 1 first, and
                    // that value becomes count below.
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
                    // The page at the reader's current chapter and page seeds the page flags and
                    // state.
                    CartoonChapter.Page aa = adapter.get(adapter.indexOf(firstPos, lastPos));
                    updatePageFlags(aa);
                    updatePageState(aa);
                    count = loadState;
                    loadState = 2;
                }
                // loadState is 0 for a non-adjacent chapter, 1 when anchored on the loaded
                // chapter, 2 for a prepend or a fresh fill, and 3 for an append.
                updatePageRanges(loadState, firstPos, lastPos, count);
            }
        } else if (cartoonMessage != null) {
            ChapterRequest.Result result = cartoonMessage.result;
            if (result != null) {
                hidePagesAt(result.chapterId);
            }
        }

        // Runs on every path, including null, empty and failed messages.
        refreshPageFlags();
    }

    public static WindowCartoonRead getCartoonWindow(ActivityCartoon ac) {
        return ac.readWindow;
    }

    public static WindowControl getControlForBook(ActivityCartoon ac) {
        return ac.mControl;
    }

    private void syncAutoOrder() {
        if (cartoonReader != null) {
            BookItem mBook = cartoonReader.getBook();

            // The cached auto-order value overrides the book's own value only when the cache has
            // an entry for that book.
            if (mBook != null && ReadStateCache.getInstance().contains(mBook.mBookID)) {
                boolean autoOrder = ReadStateCache.getInstance().isAutoOrder(mBook.mBookID);
                mBook.mAutoOrder = autoOrder ? 1 : 0;
            }
        }
    }

    private void onPageBitmapReady(PageImageMessage event) {
        // Only images for the book currently open are applied.
        if (event == null || !event.bookId.equals(cartoonReader.getBookId())) {
            return;
        }
        updatePageBitmap(event.bitmap, event.chapterId, event.pageIndex);
        CartoonChapter page = chapterCache.get(event.chapterId);
        cartoonReader.onPageLoaded(page, event.bookId, event.chapterId, event.pageIndex);
        readDuration.appendChapter(String.valueOf(event.chapterId));

        final Bitmap image = event.bitmap;
        // The overlay is shown only for a live, unrecycled bitmap.
        if (image != null && !image.isRecycled()) {
            overlayHelper.show(this, nightShadowLayout, 2);
        }

        // The open duration is reported once per open, because openTime is zeroed after the first
        // page image arrives.
        if (cartoonReader != null && cartoonReader.getBook() != null && ActionTracker.openTime > 0L) {
            ReadStatistics.reportOpenDuration(cartoonReader.getBook().mBookID + "", cartoonReader.getBook().mType + "",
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
        // endTime is compared in seconds. The check needs a pending request and portrait, and
        // bookPromo must be set whenever those two hold.
        boolean readTrackSupport = isRequestPending() && APP.isScreenPortrait && (System.currentTimeMillis() / 1000L < bookPromo.endTime);
        if (readTrackSupport) {
            // An ad already pending is shown without checking the show limit.
            if (ReadTrackHelper.hasPendingAd()) {
                ReadTrackHelper.show(bookPromo.id, ReadTrackHelper.AdType.TYPE_CARTOON);
                ReadTrackHelper.isShowing = true;
                return true;
            } else if (ReadTrackHelper.canShow(bookPromo.id, bookPromo.showLimit, ReadTrackHelper.AdType.TYPE_CARTOON)) {
                ReadTrackHelper.show(bookPromo.id, ReadTrackHelper.AdType.TYPE_CARTOON);
                ReadTrackHelper.isShowing = true;
                return true;
            }
        }
        return false;
    }

    /** 打开赠送礼物*/
    private void openSendGift() {
        // Taps within 1500 ms of the previous one are ignored.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (cartoonReader != null && cartoonReader.getBook() != null) {
            bundle.putString("id", cartoonReader.getBook().mBookID + "");
            bundle.putInt("chapterId", cartoonReader.chapterId);
            bundle.putInt("fromType", 1);
            bundle.putString("name", cartoonReader.getBook().mName);
            GiftStats.reportOpen(cartoonReader.getBook().mBookID + "", cartoonReader.getBook().mName);
        }
        boolean isPlugin = true;
        // 8457 is the request code. Without a book the bundle reaches the fragment empty.
        PluginRouter.startFragment(isPlugin, this, PluginRouter.getPluginUrl("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }

    public static BookInfoHolder.FloatMessage getFloatMessage(ActivityCartoon ac) {
        return ac.floatMessage;
    }

    public static GuideUI setGuideUI(ActivityCartoon ac, GuideUI guideView) {
        ac.guideView = guideView;
        return guideView;
    }

    /**
     * Debounced: the same runnable is reused and any queued run is removed before reposting. Rapid
     * calls therefore give one check, 1000 ms after the last call.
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

    private void performShowFloatMessageView(BookInfoHolder.FloatMessage message, BookBrowserProxy proxy) {
        // buildFloatMessageBundle runs while hasPendingTopInfo is still true, so performAnim is
        // always true on this path. Clearing the flag afterwards shows each pending message once.
        if (hasPendingTopInfo) {
            LOG.E("ActivityCartoon", "performShowFloatMessageView");
            Bundle bundle = buildFloatMessageBundle(message);
            proxy.showMessageView(bundle);
            proxy.transact(bundle, floatMessageCallback);
            hasPendingTopInfo = false;
        }
    }

    public static boolean isReaderPaused(ActivityCartoon ac) {
        return ac.readerPaused;
    }

    public static void refreshPdfReadMore(ActivityCartoon ac, WindowPdfReadMore pdfReadMore) {
        ac.applyReadMoreSettings(pdfReadMore);
    }

    /**
     * Clears the chapter cache and rebinds each existing adapter to the current reader and its
     * view.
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
            viewPager.setPagerAdapter(pagerAdapter);
        }
        CartoonListAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.clear();
            listAdapter.setReader(cartoonReader);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * newBookId must be non-empty, and cartoonReader must already exist because it is dereferenced
     * below.
     */
    private void openBook(String newBookId, int chapterId, int pageIndex) {
        if (TextUtils.isEmpty(newBookId)) {
            return;
        }
        isBookmarkShown = false;
        isFirstChapterShown = false;
        hasBuyPending = false;
        updatePageState(null);
        LOG.e("!bookId.equals(mCartoonReader.getBookId()) = " + !newBookId.equals(cartoonReader.getBookId()));
        // A different book closes the old reader and opens a new one. The same book only reloads.
        if (!newBookId.equals(cartoonReader.getBookId())) {
            cartoonReader.close();
            (cartoonReader = new CartoonReader(newBookId, chapterId, pageIndex)).open();
            cartoonReader.loader.start();
        } else {
            cartoonReader.reload();
        }
        // Must follow the reader swap so that both adapters bind to the new reader and the old
        // chapter cache is dropped.
        resetAdapters();
        // Chapters below 1 are clamped, so 0 or -3 both start at chapter 1.
        int startChapter = chapterId < 1 ? 1 : chapterId;
        cartoonReader.setPosition(startChapter, pageIndex);
        pageView.setVisibility(View.VISIBLE);
        pageView.setChapterId(cartoonReader.getChapterId());
        pageView.setOnPageListener(pageListener);
        loadChapter(cartoonReader.getChapterId(), 11);
    }

    public static BookInfoHolder.FloatMessage setFloatMessage(ActivityCartoon ac, BookInfoHolder.FloatMessage floatMessage) {
        ac.floatMessage = floatMessage;

        return ac.floatMessage;
    }

    public static void callUpdateViewState(ActivityCartoon ac, boolean state) {
        ac.updateViewState(state);
    }

    private void removeOverlayView() {
        // Posted to the handler, so removal runs after the current work. The container and its
        // parent are checked again at that point.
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

    private void updateBookShelf(String bookId) {
        if (isRealAddShelfAllowed()) {
            // parseInt throws on a non-numeric id. Only positive ids touch the shelf record.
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
                                          String cli_res_type, Object extra) {
        ac.sendClickEvent(pageType, pageName, pageKey, cli_res_type, extra);
    }

    public static int setChapterIndex3(ActivityCartoon ac, int chapterIndex3) {
        ac.chapterIndex3 = chapterIndex3;
        return chapterIndex3;
    }

    private void clearFloatMessage() {
        if (floatMessage != null) {
            floatMessage = null;
        }
    }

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
        ac.reportScreenRotation();
    }

    private void sendClickEvent(String pageType, String pageName, String pageKey, String cli_res_type, Object extra) {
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

    private void registerBackShelfReceiver() {
        backShelfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The book is removed from the shelf only when it has a nonzero id and the extra
                // asks for removal. The reader exits either way.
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
        // Registered through the plugin's local broadcast, not a system-wide one.
        PluginRely.registerReceiverLocalBroadCast(backShelfReceiver, filter);
    }

    public static CartoonListView getListView(ActivityCartoon ac) {
        return ac.listView;
    }

    public static int getPendingIndex(ActivityCartoon ac) {
        return ac.pendingIndex;
    }

    private void syncCloudProgress() {
        CartoonReader reader = cartoonReader;
        long numericBookId;
        if (reader == null) {
            numericBookId = -1L;
        } else {
            numericBookId = reader.getNumericBookId();
        }
        // -1 means the reader has no numeric book id, so there is nothing to fetch.
        if (numericBookId == -1L) {
            return;
        }
        CloudSyncManager.getInstance().fetchProgress(null, numericBookId, new SyncListener() {
            @Override
            public void onSuccess(ArrayList list) {
                if ((list == null ? 0 : list.size()) > 0) {
                    ReadProgress progress = (ReadProgress) list.get(0);
                    // Only the first entry is used. It is offered only if it is newer than local
                    // progress and no cloud prompt has been shown yet. Failures are ignored.
                    if (progress != null && !StringUtil.isEmpty(progress.progressInfo)
                            && ActivityCartoon.getCartoonReader(ActivityCartoon.this) != null
                            && ActivityCartoon.getCartoonReader(ActivityCartoon.this).isNewerProgress(progress.progressInfo)
                            && !ActivityCartoon.isCloudProgressShown(ActivityCartoon.this)) {
                        ActivityCartoon.callShowCloudProgress(ActivityCartoon.this, progress);
                    }
                }
            }

            @Override
            public void onFail(int code) {}
        });
    }

    private void restoreLandscapeOrientation() {
        if (!isScreenPortrait()) {
            int orientation;
            if (CartoonHelper.isSensorEnable()) {
                // Android orientation constants: 6 is sensor landscape and 0 is fixed landscape.
                // The request is skipped when it is already in effect.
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
        ac.updateBottomControl(state);
    }

    public static void callHideAllWindows(ActivityCartoon ac) {
        ac.hideAllWindows();
    }

    /** 退出阅读并返回结果 */
    private void finishReading() {
        ReadTrackHelper.isShowing = false;
        AutoBuySettings.getInstance().clear();
        CartoonHelper.setReading(false);
        CartoonHelper.setAutoScroll(false);
        ReadStateCache.getInstance().clear();
        if (!TextUtils.isEmpty(bookId)) {
            // Throws if bookId is non-empty but not numeric.
            int id = Integer.parseInt(bookId);
            DBAdapter.getInstance().updateRealAddShelf(id, true, false);
            if (cartoonReader != null && cartoonReader.getBook() != null) {
                cartoonReader.getBook().isRealAddShelf = 0;
            }
        }
        isReading = false;
        if (cartoonReader != null) {
            CloudSyncManager syncManager = CloudSyncManager.getInstance();
            CartoonReader reader = cartoonReader;
            // Progress is uploaded, the position recorded and the read record saved, all before
            // the reader is closed.
            syncManager.uploadProgress(reader == null ? -1L : reader.getNumericBookId(),
                    DeviceInfor.mBrand + DeviceInfor.mModelNumber, cartoonReader.getBook());
            recordReadPosition();
            cartoonReader.saveReadRecord();
            cartoonReader.close();
        }
        ReaderSession session = readerSession;
        if (session != null) {
            session.release(true, false);
        }
        Intent intent = new Intent();
        // Similarity extras go out only when the end page was appended, the book has a name and
        // the reader reports it has ended.
        if (hasBuyPending) {
            if (cartoonReader != null && cartoonReader.getBook() != null
                    && !TextUtils.isEmpty(cartoonReader.getBook().mName) && cartoonReader.hasEnded()) {
                intent.putExtra("isShowSimilarityFloat", true);
                intent.putExtra("bookId", cartoonReader.getBook().mBookID);
                intent.putExtra("bookName", cartoonReader.getBook().mName);
            }
        }
        intent.putExtra("isOverStatus", isOverStatus());
        // Result code 4 carries the extras built above.
        setResult(4, intent);
        // Observers and queued requests are dropped before finishing, so none outlive this screen.
        observable.deleteObservers();
        RequestManager.getInstance().pendingRequests.clear();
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
     * Pager or list is chosen from chapterIndex3, chapterIndex and the current orientation, so
     * callers must fetch again after any of these change.
     */
    private CartoonAdapter getCurrentAdapter() {
        if (CartoonHelper.isPagerMode(chapterIndex3, chapterIndex, isScreenPortrait())) {
            return pagerAdapter;
        }
        return listAdapter;
    }
}
