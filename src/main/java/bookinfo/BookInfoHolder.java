package bookinfo;

import java.util.List;

/**
 * The body of a book's popup/fee answer (read from JSON): the popup items and the book's data.
 */
public class BookInfoHolder {
    public List<FeeInfo> items;
    public BookInfo bookInfo;
    public BookDetail bookDetail;
    public List<ListItem> bookList;
    public ExtraInfo extraInfo;

    /** One popup item; type says which popup it is, e.g. "vip_popup". */
    public static class FeeInfo {
        public String type;
    }

    /** A floating message shown over the reader; type "full_h5" opens its page full screen. */
    public static class ChargeInfo {
        public String type;
    }

    public static class PromoInfo {
    }

    public static class BookInfo {
    }

    public static class BookDetail {
    }

    public static class ListItem {
    }

    public static class ExtraInfo {
    }
}
