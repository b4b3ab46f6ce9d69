package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.db.BookDatabase;
import com.vellelor.iReader.ui.extension.adapter.FileListAdapter;
import com.vellelor.iReader.ui.extension.adapter.FileSelectAdapter;
import com.vellelor.iReader.ui.preference.GeneralPreferenceA;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old shell's file browser (FileBrowserA), as the old shelf's (RecentBookListA) "import" menu item opens it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	private File dir;

	/** The app started, the old shelf the old portal goes back to, then the shelf's "import" item on a folder of books. */
	private FileBrowserA openBrowser() throws Exception {
		RecentBookListA shelf = RecentBookListTest.openShelf(100, "a book");
		dir = new File(Environment.getExternalStorageDirectory(), "Books");
		new File(dir, "sub").mkdirs();
		for (String name : new String[] { "b.epub", "a.txt", "notes.doc" }) {
			new File(dir, name).createNewFile();
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("BrowserPath", dir.getPath()).commit();
		assertTrue(shelf.onOptionMenuSelected(35));
		return Robolectric.buildActivity(FileBrowserA.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
	}

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			s.append(new File(((BookFileInfo) list.getAdapter().getItem(i)).getPath()).getName()).append(' ');
		}
		return s.toString().trim();
	}

	private static void importDone(FileBrowserA b) throws Exception {
		for (int i = 0; i < 1000 && b.mode != 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheBooksOfAFolderImportsTheChosenOneAndOpensIt() throws Exception {
		FileBrowserA b = openBrowser();
		ListView list = b.findViewById(R.id.lv_filebrowser);
		assertEquals(Environment.getExternalStorageDirectory().getName() + " sub a.txt b.epub", names(list));
		assertEquals("Books", ((TextView) b.findViewById(R.id.tv_filebrowser_title)).getText().toString());

		b.findViewById(R.id.bt_filebrowser_first).performClick();
		list.performItemClick(null, 2, 2);
		b.findViewById(R.id.bt_filebrowser_first).performClick();
		importDone(b);
		assertEquals(0, b.mode);
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		String path = new File(dir, "a.txt").getAbsolutePath();
		BookInfo imported = new BookInfo();
		assertTrue(db.loadBookInfo(path, imported));
		assertFalse(db.loadBookInfo(new File(dir, "b.epub").getAbsolutePath(), new BookInfo()));

		// opening a book that is on the shelf keeps its record
		list.performItemClick(null, 2, 2);
		Intent reader = shadowOf(b).getNextStartedActivity();
		assertEquals(BookBrowserA1.class.getName(), reader.getComponent().getClassName());
		assertEquals(path, reader.getStringExtra("BookName"));
		assertEquals(1, reader.getIntExtra("OpenAs", -1));
		BookInfo opened = new BookInfo();
		db.loadBookInfo(path, opened);
		assertEquals(imported.bookId, opened.bookId);
	}

	@Test
	public void selectAllFlipsWithTheLastChoiceAndAnEmptyChoiceImportsNothing() throws Exception {
		FileBrowserA b = openBrowser();
		ListView list = b.findViewById(R.id.lv_filebrowser);
		Button first = b.findViewById(R.id.bt_filebrowser_first);
		Button middle = b.findViewById(R.id.bt_filebrowser_middle);
		first.performClick();
		assertTrue(list.getAdapter() instanceof FileSelectAdapter);
		first.performClick();
		assertEquals(b.getString(R.string.msg_select_nothing), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 3, 3);
		assertEquals(b.getString(R.string.select_none), middle.getText().toString());
		list.performItemClick(null, 3, 3);
		assertEquals(b.getString(R.string.select_all), middle.getText().toString());
		middle.performClick();
		assertEquals(b.getString(R.string.select_none), middle.getText().toString());
		middle.performClick();
		for (BookFileInfo f : ((FileListAdapter) list.getAdapter()).getItems()) {
			assertFalse(f.selected);
		}
		b.findViewById(R.id.bt_filebrowser_third).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.getAdapter() instanceof FileSelectAdapter);
	}

	@Test
	public void theParentRowGoesBackAndTheAppsOwnFoldersStayHidden() throws Exception {
		FileBrowserA b = openBrowser();
		new File(UserData.tmpDir).mkdirs();
		new File(UserData.booksDir).mkdirs();
		ListView list = b.findViewById(R.id.lv_filebrowser);
		list.performItemClick(null, 0, 0);
		assertEquals(dir.getParent(), b.currentPath);
		b.currentPath = new File(UserData.booksDir).getParent();
		b.refresh();
		assertTrue(names(list).contains("books"));
		assertFalse(names(list).contains("tmp"));
	}

	@Test
	public void aZipOpensItsOwnListAndAChosenBookIsTakenOutAndOpened() throws Exception {
		FileBrowserA b = openBrowser();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "c.zip")));
		for (String name : new String[] { "in/x.txt", "readme.doc" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes("UTF-8"));
		}
		zip.close();
		b.refresh();
		ListView list = b.findViewById(R.id.lv_filebrowser);
		list.performItemClick(null, 4, 4);
		Intent open = shadowOf(b).getNextStartedActivity();
		ZipFileBrowserA z = Robolectric.buildActivity(ZipFileBrowserA.class, open).setup().get();
		assertEquals("[in/x.txt]", z.entries.toString());
		z.onItemClicked(0);
		Intent reader = shadowOf(z).getNextStartedActivity();
		File out = new File(reader.getStringExtra("BookName"));
		assertEquals("x.txt", out.getName());
		assertTrue(out.length() > 0);
	}

	@Test
	public void theLongPressMenuHandsAFileToAnotherAppAndDeletesIt() throws Exception {
		FileBrowserA b = openBrowser();
		ListView list = b.findViewById(R.id.lv_filebrowser);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		assertTrue(b.onContextItemSelected(new RoboMenuItem(81)));
		Intent view = shadowOf(b).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertTrue(b.onContextItemSelected(new RoboMenuItem(22)));
		assertFalse(new File(dir, "a.txt").exists());
		assertEquals("sub b.epub", names(list).substring(names(list).indexOf(' ') + 1));
	}

	@Test
	public void theMenuKeysMoreOpensTheSettingsWhereClearCacheEmptiesThePageCache() throws Exception {
		FileBrowserA b = openBrowser();
		File cached = new File(UserData.pageCacheDir, "p1");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		assertFalse(b.onPrepareOptionsMenu(new RoboMenu()));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Intent settings = shadowOf(b).getNextStartedActivity();
		GeneralPreferenceA p = Robolectric.buildActivity(GeneralPreferenceA.class, settings).setup().get();
		Preference clear = p.getPreferenceScreen().getPreference(0);
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		assertFalse(cached.exists());
	}
}
