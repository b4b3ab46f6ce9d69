package app.download.fee;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;

/** Asks the fee of a chapter pack at url; the result is the server's ChapPackFeeInfo, with the caller's names and download url where it gives none. */
public class ChapPackFeeTask extends ChapterTask {
    private final String mUrl;
    private final ChapPackFeeInfo mInfo;

    public ChapPackFeeTask(String url, int type, ChapPackFeeInfo info) {
        mUrl = url;
        mInfo = info;
    }

    @Override
    String getUrl() {
        return mUrl;
    }

    @Override
    Object parse(String body) {
        ChapPackFeeInfo f = JSON.parseObject(body, ChapPackFeeInfo.class);
        if (f == null || f.bookId <= 0) {
            return null;
        }
        if (f.bookName == null) f.bookName = mInfo.bookName;
        if (f.displayBookName == null) f.displayBookName = mInfo.displayBookName;
        if (f.downloadURL == null) f.downloadURL = mInfo.downloadURL;
        return f;
    }
}
