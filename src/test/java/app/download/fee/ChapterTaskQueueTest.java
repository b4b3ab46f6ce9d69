package app.download.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.http.HttpPlumbingTest.await;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import task.TaskObserver;

/** Chapter downloads of the fee dispatcher's queue: a served chapter lands in its file; a failed one waits for retryAll. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTaskQueueTest {

    private static ChapterDownloadTask chapter(int cid) {
        DownloadInfo d = new DownloadInfo();
        d.bookId = 1003;
        d.chapterId = cid;
        d.bookName = "Night Market";
        d.downloadUrl = URL.URL_BASE_PHP + "/store/chapter/file?bid=1003&cid=" + cid;
        return new ChapterDownloadTask(null, d);
    }

    @Test
    public void aChapterLandsAndAFailedOneIsRetried() throws Exception {
        StartExample.startApp();
        AtomicReference<Object[]> got = new AtomicReference<>();
        TaskObserver o = (t, ok, data) -> got.set(new Object[]{ok, data});
        ChapterDownloadTask served = chapter(2);
        served.setObserver(o);
        ChapterTaskQueue.getInstance().enqueue(served);
        assertEquals(true, await(got)[0]);
        assertTrue(FILE.isExist(PATH.getSerializedEpubChapPathName(1003, 2)));

        got.set(null);
        ChapterDownloadTask missing = chapter(13);
        missing.setObserver(o);
        ChapterTaskQueue.getInstance().enqueue(missing);
        assertEquals(false, await(got)[0]);
        got.set(null);
        AtomicReference<Object[]> retried = new AtomicReference<>();
        ChapterTaskQueue.getInstance().retryAll((t, ok, data) -> retried.set(new Object[]{ok}));
        assertEquals(false, await(retried)[0]);
        assertEquals(false, got.get()[0]);
    }
}
