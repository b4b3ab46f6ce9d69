package comic;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a cartoon and its pages.
 */
public class CartoonChapter {
    public String bookName;
    public int chapterId;
    public String chapterName;
    public List<Page> pages = new ArrayList<Page>();
    public String bookId;
    /** The chapter's default read mode, and its display-mode flags (CartoonHelper). */
    public int position = -1;
    public int screenMode;

    /** A chapter that has list modes and no pager mode reads only as a list. */
    public boolean isListMode() {
        return (screenMode & 5) == 0 && (screenMode & 10) != 0;
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getFirstPageIndex() {
        return pages.isEmpty() ? 0 : pages.get(0).pageIndex;
    }

    public Page getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /** One picture page; its image is fetched from imageUrl into imagePath. */
    public static class Page {
        public CartoonChapter chapter;
        public int chapterId;
        public int pageIndex;
        public String imageUrl;
        public String imagePath;
        public volatile boolean loading;
        public Bitmap bitmap;
        /** How many danmu the page has (-1 until they were loaded). */
        public int danmuCount = -1;

        public int getDanmuCount() {
            return danmuCount;
        }

        /** Frees the decoded picture of a page scrolled out of sight. */
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
