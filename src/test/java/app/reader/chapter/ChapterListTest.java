package app.reader.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.vellelor.iReaderFree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The catalogue window opened from the reading menu: its chapter page jumps; a bookmark added from the more menu is kept with the book. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens the reader on a two-chapter book and its menu (the search key opens it). */
	public static BookBrowserFragment readerWithMenu(TemporaryFolder tmp) throws Exception {
		return readerWithMenu(tmp, 0);
	}

	/** The more menu offers bookmarks and reading aloud for a book the store knows (storeId above 0). */
	public static BookBrowserFragment readerWithMenu(TemporaryFolder tmp, int storeId) throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp), storeId);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		idle();
		return reader.getReadFragment();
	}

	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void catalogueJumpsToTheTappedChapter() throws Exception {
		BookBrowserFragment reading = readerWithMenu(tmp);
		reading.getReadMenuBar().mMenuLayout.getChildAt(0).performClick();
		idle();
		assertTrue(reading.getMControl().isShowing(900000008));
		RecyclerView chapters = reading.getMControl().getWindow(900000008).findViewById(R.id.recycler_view_id);
		assertEquals(2, chapters.getAdapter().getItemCount());
		chapters.findViewHolderForAdapterPosition(1).itemView.performClick();
		idle();
		assertEquals("第二章 继续", reading.getLayoutCore().getChapterNameCur());
	}

	@Test
	public void bookmarkAddedFromTheMoreMenuIsKeptWithTheBook() throws Exception {
		BookBrowserFragment reading = readerWithMenu(tmp, 10001);
		reading.getReadMenuBar().moreView.performClick();
		idle();
		withText(reading.getMControl().getWindow(900000001), "书签").performClick();
		idle();
		assertEquals(1, reading.getBookInfo().getBookMarks().size());

		reading.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		idle();
		reading.getReadMenuBar().mMenuLayout.getChildAt(0).performClick();
		idle();
		assertTrue(reading.getMControl().isShowing(900000008));
		assertTrue(reading.getBookInfo().getBookMarks().get(0) instanceof BookMark);
	}
}
