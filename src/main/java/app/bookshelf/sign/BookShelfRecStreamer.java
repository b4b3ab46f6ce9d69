package app.bookshelf.sign;

/**
 * 书摘里推荐的主播；tag 标在卡片上
 */
public class BookShelfRecStreamer extends PopupConfig {
    public String id;
    public String tag;
}
