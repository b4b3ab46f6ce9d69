package comic;

import java.util.List;

/**
 * The pages a cartoon view shows, chapter after chapter. Placeholder pages (no chapter, page index
 * Integer.MIN_VALUE before the first chapter, Integer.MAX_VALUE after the last) open the
 * neighbouring chapter when reached.
 */
public interface ChapterList {
    /** The list that holds the pages; the members below go to it. */
    PageList getPages();

    default int getSize() {
        return getPages().getSize();
    }

    default CartoonChapter.Page get(int position) {
        return getPages().get(position);
    }

    /** The position of a chapter's page, -1 when it is not shown. */
    default int indexOf(int chapterId, int pageIndex) {
        return getPages().indexOf(chapterId, pageIndex);
    }

    default List<CartoonChapter.Page> getData() {
        return getPages().getData();
    }

    default int getFirstChapterId() {
        return getPages().getFirstChapterId();
    }

    default int getLastChapterId() {
        return getPages().getLastChapterId();
    }

    default void prependPages(List<CartoonChapter.Page> pages) {
        getPages().prependPages(pages);
    }

    default void appendPages(List<CartoonChapter.Page> pages) {
        getPages().appendPages(pages);
    }

    default void addStartPage() {
        getPages().addStartPage();
    }

    default void appendEndPage() {
        getPages().appendEndPage();
    }

    /** Drops the placeholder before the first chapter (there is none before chapter 1). */
    default void reset() {
        getPages().reset();
    }

    default void clearPages() {
        getPages().clearPages();
    }

    /** Drops the pages and frees their pictures. */
    default void clear() {
        getPages().clear();
    }
}
