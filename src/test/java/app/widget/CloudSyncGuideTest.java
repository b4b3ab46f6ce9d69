package app.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookshelf.sync.BookshelfSyncManager;

/** The cloud-sync guide a new user sees once on the shelf; sync results wait until it is closed. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncGuideTest {

    static BookShelfFragment shelf() {
        ActivityBookShelf shelf = StartExample.startApp();
        shelf.mainTabFragment.tabFrameLayout.getTab(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BookShelfFragment) shelf.mainTabFragment.getTabFragment(0);
    }

    /** The shelf outlives a test: its tabs would still answer the next start's mode change. */
    @After
    public void closeTheShelf() {
        StartExample.shelf.pause().stop().destroy();
    }

    /** A new user's first shelf shows the guide; "got it" closes it for good and lets sync results show. */
    @Test
    public void newUserSeesGuideOnce() {
        BookShelfFragment page = shelf();
        CloudSyncGuide guide = page.cloudGuide;
        assertTrue(guide.isShowing());
        assertFalse(BookshelfSyncManager.getInstance().resumed);
        guide.knowButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShowing());
        assertTrue(SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false));
        assertTrue(BookshelfSyncManager.getInstance().resumed);
        // the next shelf shows no guide
        page.showCloudGuide();
        assertFalse(page.cloudGuide.isShowing());
        assertTrue(BookshelfSyncManager.getInstance().resumed);
    }

    /** A cancelled guide is not marked seen; a user who is not new gets no guide. */
    @Test
    public void cancelAndOldUser() {
        BookShelfFragment page = shelf();
        page.cloudGuide.cancel();
        assertFalse(page.cloudGuide.isShowing());
        assertFalse(SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false));
        page.showCloudGuide();
        assertTrue(page.cloudGuide.isShowing());
        page.cloudGuide.cancel();
        SPHelper.getInstance().setBoolean(CloudSyncGuide.cloudNewUserTag, false);
        page.showCloudGuide();
        assertFalse(page.cloudGuide.isShowing());
        assertTrue(BookshelfSyncManager.getInstance().resumed);
    }
}
