/*
 * Builds the footer items that the native layout engine asks for through loadChapterFooter, and
 * keeps the state those items depend on. For each requested chapter it may add a vote footer, a
 * CPS text link, a book recommendation and a chapter-end ad. Each is described to the engine as a
 * JNIAdItem with a rectangle and a generated id, and the Android view for that id is kept in
 * viewCache so getChapterView can return it. The chapter-end ad depends on startChapter and
 * chapterInterval, which arrive through the AdUtil callback, and on adViewHeight, which
 * measureAdViewHeight fills asynchronously; while that height is unknown the ad is left out and
 * measured for a later load. bind and setLayoutCore supply the fragment, book and layout engine,
 * and several methods read readContext with no null check, so binding comes first. release drops
 * the fragment, the layout engine and the cached views.
 */
package app.reader.chapend;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.coolcontent.ChapterFooterView;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterEndIdManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView;

import app.ad.chapter.ChapterAdService;
import app.ad.cps.CpsAdLoader;
import recommend.RecommendHolder;
import app.ad.vote.VoteAdLoader;
import app.core.ChapterStatTracker;
import book.Book;
import app.reader.mode.ReadModeState;
import tracker.ActionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 章节尾部广告管理器
 * 负责管理章节尾部各种广告视图的加载和生命周期
 */
public class ChapterFooterAdManager implements JNIChapterPatchLoadCallback {

    // ======================== 常量 ========

    public static final int MAX_CHAPTER_FILES = 15000;


    // ======================== 依赖引用 ========

    public BookBrowserFragment bookFragment;
    public Book readContext;
    public LayoutCore layoutCore;

    // ======================== 广告组件 ========

    public ChapterAdService chapterAdService;
    public VoteAdLoader voteLoader;
    public CpsAdLoader cpsAdLoader;

    // ======================== 状态 ========

    public volatile IAdView adView;
    /**
     * True while a height request sent to adView is in flight; measureAdViewHeight returns early
     * while it is set.
     */
    public volatile boolean adLoading;
    /**
     * -1 means not measured. loadChapterFooter adds the chapter-end ad item only when this holds a
     * height, and uses it as the item's rectangle height.
     */
    public volatile int adViewHeight = -1;
    /**
     * -1 until the AdUtil callback in requestReadEndAd stores a value. Ads fall on startChapter
     * and then on every (chapterInterval + 1)th chapter after it.
     */
    public int startChapter = -1;
    /**
     * -1 until set by the same callback. A negative value, like a negative startChapter, turns off
     * shouldShowChapterEndAd and makes getNextAdChapterIndex return its input unchanged.
     */
    public int chapterInterval = -1;

    // ======================== 缓存 ========

    public final ConcurrentHashMap<Integer, View> viewCache = new ConcurrentHashMap<>();

    public int lastChapterIndex = Integer.MIN_VALUE;

    // ======================== 内部逻辑 ========

    private boolean shouldShowChapterEndAd(int chapterIndex) {
        // There is no ad without an ad view and a full schedule.
        if (adView == null || startChapter < 0 || chapterInterval < 0) {
            return false;
        }
        if (chapterIndex < startChapter) {
            return false;
        }
        // With start 3 and interval 2, chapters 3, 6 and 9 match: for 6, (6 - 3) % 3 is 0; for 7
        // it is 1.
        return (chapterIndex - startChapter) % (chapterInterval + 1) == 0;
    }

    /**
     * When true, prefetchNextChapter, onChapterShown, reportVoteResult, loadChapterAdsWithRefresh
     * and initCpsAd return without acting; loadChapterFooter does not test it. It is false
     * whenever the fragment, book or book property is missing.
     */
    private boolean isFineBook() {
        return bookFragment != null
                && readContext != null
                && readContext.bookProperty != null
                && readContext.bookProperty.isFineBookNotFromEbk;
    }


