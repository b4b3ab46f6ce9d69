package app.ad.chapter;

import android.util.SparseBooleanArray;

/**
 * The chapter-end footers of one book: from which chapter they are laid out and how the reader
 * voted on a chapter (like or dislike). Ad packages for a chapter come from the ad plugin, which
 * this build lacks, so no chapter has ad info.
 */
public class ChapterAdService {

    public interface ChapterAdRefreshListener {
        void onRefresh();
    }

    /** The ad package shown under a chapter and its place in the order of shown footers. */
    public static class ChapterAdInfo {
        public int packageIndex;
        public int orderId;
    }

    public final String bookId;
    private final SparseBooleanArray votes = new SparseBooleanArray();
    private ChapterAdRefreshListener refreshListener;
    private int loadedFrom = -1;

    public ChapterAdService(String bookId) {
        this.bookId = bookId;
    }

    public void setRefreshListener(ChapterAdRefreshListener listener) {
        refreshListener = listener;
    }

    /** Starts the footers from chapter on; the pages are laid out again with them. */
    public void load(int chapter) {
        loadedFrom = chapter;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void preload(int chapter) {
        if (loadedFrom < 0 || chapter < loadedFrom) {
            load(chapter);
        }
    }

    public ChapterAdInfo getAdInfo(int chapter, boolean current) {
        return null;
    }

    /** The reader shows chapter: footers are needed from the next one on. */
    public void notifyChapterShown(int chapter) {
        preload(chapter + 1);
    }

    /** Keeps the vote and lays the footers out again so they show it. */
    public void reportVote(int chapter, boolean positive) {
        votes.put(chapter, positive);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** 1 liked, -1 disliked, 0 no vote on the chapter. */
    public int getVote(int chapter) {
        int i = votes.indexOfKey(chapter);
        return i < 0 ? 0 : votes.valueAt(i) ? 1 : -1;
    }
}
