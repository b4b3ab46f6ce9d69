package app.reader.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

import app.reader.chapter.ChapterListTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import reader.BookOpener;

/** Leaving the reader keeps the reading position and the shelf shows it; leaving a book that is not on the shelf asks to add it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExitTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void backLeavesTheReaderTheShelfShowsThatPageAndTheBookReopensThere() throws Exception {
		File f = tmp.newFile("tale.txt");
		Files.write(f.toPath(), ("第一章 开端\n甲乙丙\n第二章 继续\n" + String.join("", Collections.nCopies(1000, "丁戊己\n"))).getBytes(StandardCharsets.UTF_8));
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(f);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("第二章 继续", reader.getReadFragment().getLayoutCore().getChapterNameCur());
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ChapterListTest.idle();
		assertTrue(reader.isFinishing());
		// the reader's close message (1111115) reloads the shelf with the book's new record
		BookShelfFragment page = (BookShelfFragment) StartExample.shelf.get().mainTabFragment.getCurrentFragment();
		BookImageView shown = (BookImageView) page.shelfView.getChildAt(0);
		String kept = DBAdapter.getInstance().queryBook(f.getPath()).mReadPosition;
		assertEquals(kept, shown.getHolder(0).mReadPosition);

		// the second page of chapter 2, whatever the screen's page size
		Activity_BookBrowser_TXT again = OpenBookTest.open(reader.getIntent());
		assertEquals(kept, again.getReadFragment().getLayoutCore().getPosition());
	}

	@Test
	public void leavingABookNotOnTheShelfAsksToAddIt() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		BookOpener.openBook(shelf, OpenBookTest.twoChapters(tmp).getPath(), null, true);
		Intent open = shadowOf(shelf).getNextStartedActivity();
		Activity_BookBrowser_TXT reader = OpenBookTest.open(open);
		reader.onBackPressed();
		ChapterListTest.idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChapterListTest.idle();
		assertTrue(reader.isFinishing());
	}
}
