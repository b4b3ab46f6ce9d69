package barrage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

import app.danmu.DanmuInfo;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import comic.CartoonChapter;
import danmu.DanmuFetcher;

/**
 * The reader's danmu (comments flying over the page): loads the shown page's danmu, lets them fly
 * across an overlay above the pages and publishes what the reader writes. The screen hears of it
 * through the app handler: 920015 when a page's danmu came, 920014 when one was published.
 */
public class BarrageController {
    public static final int MSG_PUBLISHED = 920014;
    public static final int MSG_LOADED = 920015;
    private static final long FLY_MS = 6000L;
    private static volatile boolean sTouching;

    public boolean open;
    private final DanmuFetcher mFetcher = new DanmuFetcher();
    private final List<DanmuInfo> mDanmus = new ArrayList<DanmuInfo>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CartoonChapter.Page mPage;
    private View mPages;
    private FrameLayout mOverlay;
    private int mRows = 1;
    private int mNext;
    private int mLaunched;
    private boolean mLoop;
    private boolean mRunning;
    private boolean mPaused;
    private boolean mShowing;
    private boolean mScrollEnabled = true;
    private int mScrollState;
    private int mFirstVisible;
    private int mVisibleCount;
    private final Runnable mFly = new Runnable() {
        @Override
        public void run() {
            flyNext();
        }
    };

    public void setOpen(boolean open) {
        boolean wasOpen = this.open;
        this.open = open;
        if (!open) {
            stop();
        } else if (!wasOpen && mPage != null) {
            CartoonChapter.Page page = mPage;
            mPage = null;
            setCurrentPage(page);
            setRunning(true);
        }
    }

    /** Touching the pages holds the danmu where they are. */
    public static void onTouchDown() {
        sTouching = true;
    }

    public static void onTouchUp() {
        sTouching = false;
    }

    /** The view that shows the pages (pager or list); the overlay takes its size. */
    public void attachTo(View pages) {
        mPages = pages;
    }

    public CartoonChapter.Page getChapter() {
        return mPage;
    }

    /** Loads the danmu of the page now shown (when danmu are on). */
    public void setCurrentPage(final CartoonChapter.Page page) {
        if (page == mPage) {
            return;
        }
        mPage = page;
        mDanmus.clear();
        mNext = 0;
        clearOverlay();
        if (!open || page == null || page.chapter == null || page.chapter.bookId == null) {
            return;
        }
        mFetcher.loadDanmuList(page.chapter.bookId, page.chapterId, page.pageIndex, 0, new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING || result == null) {
                    return;
                }
                final List<DanmuInfo> list = mFetcher.parseDanmuList((String) result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        page.danmuCount = list.size();
                        if (mPage == page) {
                            mDanmus.addAll(list);
                            APP.sendEmptyMessage(MSG_LOADED);
                        }
                    }
                });
            }
        }, null);
    }

    /** Puts the overlay (rows of flying danmu) over the pages in the root layout. */
    public void show(Activity activity, ViewGroup root, int rows) {
        mRows = Math.max(1, rows);
        if (mOverlay == null) {
            mOverlay = new FrameLayout(activity);
            mOverlay.setClickable(false);
        }
        if (mOverlay.getParent() == null && root != null) {
            root.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setShowing(true);
    }

    /** Lets the danmu fly from the given one on; with loop they start over when all have flown. */
    public void start(int from, boolean loop) {
        mNext = from;
        mLoop = loop;
        setRunning(true);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mFly);
        clearOverlay();
    }

    public void setRunning(boolean running) {
        mRunning = running;
        mHandler.removeCallbacks(mFly);
        if (running) {
            mHandler.post(mFly);
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public void setShowing(boolean showing) {
        mShowing = showing;
        setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setVisibility(int visibility) {
        if (mOverlay != null) {
            mOverlay.setVisibility(visibility);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    public void onScrollStateChanged(int state) {
        mScrollState = state;
    }

    public int getScrollState() {
        return mScrollState;
    }

    /** The list rows on screen; the danmu fly only while the page's row is among them. */
    public void setFirstVisible(int first) {
        mFirstVisible = first;
    }

    public void setVisibleCount(int count) {
        mVisibleCount = count;
    }

    /** Hides the danmu for a while (e.g. while a dialog is up), then shows them again. */
    public void delay(long millis) {
        setVisibility(View.GONE);
        delayShow(millis);
    }

    public void delayShow(long millis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setShowing(true);
            }
        }, millis);
    }

    public void hideInput() {
        View view = mOverlay != null ? mOverlay : mPages;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** After a size change the flying danmu start over at the new width. */
    public void relayout() {
        clearOverlay();
        if (mOverlay != null) {
            mOverlay.requestLayout();
        }
    }

    public void release(Object listAdapter, Object pagerAdapter) {
        stop();
        if (mOverlay != null && mOverlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
        mOverlay = null;
        mPages = null;
    }

    /** Publishes the reader's danmu on the page shown; it flies at once when the server took it. */
    public void send(String content) {
        final CartoonChapter.Page page = mPage;
        if (page == null || page.chapter == null || content == null || content.trim().length() == 0) {
            return;
        }
        mFetcher.publishDanmu(content, page.chapter.bookId, page.chapterId, page.pageIndex, new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING || result == null) {
                    return;
                }
                final DanmuInfo danmu = mFetcher.parseDanmu((String) result);
                if (danmu == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        danmu.type = DanmuInfo.TYPE_MINE;
                        if (mPage == page) {
                            mDanmus.add(danmu);
                            fly(danmu);
                        }
                        APP.sendEmptyMessage(MSG_PUBLISHED);
                    }
                });
            }
        });
    }

    private boolean canFly() {
        boolean rowShown = !(mPages instanceof android.widget.ListView) || mVisibleCount > 0 && mFirstVisible >= 0;
        return mRunning && !mPaused && mShowing && mScrollEnabled && !sTouching && mScrollState == 0 && rowShown && mOverlay != null;
    }

    private void flyNext() {
        if (!mRunning) {
            return;
        }
        if (canFly() && !mDanmus.isEmpty()) {
            if (mNext >= mDanmus.size() && mLoop) {
                mNext = 0;
            }
            if (mNext < mDanmus.size()) {
                fly(mDanmus.get(mNext++));
            }
        }
        mHandler.postDelayed(mFly, FLY_MS / 3);
    }

    private void fly(DanmuInfo danmu) {
        if (mOverlay == null || mOverlay.getWidth() == 0) {
            return;
        }
        final TextView text = new TextView(mOverlay.getContext());
        text.setText(danmu.getContent());
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(2, 0, 0, Color.BLACK);
        text.setBackground(danmu.getBackground());
        text.setPadding(16, 4, 16, 4);
        text.setSingleLine(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (mLaunched++ % mRows) * (int) (text.getTextSize() * 2);
        mOverlay.addView(text, lp);
        text.setTranslationX(mOverlay.getWidth());
        text.animate().translationX(-mOverlay.getWidth()).setDuration(FLY_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (text.getParent() instanceof ViewGroup) {
                    ((ViewGroup) text.getParent()).removeView(text);
                }
            }
        }).start();
    }

    private void clearOverlay() {
        if (mOverlay != null) {
            mOverlay.removeAllViews();
        }
    }
}