    /**
     * The Bundle that AdUtil returns directly decides the result, and a null Bundle counts as no.
     * The callback, whenever AdUtil runs it, overwrites startChapter and chapterInterval and runs
     * onShow only if its bundle allows the ad. If those keys are missing, getInt stores 0 for
     * both, and then every chapter from 0 matches the schedule.
     */
    private boolean requestReadEndAd(final int chapterIndex, final Runnable onShow) {
        Bundle bundle = AdUtil.isShowReadEndChapter(
                String.valueOf(readContext.getBookItem().mBookID),
                chapterIndex,
                bookFragment.isSinglePageMode(),
                bookFragment.isChapterTokenExpired(chapterIndex),
                bookFragment.canShowAnnotation(),
                new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... result) {
                        if (bundle != null) {
                            boolean showAd = bundle.getBoolean("COMMAND_show_read_end_ad", false);
                            startChapter = bundle.getInt("startChapter");
                            chapterInterval = bundle.getInt("chapterInterval");

                            if (showAd && onShow != null) {
                                onShow.run();
                            }
                        }

                    }
                }
        );

        return bundle != null && bundle.getBoolean("COMMAND_show_read_end_ad", false);
    }

    /**
     * Clearing the flag and the height makes the next measureAdViewHeight start over, and
     * loadChapterFooter omits the end ad until a new height arrives.
     */
    private void resetAdState() {
        adLoading = false;
        adViewHeight = -1;
        adViewHeight = -1;
    }

    public ChapterFooterAdManager() {
    }

    // ======================== 公共 API ========

    /**
     * 章节预加载广告
     */
    public void prefetchNextChapter() {
        if (isFineBook()) return;

        // The service is asked to preload the chapter after the current one.
        String book = String.valueOf(readContext.getBookItem().mBookID);
        if (TextUtils.isEmpty(book)) return;

        if (chapterAdService != null) {
            chapterAdService.preload(getCurrentChapterIndex() + 1);
        }
    }

    /**
     * 通知章节切换
     */
    public void onChapterShown(int chapterIndex) {
        if (isFineBook()) return;
        if (chapterAdService == null) return;

        chapterAdService.notifyChapterShown(chapterIndex);
    }

    public void reportVoteResult(int chapterIndex, boolean positive) {
        if (isFineBook()) return;
        if (chapterAdService == null) return;

        chapterAdService.reportVote(chapterIndex, positive);
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * 清理磁盘缓存
     */
    public void cleanStaleChapterCache() {
        // The last check time is kept in shared preferences. 604800000 ms is seven days, so the
        // chapter directory is scanned at most once per seven days. The new time is stored before
        // the scan runs.
        long lastCheckTime = SPHelper.getInstance().getLong("chap_dir_checked_time", 0L);
        long now = System.currentTimeMillis();

        if (now - lastCheckTime > 604800000L) {
            SPHelper.getInstance().setLong("chap_dir_checked_time", now);

            // Above MAX_CHAPTER_FILES files, the directory is passed to ScanTool.delFilesInDir; at
            // or below the limit nothing is removed.
            if (ScanTool.getFileCountInDir(PATH.getChapDir()) > MAX_CHAPTER_FILES) {
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    // ======================== Getter ========

    public CpsAdLoader getCpsAdLoader() {
        return cpsAdLoader;
    }

    public int getCurrentChapterIndex() {
        // Without a layout engine the index is 0.
        if (layoutCore == null) return 0;

        int index = layoutCore.getChapIndexCur();

        // EPUB 格式转换
        if (layoutCore.getBookInfo() != null &&
                (layoutCore.getBookInfo().mBookType == 5 || layoutCore.getBookInfo().mBookType == 24)) {
            index = layoutCore.getChapterCatalogIndex(index);
            if (index < 0) index = 0;
        }

        return index;
    }

    public View getChapterView(int index) {
        return viewCache.get(index);
    }

    /**
     * 下一个显示广告的章节（正序索引）
     */
    public int getNextAdChapterIndex(int currentChapterIndex) {
        // Without a schedule the current index comes back unchanged.
        if (startChapter < 0 || chapterInterval < 0) {
            return currentChapterIndex;
        }

        // With start 3 and interval 2, base is 2. Current 4 gives offset 2 and returns 5. Current
        // 5 gives offset 0 and returns 8. Current 0 or 1, before the first ad chapter, returns 2.
        int baseIndex = startChapter - 1;
        // The base is startChapter - 1 because loadChapterFooter tests shouldShowChapterEndAd with
        // chapterIndex + 1, so the footer of chapter startChapter - 1 is the first to carry the
        // ad.
        if (currentChapterIndex < baseIndex) {
            return baseIndex;
        }
        int offset = (currentChapterIndex - baseIndex) % (chapterInterval + 1);

        return offset == 0
                ? currentChapterIndex + chapterInterval + 1
                : currentChapterIndex + (chapterInterval + 1 - offset);
    }

    public IAdView getAdView() {
        return adView;
    }

    /**
     * False until initVoteLoader has created a loader.
     */
    public boolean isRecommendReady() {
        return voteLoader != null && voteLoader.isReady();
    }

    // ======================== JNI 回调 ========

    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int chapterIndex) {
        // Always an empty array; the footer items are built in loadChapterFooter instead.
        return new JNIAdItem[0];
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex) {
        // Chapters within one of the current chapter count as current: with current 10, chapters
        // 9, 10 and 11 do.
        boolean isCurrentChapter = Math.abs(chapterIndex - getCurrentChapterIndex()) <= 1;
        List<JNIChapterPatchItem> items = new ArrayList<>();
        // Without a fragment or a book, the chapter gets an empty list and no statistics update.
        if (bookFragment == null || readContext == null) {
            return items;
        }
        // A Throwable from any step below is logged. Items added before the failure are still
        // returned, and the later steps are skipped.
        try {
            // 1. 单页/双页章节范围检查
            if (!bookFragment.isSinglePageMode() && chapterIndex >= 0) {
                // 继续处理
            } else if (bookFragment.isSinglePageMode() && chapterIndex >= 1) {
                // 继续处理
            } else {
                // Chapters out of range (negative when not in single-page mode, below 1 in
                // single-page mode) get no footers. The statistics tracker is still updated with
                // the empty list.
                ChapterStatTracker tracker = ChapterStatTracker.getInstance();
                tracker.setItems(items);
                tracker.bookId = readContext.getBookItem().mBookID;
                tracker.bookName = readContext.getBookItem().mName;
                tracker.chapterIndex = chapterIndex;
                tracker.currentChapterIndex = getCurrentChapterIndex();
                tracker.position = layoutCore.getPosition();
                return items;
            }

            // 2. 推荐表态广告
            if (readContext.bookProperty != null && readContext.bookProperty.getBookId() != 0
                    && !ReadUtils.isVLayoutEnabled() && bookFragment.getBrowserPresenter().isWaitingResult()) {
                // The vote footer is added only while the browser presenter waits for a result.
                // The service is created lazily here and also in loadChapterAdsWithRefresh.
                if (chapterAdService == null) {
                    chapterAdService = new ChapterAdService(String.valueOf(readContext.getBookItem().mBookID));
                }
                // getAdInfo takes chapterIndex + 1, and the listener below reports and tracks
                // votes for that same next chapter.
                ChapterAdService.ChapterAdInfo adInfo = chapterAdService.getAdInfo(chapterIndex + 1, isCurrentChapter);
                ChapterFooterView footerView = bookFragment.obtainChapterFooter(adInfo, chapterIndex);

                footerView.setChapterIndex(chapterIndex);
                footerView.setOnVoteListener(positive -> {
                    int actualChapterIndex = chapterIndex + 1;
                    reportVoteResult(actualChapterIndex, positive);

                    // The package number is packageIndex plus one (index 0 gives 1), or 0 with no
                    // ad info. Only likes send it.
                    int packageId = (adInfo != null) ? adInfo.packageIndex + 1 : 0;

                    // The listener runs later, on a vote, so it reads readContext again and skips
                    // tracking if the book or its property is null by then.
                    if (readContext != null && readContext.bookProperty != null) {
                        Book_Property book = readContext.bookProperty;
                        String bookId = book.getBookId() + "";
                        String bookName = book.getBookName();

                        if (positive) {
                            ActionTracker.trackLike(bookId, bookName, actualChapterIndex, packageId);
                        } else {
                            ActionTracker.trackDislike(bookId, bookName, actualChapterIndex);
                        }
                    }
                });

                // The engine reserves a full-width rectangle as tall as the footer view. The
                // generated id ties this item to the view cached through putChapterView.
                JNIAdItem rzItem = new JNIAdItem();
                rzItem.adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), footerView.getViewHeight());
                rzItem.adForbidSelfPage = false;
                rzItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value;
                rzItem.adId = ChapterEndIdManager.getInstance().generateAdId(ChapterEndIdManager.AdType.AD_TYPE_CHAP_END_VOTE);

                items.add(UICore.convertAdItemToChapterPatchItem(rzItem));
                putChapterView(rzItem.adId, footerView);
            }

            // 3. CPS 广告
            if (readContext.bookProperty != null && readContext.bookProperty.getBookId() != 0 && !ReadUtils.isVLayoutEnabled()) {
                // The text link is added only if the loader exists, applies to this book file and
                // has already loaded. initCpsAd creates the loader, and nothing here starts a
                // load.
                if (cpsAdLoader != null && cpsAdLoader.isAvailable(bookFragment.getBookFilePath(), layoutCore)) {
                    if (cpsAdLoader.isLoaded()) {
                        final int paddingLR = Util.dipToPixel2(16);
                        ChapterFooterTextLinkView cpsTextLinkView = bookFragment.obtainFooterTextLink(cpsAdLoader.getTextLink(), chapterIndex);

                        JNIAdItem cpsItem = new JNIAdItem();
                        // Screen direction 1, the value ReadUtils.isVerticalScreen tests, takes
                        // the display height as width. The height is 16 dp in pixels. This is the
                        // only item here with adForbidSelfPage set to true.
                        float adWidth = (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1)
                                ? PluginRely.getDisplayHeight()
                                : PluginRely.getDisplayWidth();
                        cpsItem.adRect = new RectF(0, 0, adWidth, paddingLR);
                        cpsItem.adForbidSelfPage = true;
                        cpsItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value;
                        cpsItem.adId = ChapterEndIdManager.getInstance().generateAdId(ChapterEndIdManager.AdType.AD_TYPE_CHAP_END_CPS_TEXT_LINK);

                        items.add(UICore.convertAdItemToChapterPatchItem(cpsItem));
                        putChapterView(cpsItem.adId, cpsTextLinkView);
                    }
                }
            }

            // 4. 章节推荐
            if (!bookFragment.getLayoutCore().mIsAutoScrolling && !ReadUtils.isVLayoutEnabled()
                    && !ReadModeState.isChapterRecommendBlocked()) {
                // Besides the checks above, the recommendation is skipped in effect mode 3 and
                // when direction 1 is combined with two-page mode.
                boolean isVertical = (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1);
                boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                boolean isScrollMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;

                // 非竖屏或非双页 且 非滚动模式，才显示
                if ((!isVertical || !isTwoPage) && !isScrollMode) {
                    // RecommendHolder.getBookForChapter picks the book for this chapter. A missing
                    // holder, bean or picked book, an empty list, or a null view leaves the item
                    // out.
                    RecommendHolder holder = bookFragment.getRecommendHolder();
                    if (holder != null && holder.recommendBean != null) {
                        List<ChapterRec.LocalBookRecommendBean.BooksBean> books =
                                holder.recommendBean.getBooks();
                        if (books != null && books.size() != 0) {
                            ChapterRec.LocalBookRecommendBean.BooksBean recBook =
                                    RecommendHolder.getBookForChapter(chapterIndex, holder.recommendBean);
                            if (recBook != null) {
                                ChapterEndRecommendView recView =
                                        bookFragment.showChapterEndRecommend(recBook, chapterIndex);
                                if (recView != null) {
                                    JNIAdItem item1 = new JNIAdItem();
                                    item1.adId = ChapterEndIdManager.getInstance().generateAdId(ChapterEndIdManager.AdType.AD_TYPE_CHAP_END_REC);
                                    item1.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value;
                                    item1.adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), recView.getViewHeight());
                                    item1.adForbidSelfPage = false;

                                    putChapterView(item1.adId, recView);
                                    items.add(UICore.convertAdItemToChapterPatchItem(item1));
                                }
                            }
                        }
                    }
                }
            }

            // 5. 章节结束广告
            if (shouldShowChapterEndAd(chapterIndex + 1)) {
                // No onShow is passed, so the callback only refreshes the schedule here; the
                // direct answer decides.
                if (requestReadEndAd(chapterIndex, null)) {
                    if (adViewHeight != -1) {
                        // Unlike the other items, no view is cached under this id.
                        JNIAdItem adItem = new JNIAdItem();
                        adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value;
                        adItem.adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), adViewHeight);
                        adItem.adForbidSelfPage = false;
                        adItem.adId = ChapterEndIdManager.getInstance().generateAdId(ChapterEndIdManager.AdType.AD_TYPE_CHAP_END_AD);
                        items.add(UICore.convertAdItemToChapterPatchItem(adItem));
                    } else {
                        // 异步测量，下次加载时使用
                        measureAdViewHeight(true);
                    }
                }
            }

            // 6. 章节统计
            ChapterStatTracker tracker = ChapterStatTracker.getInstance();
            // The shared tracker gets the finished list with the book, the requested and current
            // chapters and the engine position, as in the early-return branch above.
            tracker.setItems(items);
            tracker.bookId = readContext.getBookItem().mBookID;
            tracker.bookName = readContext.getBookItem().mName;
            tracker.chapterIndex = chapterIndex;
            tracker.currentChapterIndex = getCurrentChapterIndex();
            tracker.position = layoutCore.getPosition();
        } catch (Throwable e) {
            LOG.e(e);
        }

        return items;
    }

    // ======================== 广告加载 ========

    public void initVoteLoader() {
        // A book id of 0 leaves the loader unset. An existing loader is reused and told to load
        // again on each call.
        if (readContext.bookProperty == null) return;
        String bookId = String.valueOf(readContext.getBookItem().mBookID);
        if (bookId.equals("0")) return;

        if (voteLoader == null) {
            voteLoader = new VoteAdLoader(bookId);
        }
        voteLoader.load();
    }

    public void loadChapterAdsWithRefresh() {
        if (readContext.bookProperty == null) return;
        String bookId = String.valueOf(readContext.getBookItem().mBookID);
        if (bookId.equals("0")) return;
        if (isFineBook()) return;

        if (chapterAdService == null) {
            chapterAdService = new ChapterAdService(String.valueOf(readContext.getBookItem().mBookID));
        }

        // When the service reports a refresh, the engine is asked to reload its chapter patch
        // items.
        chapterAdService.setRefreshListener(new ChapterAdService.ChapterAdRefreshListener() {
            @Override
            public void onRefresh() {
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                }
            }
        });

        // Loading starts at the chapter after the current one, as in prefetchNextChapter.
        chapterAdService.load(getCurrentChapterIndex() + 1);
    }

    /**
     * 测量广告视图高度
     */
    public void measureAdViewHeight(boolean getNext) {
        // Skips when a height is already known for an ad view that is not attached to a parent, or
        // while a request is in flight. An attached view, or one with no height, is measured
        // again. The cast assumes adView is a View.
        if ((adView != null && ((View) adView).getParent() == null && adViewHeight != -1) || adLoading) {
            return;
        }
        // Resetting first keeps the end ad out of footers until the new height arrives.
        resetAdState();

        // getNext measures the next scheduled ad chapter instead of the current one: with start 3,
        // interval 2 and current 4, it measures chapter 5.
        int chapterIndex = getNext ? getNextAdChapterIndex(getCurrentChapterIndex()) : getCurrentChapterIndex();

        if (bookFragment != null && bookFragment.getPresenter() != null) {
            // The ad view is fetched from the presenter again on each call, replacing the earlier
            // reference.
            adView = bookFragment.getPresenter().getPageAdView();
        }

        // The height request is sent only when AdUtil's callback allows the ad; the command asks
        // for the height of this chapter's ad.
        requestReadEndAd(chapterIndex, () -> {
            if (bookFragment == null || adView == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_height");
            bundle.putInt("catalog_index", chapterIndex);
            bundle.putString("book_id",
                    readContext.getBookItem() != null ? String.valueOf(readContext.getBookItem().mBookID) : "");

            // Set before transact, so measureAdViewHeight returns early until the reply clears it.
            adLoading = true;

            adView.transact(bundle, (outBundle, objects) -> {
                if (outBundle != null) {
                    // A failed fetch resets the state and leaves the height at -1. A null
                    // outBundle changes no height, but adLoading is still cleared.
                    if (outBundle.getBoolean("fetch_data_status", false)) {
                        adViewHeight = outBundle.getInt("view_height");
                    } else {
                        resetAdState();
                    }
                }
                adLoading = false;
            });
        });
    }

    public void initCpsAd() {
        if (readContext == null || readContext.bookProperty == null) {
            return;
        }

        // The loader is created once and given the book item again on each call.
        if (readContext.getBookItem().mBookID == 0) {
            return;
        }


        if (isFineBook()) return;

        if (cpsAdLoader == null) {
            cpsAdLoader = new CpsAdLoader();
        }
        cpsAdLoader.init(readContext.getBookItem());
    }

    // ======================== 缓存管理 ========

    public void putChapterView(int adId, View view) {
        // A null view is ignored and leaves any earlier view for that id in place.
        if (view == null) return;
        viewCache.put(adId, view);
    }

    // ======================== 生命周期 ========

    public void release() {
        // readContext is kept; only the fragment, the layout engine and the cached views are
        // dropped.
        clearViewCache();
        bookFragment = null;
        layoutCore = null;
    }

    // ======================== 初始化 ========

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    public void bind(BookBrowserFragment bookFragment, Book readContext) {
        this.bookFragment = bookFragment;
        this.readContext = readContext;
    }

    /**
     * Decides in resetAdInfo between a full service load and a plain engine reload.
     */
    private boolean needRefresh;

    /** The end ad went onto a page: the ad of the next ad chapter is measured now. */
    public void setChapterAdShown(boolean shown) {
        if (shown) {
            measureAdViewHeight(true);
        }
    }

    /** The book is read in free mode: its chapters come with ads. */
    public boolean isFreeMode() {
        return FreeControl.getInstance().isCurrentFreeMode();
    }

    /** The chapter-end ad sits on a page now. */
    public boolean isAdShowing() {
        return adView != null && ((View) adView).getParent() != null;
    }

    /** The next resetAdInfo loads the chapter ads again, not only the footers. */
    public void setNeedRefresh(boolean need) {
        needRefresh = need;
    }

    public void refreshAd() {
        // Cleared before loading, so a later resetAdInfo only reloads the engine unless
        // setNeedRefresh(true) is called again.
        needRefresh = false;
        loadChapterAdsWithRefresh();
    }

    /** Forgets the measured end-ad height and lays the chapter footers out again. */
    public void resetAdInfo() {
        resetAdState();
        if (needRefresh) {
            refreshAd();
        } else if (layoutCore != null) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }

    /** The book went onto the shelf: footers made before show it as not there yet. */
    public void onAddShelf() {
        // Cached views go first, so getChapterView stops returning footers built before the book
        // was shelved.
        clearViewCache();
        resetAdInfo();
    }

    public void refreshTheme() {
        // Only cached ChapterFooterView instances are refreshed in place. Other cached views are
        // left to the engine reload that follows.
        for (View view : viewCache.values()) {
            if (view instanceof ChapterFooterView) {
                ((ChapterFooterView) view).refresh();
            }
        }
        // The chapter-end ad view gets the current night-mode flag through AdUtil.
        AdUtil.onThemeChangeAd(adView, 0, ConfigMgr.getInstance().getReadConfig().isNightMode());
        if (layoutCore != null) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }


}
