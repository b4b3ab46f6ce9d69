package com.torbedor.iReader.cartoon.ui;

import app.promo.VipPopupFetcher;
import android.content.BroadcastReceiver;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import comic.BookDetail;
import comic.CartoonCache;
import comic.CartoonReader;
import comic.ChapterInfo;
import comic.CircleHelper;
import comic.ComicNavigator;
import comic.ReadPosition;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import reader.BaseReaderActivity;
import cartoonbase.CartoonListAdapter;
import reader.ChapterList;
import reader.ListenInfo;

import java.util.Observable;

import org.json.JSONObject;
import util.StringUtil;

import analytics.EventLogger;

import stats.ReadEventTracker;

import barrage.BarrageController;

public class ActivityCartoon extends BaseReaderActivity implements ListenInfo, CartoonSaleView.SaleListener {

    public static final int CARTOON_STATE_READY = 2;
    public static final int LOAD_STATE_END = 1;
    public static final int ORDER_REVERSE = 2;
    public static final int ORDER_AUTO = 3;
    /**
     * 90000 ms is 90 seconds.
     */
    public static final long CHECK_DELAY_MILLIS = 90000L;
    /**
     * -1 means no cartoon yet. This field and autoEnabled are static, so they are shared by every
     * instance.
     */
    public static long lastCartoonId = -1L;
    public static boolean autoEnabled = true;
    public CartoonInfoView infoView;
    public BookDetail bookInfo;
    public DanmuInfoView danmuView;
    public CartoonPagerAdaper pagerAdapter;
    public CartoonListAdapter listAdapter;
    public boolean isFirstChapterShown;
    public VipPopupFetcher vipPopupFetcher;
    public boolean isBookmarkShown;
    public boolean hasPendingTopInfo;
    public boolean isRedPointShown;
    public String bookId;
    public boolean isAutoPlay;
    public CircleHelper cartoonBook;
    public int currentPagePosition;
    public int readModeFlags;
    public int defaultReadMode;
    public CartoonReader cartoonReader;
    public ChapterInfo.Item currentChapter;
    public WindowCartoonRead readWindow;
    public SparseArray<ChapterInfo> chapterCache;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver networkReceiver;
    public String chapterStatusText;
    public boolean isInitialized;
    public boolean isSwitchingChapter;
    public View rootView;
    public boolean danmuOpened;
    public CartoonViewPager viewPager;
    public WindowBase bottomWindow;
    public CartoonListView listView;
    public ZyEditorView editorView;
    public CartoonPageView pageView;
    public BarrageController barrageController;
    public CartoonPageView currentPageView;
    public GuideUI guideView;
    public boolean isFirstEnter = true;
    public int currentReadMode = -1;
    public CartoonObservable observable = new CartoonObservable();
    public boolean isDialogShown = false;
    public boolean isPageLoading = false;

    public class CartoonObservable extends Observable {

        @Override
        public void notifyObservers(Object arg) {
            // java.util.Observable only notifies when its changed flag is set, and each notify
            // clears it again. Setting it here means every notifyObservers call reaches the
            // observers, without a separate setChanged call before it.
            setChanged();
            super.notifyObservers(arg);
        }
    }

