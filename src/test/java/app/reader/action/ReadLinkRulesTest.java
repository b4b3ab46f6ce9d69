package app.reader.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import serial.SerialBookSource;

/** Links tapped in a book's pages: where each kind of link leads. */
@RunWith(RobolectricTestRunner.class)
public class ReadLinkRulesTest {

    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    @Test
    public void aPlainLinkOpensInTheBrowserAndAnAudioLinkDoesNothing() {
        ActivityBookShelf shelf = StartExample.startApp();
        ReadLinkHandler links = new ReadLinkHandler();
        links.handleLink(shelf, null, "iReaderAudio://track/3");
        assertNull(shadowOf(shelf).getNextStartedActivity());

        links.handleLink(shelf, null, "example.com/notes");
        Intent view = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/notes", view.getDataString());
    }

    @Test
    public void aChapterLinkDownloadsIntoTheBookFolderOnly() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        ReadLinkHandler links = new ReadLinkHandler();
        String escaping = PATH.getBookDir() + "../outside.ebk3";
        links.handleLink(shelf, null, "iReaderChap://get?bookid=1001&chapid=2&bookname=../outside");
        assertNull(FileDownloadManager.getInstance().getProperty(escaping));

        File chapter = new File(PATH.getBookDir() + "River.ebk3");
        links.handleLink(shelf, null, "iReaderChap://get?bookid=1001&chapid=2&bookname=River");
        assertNotNull(FileDownloadManager.getInstance().getProperty(chapter.getPath()));
        assertTrue(waitFor(chapter::isFile));
        assertTrue(new String(Files.readAllBytes(chapter.toPath()), StandardCharsets.UTF_8).startsWith("The River Road"));
    }

    @Test
    public void aSeriesLinkPutsThatBookOnTheShelf() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        SerialBookSource series = new SerialBookSource();
        ReadLinkHandler links = new ReadLinkHandler();
        assertFalse(links.handleSerialBookLink(shelf, series, "iReaderSerialBookShelf://1", 1001, false));

        series.request(1001);
        assertTrue(waitFor(() -> series.getBooks(1001) != null));
        int first = series.getBooks(1001).get(0).getBookId();
        assertEquals(first == 1001, links.handleSerialBookLink(shelf, series, "iReaderSerialBookShelf://1", 1001, false));
        assertNotNull(DBAdapter.getInstance().queryBookID(first));
    }
}
