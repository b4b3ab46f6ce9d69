/*
 * Declares open, close, refresh, scroll-control and visibility callbacks as one contract for
 * implementers.
 */
package app.reader.chapter;

public interface ChapterActions {
    void onOpen();
    void onClose();
    void onRefresh();
    void setScrollEnabled(boolean enabled);
    void onScrollToTop();
    void setVisible(boolean visible);
}
