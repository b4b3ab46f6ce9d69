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
        /** The book the tip is for, and the fee page it opens. */
        public String bookId;
        public String feeUrl;
    }

    /** A floating message shown over the reader; type "full_h5" opens its page full screen. */
    public static class ChargeInfo {
        public String type;
        public String id;
        public String text;
        public String url;
        public String action;
    }

    /** The book offered when leaving the cartoon screen; endTime in seconds, shown at most showLimit times. */
    public static class PromoInfo {
        public String id;
        public String bookId;
        public String itemId;
        public String itemName;
        public String title;
        public String content;
        public String linkUrl;
        public String imageRes;
        public long endTime;
        public int showLimit;
    }

    public static class BookInfo {
    }

    /** The audio book to listen to with this one: the entry's text, book id and name (the cartoon reads it as its promo). */
    public static class BookDetail extends PromoInfo {
        public String text;
        public String bookName;
    }

    /** A pendant: the reader's floating message. */
    public static class ListItem extends ChargeInfo {
    }

    /** Told when a book's popup answer comes. */
    public interface Callback {
    }

    /** The book offered when leaving the reader: where it leads, its picture and until when (seconds). */
    public static class ExtraInfo {
        public String bookId;
        public String bookName;
        public int chapterNum;
        public String extra;
        public String url;
        public int statusCode;
        public String summary;
        public String title;
        public String imageRes;
        public long expireTime;
    }
}
