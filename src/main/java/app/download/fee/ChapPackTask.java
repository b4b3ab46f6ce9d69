package app.download.fee;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.app.PATH;

import download.DownloadProgressHost;
import record.ReadTimeRecorder;

/** Downloads a chapter pack (chapters startIndex..endIndex as one file) into the book's serialized-EPUB file. */
public class ChapPackTask extends ChapterTask {
    private final ChapPackFeeInfo mInfo;
    private final int mType;
    private DownloadProgressHost.Listener mListener;

    public ChapPackTask(BookCatalog catalog, ChapPackFeeInfo info, int type) {
        mInfo = info;
        mType = type;
    }

    public void setChapPackListener(DownloadProgressHost.Listener listener) {
        mListener = listener;
    }

    @Override
    String getUrl() {
        return mInfo.downloadURL;
    }

    /** A bought pack's download (type 4) and a pack being bought have their own keys. */
    @Override
    String getKey() {
        String id = String.valueOf(mInfo.bookId);
        return mType == 4 ? ReadTimeRecorder.getPackDownloadPurchasedKey(id) : ReadTimeRecorder.getChapPackKey(id);
    }

    @Override
    int getBookId() {
        return mInfo.bookId;
    }

    @Override
    String getSavePath() {
        return PATH.getSerializedEpubBookDir(mInfo.bookId) + PATH.getRealSerializedepubBookName(mInfo.bookName);
    }

    @Override
    Object parse(String body) {
        if (mListener != null) {
            DownloadProgressHost.Progress p = new DownloadProgressHost.Progress();
            p.total = mInfo.endIndex >= mInfo.startIndex ? mInfo.endIndex - mInfo.startIndex + 1 : 1;
            p.current = p.total;
            p.chapterIndex = Math.max(mInfo.endIndex, mInfo.startIndex);
            mListener.onEventProgress(p, false);
        }
        return mInfo;
    }
}
