package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links, pushes and the clipboard reach the main screen through IntentRouter. */
@RunWith(RobolectricTestRunner.class)
public class IntentRouterTest {

    /** A web link handed to the running main screen opens that page. */
    @Test
    public void httpLinkOpensPage() {
        ActivityBookShelf shelf = StartExample.startApp();
        shelf.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page/1")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("http://127.0.0.1/page/1", next.getStringExtra("url"));
    }

    /** The push "check update" link clears the push badge that pushes counted up. */
    @Test
    public void checkUpdateLinkResetsBadge() {
        ActivityBookShelf shelf = StartExample.startApp();
        SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", 5);
        shelf.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("local://CheckUpdateOnline")));
        assertEquals(0, SPHelperTemp.getInstance().getInt("PUSH_BU_NUM_PF", -1));
    }

    /** The clipboard is read only with the user's consent, and a third-party jump is taken once. */
    @Test
    public void clipboardNeedsConsent() {
        ActivityBookShelf shelf = StartExample.startApp();
        ClipboardManager cm = (ClipboardManager) shelf.getSystemService(Context.CLIPBOARD_SERVICE);
        String json = "{\"Action\":\"third_part_jump\",\"Data\":{\"OpenType\":\"always\"}}";
        String text = android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP);
        cm.setPrimaryClip(ClipData.newPlainText("label", text));
        SPHelperTemp.getInstance().setBoolean("PERSONAL_CLIPBOARD", false);
        assertFalse(IntentRouter.isThirdPartJumpPending(shelf));
        assertFalse(IntentRouter.handleClipboardJump(shelf));
        assertNull(IntentRouter.readClipboardText(shelf));
        SPHelperTemp.getInstance().setBoolean("PERSONAL_CLIPBOARD", true);
        assertTrue(IntentRouter.isThirdPartJumpPending(shelf));
        assertTrue(IntentRouter.handleClipboardJump(shelf));
        // the jump empties the clipboard, so it is not taken again
        assertFalse(IntentRouter.handleClipboardJump(shelf));
    }
}