    private void setupReadWindow(final WindowCartoonRead window) {
        // This key is read once, when the window is set up. Reset therefore returns to the
        // position saved when the menu opened, not to where the user has seeked since.
        final String progressKey = cartoonReader.getProgressKey();
        ChapterInfo info = chapterCache.get(cartoonReader.getChapterId());
        if (null == info) {
            // With no cached info for the current chapter, the progress shows page 1 of 1.
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            int count = info.getPageCount();
            window.initWindowReadProgress(count, 1, cartoonReader.getPageIndex(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {

            @Override
            public void onSeek(View arg0, int value, int max) {
                // Seeking is ignored until at least one chapter is cached.
                if (chapterCache == null || chapterCache.size() < 1) {
                    return;
                }
                // The seek bar works in units of 100 per page, and integer division drops the
                // rest. For example, value 350 with max 1000 shows page 3 of 10, and 399 still
                // shows page 3.
                window.setPagePercent(value / 100, max / 100);
                adjustLayout(1, cartoonReader.getChapterId(), value / 100, 0);
                int[] position = ComicNavigator.parsePosition(progressKey);
                // Reset is enabled only when the chapter or page differs from the position in
                // progressKey.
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

                // Negative progress or a non-positive max is ignored.
                if (progress < 0 || max <= 0) {
                    return;
                }
                ChapterInfo chapter = chapterCache.get(cartoonReader.getChapterId());
                if (chapter == null) {
                    return;
                }
                window.setRemindVisible(View.VISIBLE);
                String name = chapter.chapterName;
                window.setChapName(name);
                window.setPagePercent(progress / 100, max / 100);
            }
        });
        readWindow.setAddBkVisible(shouldShowAddShelf());
        if (!shouldShowAddShelf() && !TextUtils.isEmpty(bookId)) {
            // A non-empty bookId must be numeric here, or parseInt throws NumberFormatException.
            int realBookID = Integer.parseInt(bookId);
            DBAdapter.getInstance().updateRealAddShelf(realBookID, true, false);
            if (cartoonReader != null && cartoonReader.getBook() != null) {
                cartoonReader.getBook().isRealAddShelf = 0;
            }
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every clickable view in the window must carry a String tag; a view with a null
                // tag throws here.
                final String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    if (chapterCache == null || chapterCache.size() < 1) {
                        return;
                    }
                    int[] position = ComicNavigator.parsePosition(progressKey);
                    if (cartoonReader.getChapterId() != position[0] || cartoonReader.getPageIndex() != position[1]) {
                        adjustLayout(1, position[0], position[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    // The current page is recorded before leaving the chapter. A cached neighbour
                    // opens at page 1; otherwise the chapter is loaded with reason 11.
                    ActivityCartoon.setSwitchFromMenu(ActivityCartoon.this, true);
                    ChapterList allItems = getCurrentAdapter();
                    if (allItems != null) {
                        ChapterInfo.Item curInfo = allItems.get(allItems.indexOf(cartoonReader.getChapterId(), cartoonReader.getPageIndex()));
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
                        ChapterInfo.Item curInfo = allItems.get(allItems.indexOf(cartoonReader.getChapterId(), cartoonReader.getPageIndex()));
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
                // The Reset state is recomputed after every click, including tags that match no
                // branch.
                int[] position = ComicNavigator.parsePosition(progressKey);
                boolean enabled = cartoonReader.getChapterId() != position[0] || cartoonReader.getPageIndex() != position[1];
                window.setResetButtonStatus(enabled);
            }
        });
    }

    /**
     * Modes 1 and 4 show the pages in the view pager, modes 2 and 8 in the list view.
     */
    private void switchDisplayMode(final int type) {
        // The views are looked up lazily and get their listeners only once, on first use.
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
                        // A second finger pauses barrage scrolling. Lifting a finger, or ending or
                        // cancelling the gesture, resumes it. Returning false lets the list still
                        // scroll.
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
        // The adapter is taken from the view that is visible before switching. The selected index
        // and the data are computed from the old mode, then copied into the new mode's adapter.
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
                // Each adapter is created once and reused on later mode switches.
                if (pagerAdapter == null) {
                    pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), cartoonReader, pageViewListener);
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
                // The pager's listener is removed while the list is shown, so only the visible
                // view reports position changes.
                viewPager.setOnPageChangeListener(null);
                listView.setVisibility(View.VISIBLE);
                barrageController.attachTo(listView);
                if (listAdapter == null) {
                    listAdapter = new CartoonListAdapter(getApplicationContext(), cartoonReader, pageViewListener);
                    listAdapter.setObservable(observable);
                    listView.setAdapter(listAdapter);
                }
                listView.setScrollListener(new CartoonListScrollListener());
                listAdapter.setData(adapter == null ? null : adapter.getData());
                listAdapter.notifyDataSetChanged();
                listView.setSelection(selected);
                // The barrage is attached again after the list has handled the posted selection.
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

    private boolean shouldShowAddShelf() {
        // The add-to-shelf button needs all of the following: not switching chapter, the feature
        // enabled, online reading, no auto play, and not opened from the bookshelf.
        return !isSwitchingChapter && CartoonHelper.isAddShelfEnabled() && CartoonHelper.isOnlineReading() && !isAutoPlay && !CartoonHelper.isFromBookshelf();
    }

    private void unregisterScreenReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered. In that case the
            // exception is logged and screenReceiver keeps its value, because the assignment below
            // is skipped.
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

    private boolean isBookOver() {
        return cartoonReader == null || cartoonReader.getBook() == null || cartoonReader.getBook().mBookOverStatus == 1;
    }

    private void removeDelayedCheck() {
        getHandler().removeMessages(451);
    }

    private boolean isRotationAllowed(boolean autoOrientation) {
        boolean portrait = isScreenPortrait();
        if (autoOrientation) {
            // Auto mode uses the list modes, 2 in portrait and 8 in landscape; otherwise the pager
            // modes, 1 in portrait and 4 in landscape. The mode must be supported by
            // readModeFlags.
            int newOrientation = portrait ? 2 : 8;
            return CartoonHelper.isModeSupported(readModeFlags, newOrientation);
        } else {
            int newOrientation = portrait ? 1 : 4;
            return CartoonHelper.isModeSupported(readModeFlags, newOrientation);
        }
    }

    private void setAutoOrder(int order) {
        // The book is saved only when the order actually changes.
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

    private void applyChapter(ChapterInfo.Item curInfo) {
        currentChapter = curInfo;
        barrageController.setCurrentPage(curInfo);
        updateDanmuCount(curInfo);
        if (curInfo != null && curInfo.chapter != null) {
            // The title combines the chapter name with the page out of the chapter's page count.
            // For example, "Ch 5", page 4 of 20 gives "Ch 5 (4/20)".
            String str = curInfo.chapter.chapterName + " (" + curInfo.pageIndex + "/" + curInfo.chapter.getPageCount() + ")";
            infoView.setChapterTitle(str);
        } else {
            // Without a chapter, the title falls back to the book title, then to an empty string.
            if (bookInfo != null && !TextUtils.isEmpty(bookInfo.title)) {
                String str = bookInfo.title;
                infoView.setChapterTitle(str);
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
            int position = adapter.indexOf(chapterId, page);
            if (CartoonHelper.isPagerMode(currentReadMode, readModeFlags, isScreenPortrait())) {
                // Setting a ViewPager to the item it already shows reports no page change. So the
                // pager first moves to the saved progress position, then back to the target, so
                // the page is rebound.
                if (position == viewPager.getCurrentItem()) {
                    String key = cartoonReader.getProgressKey();
                    int savedPosition = adapter.indexOf(cartoonReader.parseChapterId(key), cartoonReader.parsePageIndex(key));
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(savedPosition, false);
                }
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position, false);
                // The position is bounds checked against the data before the page is updated.
                if (pagerAdapter.getData() != null && position < pagerAdapter.getData().size() && position >= 0) {
                    pagerAdapter.updatePage((ChapterInfo.Item) pagerAdapter.getData().get(position), pagerAdapter.getCurrentPageView());
                }
            } else {
                listAdapter.notifyDataSetChanged();
                listView.setSelection(position);
                // The barrage reads the list's child count 700 ms later, after the list has laid
                // out around the new selection.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barrageController.setFirstVisible(0);
                        barrageController.setVisibleCount(listView.getChildCount());
                    }
                }, 700L);
            }
            // The reader position is updated after the view has moved.
            cartoonReader.setPosition(chapterId, page);
            updateReadWindowProgress(adapter.get(position));
        } else if (type == 2) {
            if (CartoonHelper.isPagerMode(currentReadMode, readModeFlags, isScreenPortrait())) {
                int current = viewPager.getCurrentItem();
                // The reader's page index starts at 1, so when the pager sits on item 0 the base
                // becomes page minus one. For example, item 0, page 5 and offset 1 give target 5;
                // item 7 and offset -1 give 6. The target itself is not range checked; only
                // updatePage is guarded.
                int base = current == 0 ? cartoonReader.getPageIndex() - 1 : current;
                pagerAdapter.notifyDataSetChanged();
                int target = base + offset;
                viewPager.setCurrentItem(target, false);
                if (pagerAdapter.getData() != null && target < pagerAdapter.getData().size() && target >= 0) {
                    pagerAdapter.updatePage((ChapterInfo.Item) pagerAdapter.getData().get(target), pagerAdapter.getCurrentPageView());
                }
            } else {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // This uses the same base rule as the pager branch, but starts from the first
                // visible list row.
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
            if (CartoonHelper.isPagerMode(currentReadMode, readModeFlags, isScreenPortrait())) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateChapterStatus() {
        if (cartoonReader == null) {
            return;
        }
        // If a painted file for this chapter exists on disk, the offline label wins over
        // chapterStatusText.
        if (FILE.isExist(PATH.getPaintPath(String.valueOf(cartoonReader.getBookId()), String.valueOf(cartoonReader.getChapterId())))) {
            infoView.setStatusText(APP.getString(R.string.chapter_read_offline));
            return;
        }
        // A null or empty status is stored as "".
        if (StringUtil.isEmptyNull(chapterStatusText)) {
            chapterStatusText = "";
        }
        if (infoView != null) {
            infoView.setStatusText(chapterStatusText);
        }
    }

    private void bindCircleBook(String bookId) {
        if (cartoonBook == null) {
            cartoonBook = new CircleHelper();
        }
        cartoonBook.load(bookId);
    }

    private void updateDanmuCount(ChapterInfo.Item curInfo) {
        if (curInfo != null && curInfo.chapter != null) {
            // Negative barrage counts are shown as 0.
            danmuView.setDanmuCount(Math.max(curInfo.getDanmuCount(), 0));
        }
    }

    /**
     * Refreshes the circle's recent post count at most once every 12 hours.
     */
    private void checkCircleRecentCount(final String bid) {
        // A refresh is allowed once 43200000 ms (12 hours) have passed for this book id. The time
        // is stored before the request is sent, so a failed request also waits the full 12 hours.
        final long lastTime = SPHelper.getInstance().getLong("circle_update_time" + bid, 0L);
        long now = System.currentTimeMillis();
        if (now - lastTime > 43200000L) {
            SPHelper.getInstance().setLong("circle_update_time" + bid, now);
            final HttpRequest request = new HttpRequest();
            request.setListener(new HttpEventListener() {

                @Override
                public void onHttpEvent(HttpEvent event, int msg, Object obj) {
                    if (msg == 5 && obj != null) {
                        String json = (String) obj;
                        try {
                            // A reply that does not parse leaves the stored count unchanged.
                            // optInt stores 0 when "recentCount" is absent.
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

    private void updateReadWindowProgress(ChapterInfo.Item curInfo) {
        // Progress is pushed only while that window is showing and the item has a chapter.
        if (mControl.isShowing(900000000) && curInfo != null && curInfo.chapter != null) {
            if (readWindow != null) {
                readWindow.setRemindVisible(View.VISIBLE);
                readWindow.setProgressParam(curInfo.chapter.getPageCount(), 1, curInfo.pageIndex);
                readWindow.setChapName(curInfo.chapter.chapterName);
                readWindow.setPagePercent(curInfo.pageIndex, curInfo.chapter.getPageCount());
            }
        }
    }

    private void loadChapter(int chapterId, int reason) {
        // A chapter opened here always starts at page 1.
        String paintPath = PATH.getPaintPath(cartoonReader.getBookId(), String.valueOf(chapterId));
        ReadEventTracker.getInstance().markChapterRequest();
        cartoonReader.openChapter(paintPath, chapterId, 1, reason);
    }

    private void onOrientationChanged() {
        // In multi-window mode, rotation is refused with a toast and nothing changes.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        // The value is the inverse of the current orientation, that is, the orientation being
        // rotated into. The lock and the saved read position both use this target orientation.
        boolean portrait = !isScreenPortrait();
        setOrientationLock(portrait);
        ReadPosition readPos = CartoonCache.getInstance()
                .getReadPosition(cartoonReader.getBookId(), portrait);
        // With no saved position for this orientation, the default mode is used. Otherwise both
        // the default and the current mode come from the saved position.
        if (readPos == null) {
            currentReadMode = defaultReadMode;
        } else {
            defaultReadMode = readPos.defaultMode;
            currentReadMode = readPos.mode;
        }
        switchDisplayMode(CartoonHelper.resolveDisplayMode(readModeFlags, currentReadMode, portrait));
        reportScreenRotation();
    }

    private void handleMenuCommand(int command) {
        switch (command) {
            case 910022:
                onMenuCatalog();
                break;
            case 910023:
                onMenuSetting();
                break;
            case 910024:
                onMenuBrightness();
                break;
            default:
                break;
        }
    }

}
