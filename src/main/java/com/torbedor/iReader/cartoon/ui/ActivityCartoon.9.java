package com.torbedor.iReader.cartoon.ui;

import app.promo.VipPopupFetcher;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import comic.CartoonChapter;
import comic.CartoonReader;
import comic.ComicNavigator;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;

import barrage.BarrageController;

import bookinfo.BookInfoHolder;

import cartoontask.CartoonDownloader;
import cartoontask.CartoonItem;
import cartoontask.CartoonMessage;
import cartoontask.CartoonTaskManager;

import app.readtime.ReadTimeTracker;
import app.util.DeviceUtil;
import util.StringUtil;

import base.BaseActivity;
import reading.ChapterList;
import reading.ListenInfo;
import reading.ReadStatistics;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import autobuy.AutoBuySettings;

public class ActivityCartoon extends BaseActivity implements ListenInfo, CartoonSaleView.SaleListener {
    public RelativeLayout bottomLayout;
    public WindowBase bottomWindow;
    public CartoonViewPager viewPager;
    public CartoonPagerAdaper pagerAdapter;
    public CartoonListView listView;
    public ReadStatistics listAdapter;
    public CartoonPageView pageView;
    public OrientationEventListener orientationListener;
    public View cartoonContainer;
    public boolean hasPendingTopInfo;
    public ZyEditorView editorView;
    public String bookId;
    public ReadDuration readDuration;
    public CartoonReader cartoonReader;
    public BookInfoHolder.BookInfo2 bookPromo;
    public SparseArray<CartoonChapter> chapterCache;
    public boolean canLoad = true;
    public boolean hasLoadFailed;
    public CartoonObservable observable = new CartoonObservable();
    public boolean isMenuOpened = false;
    public boolean isBookshelfAdded = false;
    public boolean isRedPointShown;
    public boolean autoOrientation = true;
    public boolean isAutoPlay;
    public static long lastCartoonId = -1L;
    public boolean isInitialized;
    public ConfigChanger configChanger;
    public VipPopupFetcher bookLoader;
    public ReadTimeTracker readStat;
    public String currentBookId;
    public Runnable autoRefreshTask;
    public static boolean autoEnabled = true;
    public boolean isDialogShown = false;
    public View rootView;
    public CartoonPageView currentPageView;
    public WindowCartoonRead readWindow;
    public BarrageController barrageController;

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

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrAcvitity();
        // Without extras there is nothing to open, so the screen closes.
        Bundle args = intent.getExtras();
        if (args == null) {
            this.finish();
        } else {
            String cartoonId = args.getString("cartoonId");
            int startChapter = args.getInt("paintId");
            int startPage = args.getInt("pageId");
            // Auto-buy state is reset before a new book is opened in this same instance.
            AutoBuySettings.getInstance().reset();
            this.openBook(cartoonId, startChapter, startPage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DeviceUtil.initWindow(getWindow());
        super.onCreate(savedInstanceState);
        canLoad = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        hideKeyboard();
        setContentView(R.layout.browser_cartoon);
        // 32 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes around the keyboard while the
        // barrage editor is open.
        getWindow().setSoftInputMode(32);
        this.editorView = (ZyEditorView) findViewById(R.id.cartoon_page_editor);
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
        // 4 is View.INVISIBLE. The editor keeps its layout space but starts hidden.
        this.editorView.setVisibility(4);
        restScreenOn();
        CartoonHelper.setCartoonMessage(null);
        CartoonHelper.clearCartoonItems();
        this.isAutoPlay = false;
        this.isInitialized = false;
        this.chapterCache = new SparseArray<>();
        this.hasLoadFailed = false;
        this.configChanger = new ConfigChanger();
        initViews();
        Bundle args = getIntent().getExtras();
        if (args == null) {
            finish();
        } else {
            // Pending cartoon tasks from an earlier book are cleared before this book opens.
            CartoonTaskManager.getInstance().tasks.clear();
            String cartoonId = args.getString("cartoonId");
            // Bundle.getInt yields 0 when the key is absent.
            int startChapter = args.getInt("paintId");
            int startPage = args.getInt("pageId");
            // A missing or empty id shows an error toast and closes the screen before any reader
            // is created.
            if (StringUtil.isEmpty(cartoonId)) {
                APP.showToast(R.string.book_open_error);
                finish();
            } else {
                this.cartoonReader = new CartoonReader(cartoonId, startChapter, startPage);
                this.cartoonReader.init();
                this.cartoonReader.loader.start();
                openBook(cartoonId, startChapter, startPage);
                loadCartoonInfo(cartoonId);
                loadCartoonPage(cartoonId);
                APP.mNeedRefreshReadTime = true;
                mStartOpenBookTime = System.currentTimeMillis();
                // These steps run only when the reader resolved a book item.
                if (cartoonReader.getBookItem() != null) {
                    SPHelperTemp.getInstance().setLong("state_recover_key_id", cartoonReader.getBookItem().mID);
                    this.editorView.initBEvent(cartoonId, cartoonReader.getBookItem().mName, 3);
                    FileDownloadManager.getInstance().removeRecommedDb(cartoonReader.getBookItem().mFile, cartoonReader.getBookItem().mType, cartoonReader.getBookItem().mBookID);
                }

                if (DeviceUtil.autoRotateSupported) {
                    // Rate 1 is SensorManager.SENSOR_DELAY_GAME.
                    orientationListener = new OrientationEventListener(this, 1) {
                        @Override
                        public void onOrientationChanged(int orientation) {
                            // Readings inside 261..314 or 81..134 degrees trigger a switch.
                            // Anything between these windows changes nothing, so a device held
                            // near a boundary does not keep toggling.
                            orientation = orientation % 360;
                            if (orientation > 260 && orientation < 315) {
                                // The requested state must still be 2 or -1 and the current
                                // rotation must be 1. Once the switch sets it to 1, repeated
                                // readings in the same window do nothing.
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
                // Opening at page 1 of a chapter after the first marks the menu as opened.
                if (startChapter > 1 && startPage == 1) {
                    isMenuOpened = true;
                }
                queryBookmarks();
                registerOffPageReceiver();
                updateBookShelf(cartoonId);

            }
        }
    }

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
        // Removes the pending refresh so it cannot run after destroy.
        if (autoRefreshTask != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(autoRefreshTask);
        }

        removeOverlayView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.observable.notifyObservers(false);
        super.onPause();
        savePageState();
        stopReadTimer();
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

    @Override
    public void onResume() {
        adjustInfoPadding();
        this.observable.notifyObservers(true);
        super.onResume();
        currentBookId = ComicNavigator.getCurrentBookId();
        restoreReadState();
        registerCartoonReceivers();
        scheduleRestReminder();
        applySystemBarMode();
        hideNavigationBarIfIdle();
        // Auto-buy can switch auto play on here but never switches it off.
        if (AutoBuySettings.getInstance().isEnabled()) {
            isAutoPlay = true;
        }

        syncBookmark();
        updateOrientation();
        setBrightnessToConfig();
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
                // Only the queued item for the reader's current chapter and page is delivered. The
                // rest are dropped when the list is cleared below.
                if (msg != null && msg.chapterId == cartoonReader.getChapterId() && msg.pageId == cartoonReader.getPageId()) {
                    onPageBitmapReady(msg);
                    break;
                }
            }

            CartoonHelper.clearCartoonItems();
        }

        // After the red-point state is handled, the bookshelf and dialog flags are cleared and the
        // page tag is refreshed once.
        if (isRedPointShown) {
            isBookshelfAdded = false;
            isDialogShown = false;
            refreshPageTag();
            isRedPointShown = false;
        }

        // Created once and reused across resumes. onStop relies on it already existing.
        if (readDuration == null) {
            readDuration = ReadDuration.create();
        }

        // Duration is reported as "epub" read time for the reader's current book.
        readDuration.setReadType("read").setBookId(this.cartoonReader.getBookId()).setBookSrc(this.cartoonReader.getBookSrc()).setBookType("epub");
        readDuration.start();
        this.editorView.onResume();
        this.cartoonReader.resume();
        this.barrageController.setRunning(true);
        if (orientationListener != null && DeviceUtil.autoRotateSupported && !isScreenPortrait()) {
            orientationListener.enable();
        }

        // With the top info bar disabled, the container is detached from its parent. Otherwise a
        // page load deferred earlier is retried when a book id is known.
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
        readDuration.event(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshSystemBar();
        }

        // Losing focus without a pause, for example behind a dialog, still saves progress.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Android KEYCODE_VOLUME_DOWN. While any control window is shown, the key is reported
        // unhandled instead of moving the page.
        if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                return false;
            } else {
                ChapterList adapter = getCurrentAdapter();
                // Volume keys turn pages only when enabled in the read config and the current
                // adapter has pages. Otherwise default key handling applies.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey || adapter == null || adapter.getSize() <= 0) {
                    return super.onKeyDown(keyCode, keyEvent);
                }
                scrollContent();
                return true;
            }
        } else if (keyCode == 24) {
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
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Android KEYCODE_MENU opens the read menu on release.
        if (keyCode == 82) {
            showReadMenu();
            return true;
        }
        if (keyCode == 25) {
            if (mControl.hasShowWindow()) {
                return super.onKeyUp(keyCode, keyEvent);
            } else {
                ChapterList adapter = getCurrentAdapter();
                // Consumes the release exactly when onKeyDown consumed the press, so a paged
                // volume key never reaches default handling.
                return ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0 || super.onKeyUp(keyCode, keyEvent);
            }
        } else if (keyCode == 24) {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean portrait = isScreenPortrait();
        if (currentPageView != null) {
            currentPageView.onScreenOrientationChanged(portrait);
        }

        adjustInfoPadding();
        // The sensor listener runs only off portrait, so it chooses between the two landscape
        // sides. onResume follows the same rule.
        if (orientationListener != null) {
            if (portrait) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }

        // Barrage relayout and the editor update wait until at least one chapter is cached.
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


    @Override
    public void onBackPressed() {
        if (this.barrageController != null) {
            this.barrageController.hideInput();
        }

        // A visible editor is hidden instead of leaving the screen.
        if (this.editorView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            this.editorView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean hasPurchaseInfo() {
        // True only when link, title and content are all non-empty.
        return bookPromo != null && !TextUtils.isEmpty(bookPromo.linkUrl) &&
                !TextUtils.isEmpty(bookPromo.title) && !TextUtils.isEmpty(bookPromo.content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4096:
                // -1 is RESULT_OK.
                if (-1 == resultCode) {
                    PluginRely.mRefreshBookDetail = true;
                    CartoonPageView cartoonPageView = currentPageView;
                    if (cartoonPageView != null) {
                        cartoonPageView.refresh();
                    }
                } else {
                    // 0 is RESULT_CANCELED. A "cancelRefresh" extra skips the delayed refresh and
                    // only resets the two dialog flags.
                    if (0 == resultCode && canLoad) {
                        if (data != null) {
                            if (data.getBooleanExtra("cancelRefresh", false)) {
                                isBookshelfAdded = false;
                                isDialogShown = false;
                                return;
                            }
                        }

                        if (getHandler() != null) {
                            // After 200 ms the current page view is read again, because it may
                            // have changed by then.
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
                if (-1 == resultCode) {
                    autoEnabled = false;
                    pageView.refresh();
                }
                break;
            // Any other result, or a null reader, falls through to default and does nothing.
            case 36866:
                if (-1 == resultCode && cartoonReader != null) {
                    cartoonReader.refresh();
                    return;
                }

            default:
                break;
        }

    }

    @Override
    public void onDownloadUpdated(CartoonItem item) {
        // Updates the download count only while control window 900000000 is showing.
        if (mControl.isShowing(900000000)) {
            if (readWindow != null && cartoonReader != null) {
                int downloadCount = CartoonDownloader.getInstance().getDownloadCount(cartoonReader.getBookId());
                readWindow.changeDownloadNum(downloadCount);
            }
        }

    }

    @Override
    public void onNightChanged() {
    }

    /**
     * java.util.Observable drops notifyObservers calls unless setChanged was called first. Setting
     * it here makes every call reach the observers.
     */
    public class CartoonObservable extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    public class CartoonPageChangeListener implements CartoonViewPager.PageListener {
        public CartoonPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // States 0 and 1 notify true and state 2 notifies false. Any other value notifies
            // nothing, though the barrage controller still receives it.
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
            CartoonChapter.PageItem item = ActivityCartoon.getPagerAdapter(ActivityCartoon.this).get(position);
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
                // A placeholder before the first chapter opens the one before it: first chapter 5
                // opens chapter 4. A placeholder after the last opens last + 1.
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

        @Override
        public void onScrollStateChanged(AdapterView view, int scrollState) {
            ActivityCartoon.setScrollState(ActivityCartoon.this, scrollState);
            ActivityCartoon.getBarrageController(ActivityCartoon.this).onScrollStateChanged(scrollState);
            // Same mapping as the pager: 0 and 1 notify true, 2 notifies false. Only the idle
            // state 0 also recomputes the position and may load a neighbour chapter.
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
                int firstVisiblePosition = ActivityCartoon.getListView(ActivityCartoon.this).getFirstVisiblePosition();
                int childCount = ActivityCartoon.getListView(ActivityCartoon.this).getChildCount();
                int count = ActivityCartoon.getListAdapter(ActivityCartoon.this).getCount();
                int lastVisiblePosition = firstVisiblePosition + childCount - 1;
                // This is read before the position update further down, so neighbour chapters are
                // chosen relative to the chapter the reader held when scrolling stopped.
                int chapterId = ActivityCartoon.getReader(ActivityCartoon.this).getChapterId();
                ActivityCartoon.updateReadPosition(ActivityCartoon.this);
                // Both ends of the visible range must be valid adapter positions before items are
                // read. A list whose children are not yet laid out is ignored here.
                if (firstVisiblePosition >= 0 && firstVisiblePosition < count && lastVisiblePosition >= 0 && lastVisiblePosition < count) {
                    CartoonChapter.PageItem firstItem = (CartoonChapter.PageItem) ActivityCartoon.getListAdapter(ActivityCartoon.this)
                            .getItem(firstVisiblePosition);
                    CartoonChapter.PageItem lastItem = (CartoonChapter.PageItem) ActivityCartoon.getListAdapter(ActivityCartoon.this)
                            .getItem(lastVisiblePosition);
                    if (firstItem != null && lastItem != null) {
                        ActivityCartoon.getBarrageController(ActivityCartoon.this).setVisibleCount(childCount);
                        boolean atChapterEdge = false;
                        CartoonPageView firstChild = (CartoonPageView) view.getChildAt(0);
                        // the page covering most of the screen counts as the current one
                        int currentPosition = firstChild != null && firstChild.getBottom() < view.getHeight() / 2
                                ? firstVisiblePosition + 1 : firstVisiblePosition;
                        CartoonChapter.PageItem currentItem = (CartoonChapter.PageItem) ActivityCartoon.getListAdapter(ActivityCartoon.this)
                                .getItem(currentPosition);
                        if (currentItem != null && currentItem.chapter != null) {
                            ActivityCartoon.setPageItem(ActivityCartoon.this, currentItem);
                            ActivityCartoon.getReader(ActivityCartoon.this).setPosition(currentItem.chapter.chapterId, currentItem.pageIndex);
                        }
                        CartoonChapter chapter;
                        // The top counts as a chapter edge when the first visible item has no
                        // chapter or is the first page of its chapter. Both neighbour loads below
                        // require this.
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
                                // The next chapter loads only once the last child's top is above
                                // the list's bottom, meaning it is at least partly on screen. With
                                // no children it loads unconditionally.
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
            // The same half-height rule as the idle handler decides which page counts as current
            // while the list is moving.
            CartoonPageView firstChild = (CartoonPageView) view.getChildAt(0);
            int currentPosition;
            if (firstChild != null && firstChild.getBottom() < view.getHeight() / 2) {
                currentPosition = firstVisibleItem + 1;
            } else {
                currentPosition = firstVisibleItem;
            }
            CartoonChapter.PageItem item = (CartoonChapter.PageItem) ActivityCartoon.getListAdapter(ActivityCartoon.this).getItem(currentPosition);
            // The check reads the item two rows above the first visible one, but the recycle acts
            // on the item two rows above the chosen current page. The two are different when the
            // next page was chosen as current.
            int recyclePosition = firstVisibleItem - 2;
            if (recyclePosition >= 0 && ActivityCartoon.getListAdapter(ActivityCartoon.this).getItem(recyclePosition) != null) {
                ReadStatistics adapter = ActivityCartoon.getListAdapter(ActivityCartoon.this);
                currentPosition -= 2;
                if ((CartoonChapter.PageItem) adapter.getItem(currentPosition) != null) {
                    ((CartoonChapter.PageItem) ActivityCartoon.getListAdapter(ActivityCartoon.this).getItem(currentPosition)).recycle();
                }
            }
            // The reader moves only when chapter or page actually changed, so continuous scroll
            // events do not repeat setPosition for the same page.
            if (item != null && item.chapter != null && (ActivityCartoon.getReader(ActivityCartoon.this).chapterId != item.chapter.chapterId
                    || ActivityCartoon.getReader(ActivityCartoon.this).pageIndex != item.pageIndex)) {
                ActivityCartoon.getReader(ActivityCartoon.this).setPosition(item.chapter.chapterId, item.pageIndex);
                ActivityCartoon.setPageItem(ActivityCartoon.this, item);
            }
            if (ActivityCartoon.getBarrageController(ActivityCartoon.this).getScrollState() == 0) {
                ActivityCartoon.getBarrageController(ActivityCartoon.this).onScrollStateChanged(-1);
            }
        }
    }
}
