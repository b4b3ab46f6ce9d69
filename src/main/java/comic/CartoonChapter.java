package comic;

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

    /** One picture page; its image is fetched from imageUrl into imagePath. */
    public static class Page {
        public CartoonChapter chapter;
        public int chapterId;
        public int pageIndex;
        public String imageUrl;
        public String imagePath;
        public volatile boolean loading;
    }
}
