package promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowTouFangRecommend;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;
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
        for (int i = 0; i < 400 && RecommendManager.requesting; i++) {
            Thread.sleep(50);
        }
        return m;
    }

    @Test
    public void aDeliveredBookGetsItsRecommendationAndTheExitWindowOnce() throws Exception {
        RecommendManager m = askFor("1001");
        for (int i = 0; i < 400 && !m.hasRecommendData(); i++) {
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

    @Test
    public void theRecommendWindowShowsARecommendedBookWithItsFirstChapterAndClosesOnX() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        RecommendManager m = askFor("1001");
        for (int i = 0; i < 400 && !m.hasRecommendData(); i++) {
            Thread.sleep(50);
        }
        boolean[] closed = {false};
        WindowTouFangRecommend window = new WindowTouFangRecommend(shelf, w -> {
            closed[0] = true;
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        new WindowControl(shelf).show(900000014, window);
        TextView chapter = window.findViewById(R.id.txt_chapter);
        for (int i = 0; i < 400 && chapter.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String name = ((TextView) window.findViewById(R.id.txt_book_name)).getText().toString();
        assertTrue(name.equals("Stone and Salt") || name.equals("Night Market"));
        assertEquals(name, chapter.getText().toString());
        window.findViewById(R.id.img_close).performClick();
        assertTrue(closed[0]);
    }
}
