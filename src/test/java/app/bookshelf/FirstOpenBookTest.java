package app.bookshelf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On its first shelf, a device that came for a book is taken to that book. */
@RunWith(RobolectricTestRunner.class)
public class FirstOpenBookTest {

    static ActivityBookShelf start(String user, String device) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("user_name", user).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // the tests of this class share one process: each starts as a first load
        com.torbedor.iReader.DB.SPHelperTemp.getInstance().setBoolean(FirstOpenBook.FIRST_LOAD_PREF_KEY, true);
        return StartExample.startApp();
    }

    /** The page that opens for the shelf's first open, or null when none opened within a few seconds. */
    static Intent opened(ActivityBookShelf shelf) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(shelf).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && String.valueOf(next.getStringExtra("url")).contains("bid=10086")) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The device listed for book 10086 gets that book's page, once. */
    @Test
    public void deviceThatCameForABookOpensIt() {
        ActivityBookShelf shelf = start("u7", "ad-device-7");
        assertTrue(opened(shelf) != null);
        assertFalse(FirstOpenBook.isFirstLoad());
    }

    /** Without a user name nothing is asked, and the first load stays pending. */
    @Test
    public void noUserKeepsFirstLoad() {
        start("", "ad-device-7");
        assertTrue(FirstOpenBook.isFirstLoad());
    }
}
