package widget;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.ui.BookNoteListFragment;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import app.cloud.BookFileUtil;
import app.cloud.BookStore;
import app.cloud.BookSyncTask;

import java.util.ArrayList;
import java.util.Collections;

import note.Bookmark;
import note.Note2;
import notebook.ReadProgress;
import store.IdeaStore;

/**
 * A book's notes page: loads the notes of the shelf book given as "id", deletes them (kept as
 * pending cloud deletions) and, when the page is left after a change, syncs the book's notes.
 */
public class BookNotePresenter extends FragmentPresenter<BookNoteListFragment> {

	/** The book the page shows, with its note counts. */
	public static class BookInfo {
		public String bookId;
		public String bookName;
		public String author;
		public String topicId;
		public int highlightCount;
		public int ideaCount;
		public int noteCount;
	}

	public String title;
	public String bookId;
	public BookInfo bookInfo;
	public ReadProgress readProgress;
	private BookItem book;
	private boolean changed;

	public BookNotePresenter(BookNoteListFragment view) {
		super(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getView().getArguments();
		book = args == null ? null : DBAdapter.getInstance().queryBook(args.getLong("id"));
		if (book == null) {
			return;
		}
		title = book.mName;
		bookId = String.valueOf(book.mBookID);
		readProgress = new ReadProgress();
		readProgress.bookName = book.mName;
		readProgress.filePath = book.mFile;
		readProgress.highlights = DBAdapter.getInstance().queryHighLightsList(book.mID);
		readProgress.highlights.removeAll(Collections.singleton(null));
		readProgress.bookmarks = IdeaStore.getInstance().queryByBookId(book.mID);
		bookInfo = new BookInfo();
		bookInfo.bookId = bookId;
		bookInfo.bookName = book.mName;
		bookInfo.author = book.mAuthor;
		bookInfo.highlightCount = readProgress.highlights.size();
		bookInfo.ideaCount = readProgress.bookmarks.size();
		bookInfo.noteCount = bookInfo.highlightCount + bookInfo.ideaCount;
		getView().refreshNotes(readProgress);
	}

	/** Deletes the note here and keeps its key for the cloud; the page then animates it away. */
	public void deleteNote(Note2 note) {
		String fileUnique = BookFileUtil.getFileUnique(book);
		ArrayList<String> keys = new ArrayList<String>();
		if (note instanceof BookHighLight) {
			DBAdapter.getInstance().deleteHighLight(note.id);
			readProgress.highlights.remove(note);
			keys.add(BookFileUtil.getHighlightUnique(fileUnique, note.positionS, note.positionE));
			BookStore.getInstance().deleteNodes(2, fileUnique, keys);
		} else {
			IdeaStore.getInstance().delete((Bookmark) note);
			readProgress.bookmarks.remove(note);
			keys.add(note.unique);
			BookStore.getInstance().deleteNodes(3, fileUnique, keys);
		}
		changed = true;
		getView().scrollToNoteAndAnimate(note);
	}

	/** Leaving the page after a change sends the book's newer notes to the cloud (once). */
	public void onPageFinish() {
		if (!changed || book == null) {
			return;
		}
		changed = false;
		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(book.mID);
		String user = Account.getInstance().getUserName();
		new BookSyncTask(ids, URL.URL_CLOUD_NOTES_UPLOAD, user, Account.getInstance().getSessionId(), user, book).start();
	}

	public void onPageDestroy() {
		readProgress = null;
	}
}
