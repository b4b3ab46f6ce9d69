package danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.danmu.DanmuInfo;
import app.danmu.DanmuItem;
import app.http.HttpEvent;
import app.http.HttpEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The comic reader's danmu: publishing, fetching a page's danmu and the per-page counts. */
@RunWith(RobolectricTestRunner.class)
public class DanmuFetcherTest {
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final HttpEventListener listener = new HttpEventListener() {
        @Override
        public void onHttpEvent(HttpEvent event, int what, Object result) {
            answers.add(what == HttpEvent.EVENT_STRING ? result : "error " + what);
        }
    };

    @Before
    public void startServer() {
        LocalServer.start();
    }

    private String answer() throws InterruptedException {
        Object a = answers.poll(20, TimeUnit.SECONDS);
        assertTrue("answer " + a, a instanceof String && !((String) a).startsWith("error"));
        return (String) a;
    }

    @Test
    public void publishedDanmuComesBackInItsPageAndInTheCounts() throws Exception {
        DanmuFetcher fetcher = new DanmuFetcher();
        fetcher.publishDanmu("what a panel", "bk7", 3, 2, listener);
        DanmuInfo mine = fetcher.parseDanmu(answer());
        assertEquals("what a panel", mine.getContent().toString());
        assertEquals(DanmuInfo.TYPE_MINE, mine.type);

        fetcher.loadDanmuList("bk7", 3, 2, 1, listener, null);
        List<DanmuInfo> page = fetcher.parseDanmuList(answer());
        assertEquals(1, page.size());
        assertEquals(mine.bulletId, page.get(0).bulletId);

        fetcher.requestDanmuCount("bk7", 3, 2, listener, null);
        HashMap<Integer, HashMap<Integer, Integer>> counts = fetcher.parseChapterCounts(answer());
        assertEquals(Integer.valueOf(1), counts.get(3).get(2));
    }

    @Test
    public void aRepeatedCountRequestForTheSameChapterIsNotSent() throws Exception {
        DanmuFetcher fetcher = new DanmuFetcher();
        fetcher.requestDanmuCount("bk8", 1, 2, listener, null);
        answer();
        fetcher.requestDanmuCount("bk8", 1, 2, listener, null);
        assertNull(answers.poll(1, TimeUnit.SECONDS));
        fetcher.requestDanmuCount("bk8", 2, 2, listener, null);
        answer();
    }

    @Test
    public void emptyOrRefusedAnswersParseToNothing() throws Exception {
        DanmuFetcher fetcher = new DanmuFetcher();
        fetcher.publishDanmu(" ", "bk9", 1, 1, listener);
        assertNull(fetcher.parseDanmu(answer()));
        assertNull(fetcher.parseChapterCounts("{\"code\":5,\"body\":{}}"));
        assertTrue(fetcher.parseChapterCounts("{\"body\":{\"chapter_counts\":\"{}\"}}").isEmpty());
        assertNull(fetcher.parseDanmuList("{\"code\":0}"));
    }

    /** An own danmu is drawn on its plate, which measure sizes to the text. */
    @Test
    public void ownDanmuIsDrawnOnItsMeasuredPlate() {
        DanmuInfo mine = new DanmuInfo();
        mine.type = DanmuInfo.TYPE_MINE;
        mine.content = "mine";
        DanmuItem item = new DanmuItem(mine);
        item.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(item.getWidth() > 0);
        assertEquals(item.getWidth(), mine.getBackground().getBounds().width());
    }
}
