package app.reader.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import app.reader.chapter.ChapterListTest;
import app.reader.chapter.NotesAdapter;
import idea.ui.IdeaListAdapter;
import idea.ui.ViewHolderForIdeaList;
import oi.Annotation;
import note.Bookmark;
import store.IdeaStore;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/** A long-pressed selection: its menu highlights, copies, searches it or writes an idea on it; the idea bubbles and the page's idea count list their ideas, where one is written or edited; the catalogue's notes page lists, edits and exports the notes. */
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A long press on the page selects its text and shows the selection menu. */
	public static BookBrowserFragment select(TemporaryFolder tmp) throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		OpenBookTest.press(reader, 100, 100, 1000);
		idle();
		BookBrowserFragment reading = reader.getReadFragment();
		assertTrue(reading.getMControl().isShowing(900000003));
		return reading;
	}

	static BookHighLight listedNote(BookBrowserFragment reading) {
		reading.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		idle();
		reading.getReadMenuBar().mMenuLayout.getChildAt(0).performClick();
		idle();
		NotesAdapter notes = (NotesAdapter) notesIn(reading.getMControl().getWindow(900000008)).getAdapter();
		assertEquals(1, notes.getItemCount());
		return (BookHighLight) notes.getItem(0);
	}

	static RecyclerView notesIn(View v) {
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof NotesAdapter) {
			return (RecyclerView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			RecyclerView found = notesIn(((ViewGroup) v).getChildAt(i));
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

	/** Writes text as an idea on the selection from its menu's note button, in the idea dialog. */
	static void writeIdea(BookBrowserFragment reading, String text) {
		reading.getMControl().getWindow(900000003).findViewById(R.id.tex_read_highlight_note).performClick();
		idle();
		submitIdea(text);
	}

	/** Types text in the idea dialog shown last and sends it. */
	static void submitIdea(String text) {
		Dialog idea = ShadowDialog.getLatestDialog();
		((EditText) idea.findViewById(R.id.share_edit_note)).setText(text);
		((ViewGroup) idea.findViewById(R.id.zyeditor_view)).getChildAt(1).performClick();
		idle();
	}

	static <T extends View> T viewIn(View v, Class<T> type) {
		for (int i = 0; v instanceof ViewGroup && !type.isInstance(v) && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = viewIn(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(v) ? type.cast(v) : null;
	}

	/** Taps the selection menu's button; returns the text selected. */
	private static String tapOnSelection(BookBrowserFragment reading, int button) {
		String text = reading.getLayoutCore().getHighlightContent(-1, 0);
		reading.getMControl().getWindow(900000003).findViewById(button).performClick();
		idle();
		return text;
	}

	@Test
	public void copyPutsTheSelectionOnTheClipboard() throws Exception {
		BookBrowserFragment reading = select(tmp);
		String text = tapOnSelection(reading, R.id.tex_read_highlight_copy);
		ClipboardManager clip = (ClipboardManager) reading.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getText().toString());
	}

	@Test
	public void theKnowledgeSearchOpensOnTheSelection() throws Exception {
		BookBrowserFragment reading = select(tmp);
		String text = tapOnSelection(reading, R.id.tex_read_highlight_knowledge);
		Intent open = shadowOf(reading.getActivity()).getNextStartedActivity();
		assertEquals(ActivityKnowledge.class.getName(), open.getComponent().getClassName());
		assertEquals(text, open.getStringExtra("intent_key_knowledge_query"));
	}

	/** An idea of the idea server added to the notes list gets a row there, beside the highlight. */
	@Test
	public void anIdeaServerNoteInTheNotesListGetsARow() throws Exception {
		BookBrowserFragment reading = select(tmp);
		reading.getMControl().getWindow(900000003).findViewById(R.id.tex_read_highlight_orange).performClick();
		idle();
		listedNote(reading);
		RecyclerView notes = notesIn(reading.getMControl().getWindow(900000008));
		((NotesAdapter) notes.getAdapter()).addNotes(new LinkedList<>(Collections.singletonList(new Note())));
		notes.getAdapter().notifyDataSetChanged();
		idle();
		assertEquals(2, notes.getChildCount());
	}

	@Test
	public void ideaWrittenOnASelectionIsKeptWithIt() throws Exception {
		BookBrowserFragment reading = select(tmp);
		writeIdea(reading, "好句");
		assertEquals("好句", listedNote(reading).remark);
	}

	@Test
	public void theParagraphsIdeaBubbleListsItsIdeasAndAPrivateOneIsEditedThere() throws Exception {
		BookBrowserFragment reading = select(tmp);
		ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself = true;
		writeIdea(reading, "好句");
		BookHighLight light = reading.getBookInfo().loadHighlights().get(0);
		// the reading core reports a tap on the idea bubble of a highlight (its key, kind 1)
		reading.getHandler().obtainMessage(90024, (int) light.id, 1).sendToTarget();
		idle();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		RecyclerView ideas = viewIn(sheet, RecyclerView.class);
		assertEquals(1, ideas.getAdapter().getItemCount());
		ideas.findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();
		submitIdea("改过");
		assertEquals("改过", reading.getBookInfo().loadHighlights().get(0).remark);
		// the sheet's bottom row writes another idea on the paragraph, and the sheet lists it too
		ChapterListTest.withText(sheet, APP.getString(R.string.idea_list_bottom_tip)).performClick();
		idle();
		submitIdea("再写");
		assertEquals(2, ideas.getAdapter().getItemCount());
		// a bubble reported by its paragraph (kind -3) lists the same ideas
		reading.getHandler().obtainMessage(90024, (int) light.groupId, -3).sendToTarget();
		idle();
		assertEquals(2, viewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
	}

	@Test
	public void aPrivateIdeaIsEditedFromTheNotesList() throws Exception {
		BookBrowserFragment reading = select(tmp);
		ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself = true;
		writeIdea(reading, "好句");
		listedNote(reading);
		RecyclerView notes = notesIn(reading.getMControl().getWindow(900000008));
		notes.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		idle();
		ListView menu = viewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		menu.performItemClick(null, 0, 0);
		idle();
		submitIdea("改过");
		assertEquals("改过", reading.getBookInfo().loadHighlights().get(0).remark);
	}

	@Test
	public void thePagesIdeaCountListsItsIdeasWhereOneIsWrittenAndAPrivateOneEdited() throws Exception {
		Activity_BookBrowser_TXT first = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		Bookmark kept = new Bookmark();
		kept.bookId = first.getReadFragment().getBookInfo().getBookItem().mID;
		kept.chapterId = 1;
		kept.remark = "页上的想法";
		kept.unique = "u1";
		kept.privacyType = 1;
		IdeaStore.getInstance().save(kept);
		BookBrowserFragment reading = OpenBookTest.open(first.getIntent()).getReadFragment();
		// the reading core reports a tap on the page's idea count in the bottom bar
		reading.getHandler().sendEmptyMessage(90066);
		idle();
		ListView ideas = reading.getMControl().getWindow(900000002).findViewById(R.id.idea_dialog_listView);
		assertEquals(1, ideas.getAdapter().getCount() - ideas.getFooterViewsCount());
		ChapterListTest.withText(reading.getMControl().getWindow(900000002), APP.getString(R.string.idea_list_bottom_tip)).performClick();
		idle();
		submitIdea("再写");
		assertEquals(2, IdeaStore.getInstance().queryByBookId(kept.bookId).size());
		// the private one opens in the idea dialog and is edited there
		reading.getHandler().sendEmptyMessage(90066);
		idle();
		ideas = reading.getMControl().getWindow(900000002).findViewById(R.id.idea_dialog_listView);
		ideas.getAdapter().getView(0, null, ideas).findViewById(R.id.layoutRoot).performClick();
		idle();
		submitIdea("改了");
		assertEquals("改了", IdeaStore.getInstance().queryByUnique("u1").remark);
	}

	/** A like whose request fails on the way to the server shows the idea's own like state again. */
	@Test
	public void aLikeThatNeverReachesTheServerIsUndoneOnTheRow() throws Exception {
		BookBrowserFragment reading = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp)).getReadFragment();
		Annotation idea = new Annotation();
		idea.cycleId = "c1";
		idea.topicId = "t1";
		idea.setLikeNum(10);
		IdeaListAdapter adapter = new IdeaListAdapter(new ArrayList<>(Collections.singletonList(idea)), false, true, reading);
		ViewHolderForIdeaList row = (ViewHolderForIdeaList) adapter.getView(0, null, new ListView(reading.getActivity())).getTag();
		String praise = URL.URL_PRAISE_IDEA;
		URL.URL_PRAISE_IDEA = "http://127.0.0.1:1/idea/praise";
		try {
			row.upIcon.performClick();
			assertEquals("11", row.upCount.getText().toString());
			for (int i = 0; i < 400 && !row.upIcon.isClickable(); i++) {
				Thread.sleep(50);
				idle();
			}
		} finally {
			URL.URL_PRAISE_IDEA = praise;
		}
		assertTrue(row.upIcon.isClickable());
		assertEquals("10", row.upCount.getText().toString());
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
		File[] files = new File(reading.getActivity().getFilesDir(), "iReader/NoteBook").listFiles();
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains(text));
	}
}
