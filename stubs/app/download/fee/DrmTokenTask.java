// Stands in for the DRM token service of serialized books: no rights server here, so every token request is refused.
package app.download.fee;

import com.torbedor.iReader.app.IreaderApplication;

import task.TaskObserver;

public class DrmTokenTask extends ChapterTask {
    private final int mBookId;
    private final int mChapterId;

    public DrmTokenTask(int bookId, int chapterId, boolean cancelProgress) {
        mBookId = bookId;
        mChapterId = chapterId;
    }

    /** A token asked for while a page is laid out: refused, so the token is empty. */
    public static byte[] getDrmToken(int bookId, int chapterIndex, StringBuilder msg) {
        return new byte[0];
    }

    @Override
    String getUrl() {
        return "drm-token:" + mBookId + "/" + mChapterId;
    }

    @Override
    int getBookId() {
        return mBookId;
    }

    @Override
    void start(TaskObserver done) {
        IreaderApplication.getInstance().runOnMainThread(() -> done.onTaskFinished(null, false, null));
    }
}
