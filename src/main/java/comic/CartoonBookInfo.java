package comic;

import java.util.List;

/**
 * A cartoon's description from the catalogue.
 */
public class CartoonBookInfo {
    public String bookId;
    public String bookName;
    public String author;
    public int chapterCount;
    /** The page being shown: its chapter, page, title, display-mode flags and sale (saleType 10 sells the whole book). */
    public int chapterId;
    public int pageIndex;
    public String title;
    public int readMode;
    public int screenType;
    public int saleType;
    public PayInfo payInfo;

    public static class PayInfo {
        public boolean purchased;
        public List<PayAction> actions;

        /** type "api_command" buys through url in place; "half_h5" opens url as the fee page. */
        public static class PayAction {
            public String type;
            public String url;
        }
    }
}
