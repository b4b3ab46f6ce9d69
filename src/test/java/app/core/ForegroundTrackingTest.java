package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app going to the background from the shelf tab leaves a reading reminder; coming back clears it. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackingTest {

    @Test
    public void backgroundLeavesReminderAndReturnClearsIt() {
        ActivityBookShelf shelf = StartExample.startApp();
        assertTrue(APP.sIsFontground);
        shelf.mainTabFragment.tabFrameLayout.getTab(0).performClick();
        SPHelper.getInstance().setString("f_BFF0F7E3909B422597094796840A967A", "notification_show");
        StartExample.welcome.pause().stop();
        StartExample.shelf.pause().stop();
        assertFalse(APP.sIsFontground);
        NotificationManager nm = (NotificationManager) shelf.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        String title = shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString();
        assertTrue(title, title.contains("热门好书") || title.startsWith("上次看过的"));

        StartExample.shelf.restart();
        assertTrue(APP.sIsFontground);
        assertEquals(0, shadowOf(nm).size());
    }
}
