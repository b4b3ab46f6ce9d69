package recommend;

/**
 * Told when paging runs past the book's ends.
 */
public interface BookRecommendData {
    void onLastChapter();

    void onFirstChapter();
}
