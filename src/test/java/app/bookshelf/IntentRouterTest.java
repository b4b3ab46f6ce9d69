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
import android.app.Dialog;
import android.widget.TextView;

import java.io.File;

import app.util.AesCipher;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.vellelor.iReaderFree.R;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    /** A book link copied to the clipboard shows that book when the shelf gets focus; "read" opens it and empties the clipboard. */
    @Test
    public void clipboardBookOpens() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // the clipboard format: the book id encrypted under the first 16 bytes of the helper's key
        cm.setPrimaryClip(ClipData.newPlainText("", AesCipher.encrypt("#bd:1001#", "CLIPBOARD_KEY_PL")));
        SPHelperTemp.getInstance().setBoolean("PERSONAL_CLIPBOARD", true);
        SPHelper.getInstance().setBoolean("KEY_CLOUD_SYNC_GUIDE", true);
        StartExample.startApp();
        // the device gives the shown window focus (Robolectric's setup() does not)
        StartExample.shelf.windowFocusChanged(true);
        Dialog dialog = null;
        for (int i = 0; i < 400 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            dialog = dialog != null && dialog.findViewById(R.id.book_read_button) != null ? dialog : null;
        }
        assertEquals("The River Road", ((TextView) dialog.findViewById(R.id.book_name)).getText().toString());
        dialog.findViewById(R.id.book_read_button).performClick();
        assertFalse(dialog.isShowing());
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(next.getStringExtra("url").contains("bid=1001"));
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Tapping a chapter-update push opens that shelf book at the pushed chapter. */
    @Test
    public void updatePushOpensChapter() {
        BookItem book = new BookItem("/sdcard/pushed.txt");
        book.mBookID = 4321;
        DBAdapter.getInstance().insertBook(book);
        ActivityBookShelf shelf = StartExample.startApp();
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("three://push/getui"))
                .putExtra("action", "8").putExtra("pushId", "p1")
                .putExtra("data", "{\"type\":6,\"data\":{\"book_id\":4321,\"chapter_id\":3}}");
        shelf.onNewIntent(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/pushed.txt", next.getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH));
        assertEquals(3, next.getIntExtra(Activity_BookBrowser_TXT.KEY_CHAP_ID, -1));
    }

    /** A package pushed for download that is already down goes to the installer as a content Uri it may read. */
    @Test
    public void downloadedPackageGoesToTheInstaller() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        String path = com.torbedor.iReader.fileDownload.FileDownloadConfig.getDownloadFullPath("game.apk");
        new File(path).getParentFile().mkdirs();
        java.nio.file.Files.write(new File(path).toPath(), "apk".getBytes());
        download.DownloadInfo2 done = new download.DownloadInfo2(6, path, "http://127.0.0.1/game.apk", "", "game.apk", "3", 0.0, "Game", true);
        done.fileInfo.status = 4;
        com.torbedor.iReader.fileDownload.FileDownloadManager.getInstance().add(done);
        shelf.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("local://SoftDown"))
                .putExtra("URL", "http://127.0.0.1/game.apk").putExtra("FileName", "game.apk"));
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertEquals("content", next.getData().getScheme());
        assertTrue((next.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals('a', shelf.getContentResolver().openInputStream(next.getData()).read());
    }

    /** A PDF opened from outside while the PDF plugin is missing asks for the plugin and opens no reader. */
    @Test
    public void pdfWithoutPluginOpensNoReader() throws Exception {
        File pdf = File.createTempFile("doc", ".pdf");
        pdf.deleteOnExit();
        ActivityBookShelf shelf = StartExample.startAppSettled();
        shadowOf(shelf.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartExample.shelf.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    /** A push that adds a book kept on the device to the shelf takes its id from the link's bid, here the last parameter. */
    @Test
    public void addBooksPushTakesTheLinksLastBid() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        String path = PATH.getBookDir() + "kept.txt";
        assertTrue(new File(path).createNewFile());
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("three://push/getui"))
                .putExtra("action", "3").putExtra("pushId", "p2")
                .putExtra("data", "{\"type\":4,\"books\":[{\"name\":\"kept\",\"fileName\":\"kept.txt\",\"url\":\"http://127.0.0.1/book?type=1&bid=5678\"}]}");
        shelf.onNewIntent(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5678, DBAdapter.getInstance().queryBook(path).mBookID);
    }
}
