package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tip asking to switch notifications on, shown over the main screen when a trigger holds. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTipTest {

    static void notificationsOn(Context c, boolean on) {
        shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(on);
    }

    /** After a sign-in today, with notifications off, the main screen opens with the tip at its bottom. */
    @Test
    public void signInTodayShowsTip() {
        notificationsOn(RuntimeEnvironment.getApplication(), false);
        SPHelperTemp.getInstance().setLong(NotifyTipHelper.SIGN_IN_SUCCESS_KEY, System.currentTimeMillis());
        ActivityBookShelf shelf = StartExample.startApp();
        shadowOf(Looper.getMainLooper()).idle();
        View tip = shelf.getWindow().getDecorView().findViewById(R.id.notification_switch_view);
        assertNotNull(tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    /** No tip while notifications are on, or on the day one was shown already, or with no trigger. */
    @Test
    public void tipRules() {
        ActivityBookShelf shelf = StartExample.startApp();
        SPHelperTemp.getInstance().setLong(NotifyTipHelper.SIGN_IN_SUCCESS_KEY, System.currentTimeMillis());
        notificationsOn(shelf, true);
        assertFalse(NotifyTipHelper.canShowPushTip(NotifyTipHelper.TYPE_SIGN_IN));
        notificationsOn(shelf, false);
        assertTrue(NotifyTipHelper.canShowPushTip(NotifyTipHelper.TYPE_SIGN_IN));
        NotifyTipHelper.saveDialogShowTime();
        assertFalse(NotifyTipHelper.canShowPushTip(NotifyTipHelper.TYPE_SIGN_IN));
        SPHelperTemp.getInstance().setLong(NotifyTipHelper.DIALOG_SHOW_TIME_KEY, 0);
        SPHelperTemp.getInstance().setLong(NotifyTipHelper.SIGN_IN_SUCCESS_KEY, -1);
        assertFalse(NotifyTipHelper.canShowPushTip(NotifyTipHelper.TYPE_SIGN_IN));
        // read time counts only for the "mine" tab, and only past 15 minutes
        SPHelperTemp.getInstance().setInt("shelfTotalTodayTime", 16);
        assertTrue(NotifyTipHelper.canShowPushTip(NotifyTipHelper.TYPE_MINE_TAB));
        assertFalse(NotifyTipHelper.canShowPushTip(NotifyTipHelper.TYPE_HOME_TAB));
    }

    /** A closed tip stays away for a day. */
    @Test
    public void closedTipWaitsADay() {
        ActivityBookShelf shelf = StartExample.startApp();
        notificationsOn(shelf, false);
        SPHelperTemp.getInstance().setLong(NotifyTipHelper.TIP_CLOSE_TIME_KEY, 0);
        assertTrue(ShelfTipManager.getInstance().canShowTip());
        ShelfTipManager.getInstance().dismissTip();
        assertFalse(ShelfTipManager.getInstance().canShowTip());
    }
}
