package com.torbedor.iReader.cartoon.ui;

import app.promo.VipPopupFetcher;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cartoonbook.CartoonBookManager;
import comic.CartoonChapter;
import cartoonbook.CartoonTool;

import router.PluginRouter;

import bookinfo.BookInfoHolder;

import cartoonstat.CartoonEventTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import cartoonbase.BaseCartoonActivity;
import cartoonbase.CartoonListAdapter;
import cartoonbase.CartoonPageCallback;

import danmu.DanmuController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.DeviceUtil;
import util.StringUtil;

import sync.ReadProgress;

/**
 * Cartoon reading screen; it serves as the page callback for its views and as the listener for the
 * sale view.
 */
public class ActivityCartoon extends BaseCartoonActivity implements CartoonPageCallback,
    CartoonSaleView.OnSaleListener {

    public static final int LOAD_STATE_END = 1;

    public static long lastCartoonId = -1L;

    public CartoonInfoView infoView;

    public DanmuInfoView danmuView;

    public CartoonPagerAdaper pagerAdapter;

    public CartoonListAdapter listAdapter;

    public boolean danmuOpened;

    public BookInfoHolder.Callback bookInfoCallback;

    public boolean hasBuyPending;

    public VipPopupFetcher vipPopupFetcher;

    public boolean isLastChapterShown;

    public boolean isNightMode;

    public int readMode;

    public int lastSystemBarMode;

    public int lastPageIndex;

    public CartoonBookManager cartoonReader;

    public String currentBookId;

    public boolean isInitialized;

    public CartoonViewPager viewPager;

    public CartoonListView listView;

    public DanmuController barrageController;

    public boolean autoOrientation = true;

    public boolean isLandscapeLocked = false;

    public int chapterIndex = -1;

    public ReadObservable observable = new ReadObservable();

    /**
     * -1 means unresolved; adjustInfoPadding sets it to 1 or 2 from the screen rotation and never
     * resets it.
     */
    public int mCurrSingleMode = -1;

    /**
     * Only cutout screens are handled. In portrait on a non-Vivo phone it returns after the left
     * inset, so the single-mode refresh at the end runs only in landscape or on Vivo.
     */
    private void adjustInfoPadding() {
        if (!DeviceUtil.isCutoutScreen) {
            return;
        }
        if (infoView != null) {
            if (APP.isScreenPortrait) {
                infoView.setPadding(getRoundCornerInset(), 0, 0, 0);
                if (!Util.isVivoPhone()) {
                    return;
                }
                // View.post defers this until after the current UI work, so it overrides the inset
                // set just above: 12dp without a navigation bar, zero with one.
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

        // Resolved once while still -1: ROTATION_90 gives 1 and ROTATION_270 gives 2. Any other
        // rotation leaves it -1, so neither branch below runs and a later call tries again.
        if (mCurrSingleMode == -1) {
            if (readRotation() == Surface.ROTATION_90) {
                mCurrSingleMode = 1;
            } else if (readRotation() == Surface.ROTATION_270) {
                mCurrSingleMode = 2;
            }
        }
        if (mCurrSingleMode == 1) {
            refreshBookshelfBar(false);
            refreshPdfWindow(true);
        } else if (mCurrSingleMode == 2) {
            refreshBookshelfBar(true);
            refreshPdfWindow(true);
        }
    }

    private void refreshAdapters() {
        int networkType = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        currentBookId = CartoonTool.getCurrentBookId();
        refreshPageViews();
        // Adapters are re-notified only for network type 3, and only when a visible page that is
        // not a placeholder still has no bitmap.
        if (networkType == 3) {
            // 检查可见页中是否有未加载出图片的页面
            boolean hasMissingImages = false;
            ViewGroup currentPage = getPageContainer();
            if (currentPage != null) {
                int count = currentPage.getChildCount();
                if (count > 0) {
                    // Scans the children from last to first and stops at the first page missing
                    // its image. Every child must be a CartoonPageView tagged with its Page.
                    int index = count - 1;
                    while (index >= 0) {
                        CartoonPageView pageView = (CartoonPageView) currentPage.getChildAt(index);
                        if (!CartoonTool.isPlaceholderPage(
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
                // Uses the same pager-or-list decision as turnToPreviousPage, so only the adapter
                // in use is notified.
                if (CartoonHelper.isPagerMode(chapterIndex, readMode, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Returns the value it sets, so a caller can use the assignment inside an expression.
     */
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
        // The check runs later through the handler. The dialog appears only if the page container
        // holds at most one child and no control window is showing. A parent that is null or not a
        // ViewGroup counts as one child.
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
                if ((currentPage != null && currentPage instanceof ViewGroup ? ((ViewGroup) currentPage)
                    .getChildCount() : 1) <= 1
                    && (windowControlOf(ActivityCartoon.this) == null
                    || !currentWindowControlOf(ActivityCartoon.this).hasShowWindow())) {
                    if (aMark != null) {
                        if (StringUtil.isEmpty(aMark.readPosition))
                            return;
                        // position[0] is the chapter and position[1] the page. The chapter name
                        // lookup treats the chapter as one-based. For example, chapter 3 reads
                        // index 2, and 0 or 1 both read index 0.
                        final int[] position = CartoonTool.parsePosition(aMark.readPosition);
                        if (!getBookManager(ActivityCartoon.this).shouldSyncPosition(aMark.readPosition))
                            return;
                        // When asking is turned off, it jumps straight to the synced position,
                        // with no dialog and no tracking.
                        if (!shouldAskSyncProgress(ActivityCartoon.this)) {
                            jumpToPosition(ActivityCartoon.this,
                                getBookManager(ActivityCartoon.this).getBookId(), position[0], position[1]);
                        } else {
                            Spanned text;
                            String progressDisplay;
                            String chapterDisplay;
                            {
                                String time = getString(ConfigMgr.getInstance()
                                    .getGeneralConfig().mEnableNight
                                    ? R.string.cloud_load_book_sys_night
                                    : R.string.cloud_load_book_sys);
                                // A sync made today shows the "today" text. Any other day shows
                                // the date as yyyy-MM-dd.
                                progressDisplay = Util.compareToday(aMark.syncTime,
                                    System.currentTimeMillis())
                                    ? getString(R.string.today)
                                    : Util.getyyyy_MM_dd(aMark.syncTime);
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
                                // The format arguments are the day, the HH:mm time, the device
                                // name (or a fallback when empty) and the chapter plus page text.
                                // The template depends on night mode and is parsed as HTML.
                                text = Html.fromHtml(
                                    String.format(time, progressDisplay,
                                        Util.getHH_mm(aMark.syncTime), StringUtil
                                            .isEmpty(aMark.deviceName)
                                            ? getString(R.string.device_none)
                                            : aMark.deviceName, chapterDisplay));
                            }

                            getAlertDialogController().setListenerResult(
                                new IDefaultFooterListener() {
                                    @Override
                                    public void onEvent(int what, Object msg) {
                                        // Every dialog event pushes the barrage back by 5000 ms,
                                        // even the ones that return early below.
                                        getBarrageController(ActivityCartoon.this).delayShow(5000L);
                                        if (what == 1) {
                                            return;
                                        }
                                        if (what == 12) {
                                            CartoonEventTracker.trackSyncDialogClick(
                                                accessBookId(ActivityCartoon.this), "\u53d6\u6d88");
                                            return;
                                        }
                                        // A jump happens only when a book manager exists, and only
                                        // a successful jump is tracked.
                                        if (what == 11 && getBookManager(ActivityCartoon.this) != null) {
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
                            // The buttons come from R.array.read_progress_switch. The listener set
                            // above receives their events, so it must be set before showDialog.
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
        if (CartoonHelper.isPagerMode(chapterIndex, readMode, isScreenPortrait())) {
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
        self.scheduleFloatMessage();
    }

    public static DanmuController getBarrageController(ActivityCartoon self) {
        return self.barrageController;
    }

    private void openChapterTail() {
        try {
            // UTF-8 is always supported, but URLEncoder.encode still declares the checked
            // exception caught below.
            String costURL = URL.URL_MORE_BOOK
                + cartoonReader.getBookId() + "&bn=" + URLEncoder.encode(cartoonReader.getBook().mName, "UTF-8");

            costURL = URL.appendURLParam(costURL);

            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (CartoonHelper.shouldNaviOnline()) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = costURL;
            }
            boolean needRemoveBookShelf = needRemoveBookShelf();

            CartoonHelper.setNeedShowTail(false);

            Bundle bundle = new Bundle();
            bundle.putString("id", cartoonReader.getBookId());
            bundle.putInt("chapterId", cartoonReader.chapterId);
            bundle.putInt("fromType", 1);
            if (cartoonReader.getBook() != null) {
                bundle.putString("name", cartoonReader.getBook().mName);
            }
            // overStatus is 1 for a completed book and 0 otherwise.
            if (!cartoonReader.isCompleted()) {
                bundle.putInt("overStatus", 0);
            } else {
                bundle.putInt("overStatus", 1);
            }
            bundle.putBoolean("needRemoveBookShelf",
                needRemoveBookShelf);

            // Progress is saved before the plugin page opens.
            saveReadProgress();
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            String className = "ChapterTailFragment";
            int resultCode = -1;
            boolean result = true;
            String pluginFile = PluginRouter.getPluginPath("pluginwebdiff_bookstore2");
            // The plugin path is put in front of the class name, giving
            // "<pluginPath>/ChapterTailFragment".
            className = pluginFile + "/" + className;
            PluginRouter.openPlugin(result, this, className, bundle, resultCode, true);
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

}
