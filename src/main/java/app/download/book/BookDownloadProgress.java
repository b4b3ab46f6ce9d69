package app.download.book;

/** A whole-book download: chapters start..total (from 1, both included); current is the next to fetch. */
public class BookDownloadProgress {
    public final int start;
    public final int total;
    public int current;

    public BookDownloadProgress(int start, int total) {
        this.start = start;
        this.total = total;
        this.current = start;
    }
}
