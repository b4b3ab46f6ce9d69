package com.torbedor.iReader.read.Search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the book open in a core for a keyword, chapter by chapter on a worker thread, and lists
 * the places found in book order. One place is the selection, which next and previous move to.
 * The listener hears on the main thread: start, each chapter that added places, and the end
 * (isAll: the whole book was searched; isClear: nothing was found).
 */
public class Searcher {
    public interface OnSearchListener {
        void onSearchStart();

        void onSearchComplete(boolean isAll, boolean isClear);

        void onSearchChange();
    }

    private static final int CONTEXT_CHARS = 20;

    private final LayoutCore mCore;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<SearchItem> mItems = new ArrayList<>();
    private OnSearchListener mListener;
    private String mKeywords;
    private int mSelect = -1;
    private volatile int mRun;

    public Searcher(LayoutCore core) {
        mCore = core;
    }

    public void setListener(OnSearchListener listener) {
        mListener = listener;
    }

    public String getSearchKeywords() {
        return mKeywords;
    }

    public List<SearchItem> getItems() {
        return mItems;
    }

    /** Starts a new search; a search still running stops and its places are dropped. */
    public void search(final String keywords) {
        final int run = ++mRun;
        mKeywords = keywords;
        mItems.clear();
        mSelect = -1;
        if (mListener != null) mListener.onSearchStart();
        if (TextUtils.isEmpty(keywords)) {
            finish(run, true);
            return;
        }
        final int count = mCore.getChapterCount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int c = 0; c < count && run == mRun; c++) {
                    final List<SearchItem> found = find(c, keywords);
                    if (!found.isEmpty()) {
                        mMain.post(new Runnable() {
                            @Override
                            public void run() {
                                if (run != mRun) return;
                                mItems.addAll(found);
                                if (mListener != null) mListener.onSearchChange();
                            }
                        });
                    }
                }
                if (run == mRun) finish(run, true);
            }
        }, "book-search").start();
    }

    private List<SearchItem> find(int chapter, String keywords) {
        List<SearchItem> found = new ArrayList<>();
        String text = mCore.getChapterContent(chapter);
        if (text == null) return found;
        String name = mCore.getChapterNameByPosition(LayoutCore.createPosition(chapter, 0, false));
        for (int i = text.indexOf(keywords); i >= 0; i = text.indexOf(keywords, i + keywords.length())) {
            int from = Math.max(0, i - CONTEXT_CHARS);
            int to = Math.min(text.length(), i + keywords.length() + CONTEXT_CHARS);
            found.add(new SearchItem(LayoutCore.createPosition(chapter, i, false), name,
                    text.substring(from, to).replace('\n', ' ')));
        }
        return found;
    }

    private void finish(final int run, final boolean isAll) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (run != mRun && isAll) return;
                if (mListener != null) mListener.onSearchComplete(isAll, mItems.isEmpty());
            }
        });
    }

    /** Stops a running search; the places found so far stay listed. */
    public void exit() {
        int run = ++mRun;
        finish(run, false);
    }

    /** Stops a running search and drops its places and keywords (the text they point into changed). */
    public void reset() {
        ++mRun;
        mKeywords = null;
        mItems.clear();
        mSelect = -1;
    }

    public void setSelectPosition(int index) {
        mSelect = index;
    }

    public void gotoNextPage() {
        gotoItem(mSelect + 1);
    }

    public void gotoPrevPage() {
        gotoItem(mSelect - 1);
    }

    private void gotoItem(int index) {
        if (index < 0 || index >= mItems.size()) return;
        mSelect = index;
        mCore.onGotoPosition(mItems.get(index).mSearchPositionS);
    }
}
