package download;

/**
 * Progress of a chapter pack download (a book's chapters fetched as one task), reported to
 * listeners as the chapters arrive.
 */
public class DownloadProgressHost {

    public static class Progress {
        /** The chapter (from 1) the download has reached. */
        public int chapterIndex;
        /** Chapters done so far, of total. */
        public int current;
        public int total;
    }

    public interface Listener {
        void onEventProgress(Progress progress, boolean isPause);
    }
}
