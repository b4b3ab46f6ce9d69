package comic;

import java.util.List;

/**
 * The pages a cartoon view shows, chapter after chapter. Placeholder pages (no chapter, page index
 * Integer.MIN_VALUE before the first chapter, Integer.MAX_VALUE after the last) open the
 * neighbouring chapter when reached.
 */
public interface ChapterList {
    int getSize();

    CartoonChapter.Page get(int position);

    /** The position of a chapter's page, -1 when it is not shown. */
    int indexOf(int chapterId, int pageIndex);

    List<CartoonChapter.Page> getData();

    int getFirstChapterId();

    int getLastChapterId();

    void prependPages(List<CartoonChapter.Page> pages);

    void appendPages(List<CartoonChapter.Page> pages);

    void addStartPage();

    void appendEndPage();

    /** Drops the placeholder before the first chapter (there is none before chapter 1). */
    void reset();

    void clearPages();

    /** Drops the pages and frees their pictures. */
    void clear();
}
