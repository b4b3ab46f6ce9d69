package app.download.book;

public interface BookDownloadListener {
    void onEventProgress(BookDownloadProgress progress, boolean isCompleted);
}
