package app.reader.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Leaving the reader keeps the reading position: the book opens again where it was left. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExitTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void backLeavesTheReaderAndTheBookReopensAtThatPage() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		Intent open = reader.getIntent();
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("第二章 继续", reader.getReadFragment().getLayoutCore().getChapterNameCur());
		reader.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(reader.isFinishing());

		Activity_BookBrowser_TXT again = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第二章 继续", again.getReadFragment().getLayoutCore().getChapterNameCur());
	}
}
