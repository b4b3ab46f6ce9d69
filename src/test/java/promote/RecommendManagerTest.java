package promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The delivery channel's exit recommendation: asked once per book, offered once per book. */
@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest {

    private static RecommendManager askFor(String bookId) throws InterruptedException {
        LocalServer.start();
        SPHelper.getInstance().setString("toufang_channels", Device.getCustomerId());
        RecommendManager m = RecommendManager.getInstance();
        m.clear();
        m.onBookOpened("/books/" + bookId + ".ebk", true);
        assertTrue(m.shouldShow(bookId));
        m.show(bookId);
        assertFalse(m.shouldShow(bookId));
        for (int i = 0; i < 100 && RecommendManager.requesting; i++) {
            Thread.sleep(50);
        }
        return m;
    }

    @Test
    public void aDeliveredBookGetsItsRecommendationAndTheExitWindowOnce() throws Exception {
        RecommendManager m = askFor("1001");
        for (int i = 0; i < 100 && !m.hasRecommendData(); i++) {
            Thread.sleep(50);
        }
        assertTrue(m.isRecommendedBook("1001"));
        assertEquals(RecommendManager.ViewType.VIEW_TYPE_RECOMMEND_BOOKS, m.getViewType());
        assertEquals("Stone and Salt", m.getRecommendBookBean().books.get(0).name);
        assertTrue(m.shouldShow(true, 30, 600, "1001", false, "-1", "1001"));
        assertFalse(m.shouldShow(true, 30, 600, "1001", false, SPHelper.getInstance().getString("popBookId", "-1"), "1001"));
    }

    @Test
    public void noRecommendationOrNoDeliveryChannelOffersNothing() throws Exception {
        RecommendManager m = askFor("1003");
        assertFalse(m.hasRecommendData());
        assertNull(m.getViewType());
        assertFalse(m.shouldShow(true, 30, 600, "1003", false, "-1", "1003"));
        SPHelper.getInstance().setString("toufang_channels", "");
        assertFalse(m.isRecommendEnabled());
        assertFalse(m.shouldShow("1002"));
    }
}
