package app.reader.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.vellelor.iReaderFree.R;

import app.reader.chapter.ChapterListTest;
import app.reader.chapter.NotesAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A selection on the page: its menu highlights it or writes an idea on it, and the catalogue's notes page lists it and exports the selected notes. */
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A long press selects the page's text; the reading core then asks for the selection menu (message 2000). */
	static BookBrowserFragment select(TemporaryFolder tmp) throws Exception {
		BookBrowserFragment reading = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp)).getReadFragment();
		assertTrue(reading.getLayoutCore().onLongPress(100, 100));
		TwoPointF points = new TwoPointF();
		points.mPoint1 = new PointF(100, 100);
		points.mPoint2 = new PointF(300, 140);
		reading.getHandler().obtainMessage(2000, points).sendToTarget();
		idle();
		assertTrue(reading.getMControl().isShowing(900000003));
		return reading;
	}

	static BookHighLight listedNote(BookBrowserFragment reading) {
		reading.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		idle();
		reading.getReadMenuBar().mMenuLayout.getChildAt(0).performClick();
		idle();
		NotesAdapter notes = notesIn(reading.getMControl().getWindow(900000008));
		assertEquals(1, notes.getItemCount());
		return (BookHighLight) notes.getItem(0);
	}

	static NotesAdapter notesIn(View v) {
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof NotesAdapter) {
			return (NotesAdapter) ((RecyclerView) v).getAdapter();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			NotesAdapter found = notesIn(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void highlightedSelectionIsInTheNotesList() throws Exception {
		BookBrowserFragment reading = select(tmp);
		reading.getMControl().getWindow(900000003).findViewById(R.id.tex_read_highlight_orange).performClick();
		idle();
		assertEquals(-36352, listedNote(reading).color);
	}

	@Test
	public void ideaWrittenOnASelectionIsKeptWithIt() throws Exception {
		BookBrowserFragment reading = select(tmp);
		reading.getMControl().getWindow(900000003).findViewById(R.id.tex_read_highlight_note).performClick();
		idle();
		Dialog idea = ShadowDialog.getLatestDialog();
		((EditText) idea.findViewById(R.id.share_edit_note)).setText("好句");
		((ViewGroup) idea.findViewById(R.id.zyeditor_view)).getChildAt(1).performClick();
		idle();
		assertEquals("好句", listedNote(reading).remark);
	}

	@Test
	public void selectedNotesAreExportedToTheNoteBookFolder() throws Exception {
		BookBrowserFragment reading = select(tmp);
		reading.getMControl().getWindow(900000003).findViewById(R.id.tex_read_highlight_orange).performClick();
		idle();
		String text = listedNote(reading).summary;
		shadowOf(reading.getActivity().getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		View panel = reading.getMControl().getWindow(900000008);
		ChapterListTest.withText(panel, APP.getString(R.string.notes_select)).performClick();
		ChapterListTest.withText(panel, APP.getString(R.string.notes_export)).performClick();
		idle();
		File[] files = new File(PATH.getNoteBook()).listFiles();
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains(text));
	}
}
