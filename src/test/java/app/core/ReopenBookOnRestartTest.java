package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.StartExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Alone in its class: the state it leaves (a book read, the app just left) would reopen that book in a later test's start. */
@RunWith(RobolectricTestRunner.class)
public class ReopenBookOnRestartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRestartSoonAfterLeavingTheAppInTheReaderReopensTheBook() throws Exception {
        File book = OpenBookTest.twoChapters(tmp);
        OpenBookTest.openFromShelf(book);
        OpenBookTest.reading.pause().stop().destroy();
        StartExample.welcome.pause().stop().destroy();
        StartExample.shelf.pause().stop().destroy();
        StartExample.startApp();
        Intent open = shadowOf(StartExample.shelf.get()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), open.getComponent().getClassName());
        assertEquals(book.getPath(), open.getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH));
    }
}
