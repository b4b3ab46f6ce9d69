package app.download.fee;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.APP;

import task.TaskObserver;

/** Downloads one chapter of a serialized-EPUB book into its chapter file; the result is that file. */
public class ChapterDownloadTask extends ChapterTask {
    private final DownloadInfo mInfo;
    private boolean mOnlineReader;

    public ChapterDownloadTask(BookCatalog catalog, DownloadInfo info) {
        mInfo = info;
    }

    /** The book file the chapter belongs to (what the reader opens). */
    public String getFilePath() {
        return PATH.getSerializedEpubBookDir(mInfo.bookId) + PATH.getRealSerializedepubBookName(mInfo.bookName);
    }

    /** The reader is open on this chapter and waits for it: a failed download is reported to it too. */
    public void setOnlineReader(boolean onlineReader) {
        mOnlineReader = onlineReader;
    }

    @Override
    String getUrl() {
        return mInfo.downloadUrl;
    }

    @Override
    int getBookId() {
        return mInfo.bookId;
    }

    @Override
    String getSavePath() {
        return PATH.getSerializedEpubChapPathName(mInfo.bookId, mInfo.chapterId);
    }

    @Override
    Object parse(String body) {
        return getSavePath();
    }

    /** The reader hears 111 when the chapter file arrived, 112 when it failed (as for online chapters). */
    @Override
    void start(final TaskObserver done) {
        super.start((t, ok, data) -> {
            if (ok || mOnlineReader) {
                APP.sendMessage(ok ? 111 : 112, getSavePath());
            }
            done.onTaskFinished(t, ok, data);
        });
    }
}
