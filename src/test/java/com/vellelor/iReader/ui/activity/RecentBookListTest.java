package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.activity.MainApp;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.d.StoreContext;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The old shell's shelf of recent books (RecentBookListA), as the old portal's MainApp.jump opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecentBookListTest {
	static BookInfo book;

	/** The app started, a txt book of text in the old book database, freeSpaceMb on the card; then the shelf. */
	static RecentBookListA openShelf(long freeSpaceMb, String text) throws Exception {
		StartExample.startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int blocks = (int) freeSpaceMb * 256;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
		AppContext.context = RuntimeEnvironment.getApplication();
		// an installed app is signed
		shadowOf(AppContext.context.getPackageManager()).getInternalMutablePackageInfo(AppContext.context.getPackageName())
				.signatures = new Signature[] { new Signature("0102") };
		UserData ud = UserData.getInstance();
		ud.initSettings(AppContext.context, true);
		ud.bookDatabase.clear();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.txt");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		book = new BookInfo();
		book.setFilePath(file.getPath());
		book.fileType = 2;
		book.initFileInfo();
		ud.bookDatabase.insertBook(book);
		// the old portal, opened from the old shelf, goes back to it from its first page (MainApp.jump)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		StoreContext.fromShelf = true;
		Intent jump;
		try {
			MainApp portal = Robolectric.buildActivity(MainApp.class).setup().get();
			// its first page is shown before the user presses back
			for (int i = 0; i < 400 && Explainer.thread_page.isAlive(); i++) {
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idle();
			portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			jump = shadowOf(portal).getNextStartedActivity();
		} finally {
			StoreContext.fromShelf = false;
		}
		RecentBookListA shelf = Robolectric.buildActivity(RecentBookListA.class, jump).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shelf;
	}

	/** Where the shelf shows the book, -1 when it doesn't. */
	private int position(GridView grid) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemIdAtPosition(i) == book.bookId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aBookOfTheOldDatabaseIsOnTheShelfAndATapOpensTheOldReader() throws Exception {
		RecentBookListA shelf = openShelf(100, "a book");
		GridView grid = shelf.findViewById(R.id.old_shelf_grid);
		int at = position(grid);
		grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, book.bookId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookBrowserA1.class.getName(), reader.getComponent().getClassName());
		assertEquals(book.path, reader.getStringExtra("BookName"));
		assertEquals(1, reader.getIntExtra("OpenAs", -1));
	}

	@Test
	public void deletingWithTheFileTakesTheBookAndItsFileOffTheShelf() throws Exception {
		RecentBookListA shelf = openShelf(100, "a book");
		shelf.selectedBookId = book.bookId;
		shelf.onContextItemSelected(new RoboMenuItem(53));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.old_shelf_delete_file)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(book.path).exists());
		assertEquals(-1, position(shelf.sgv));
	}

	/** The menu's arrangement entry keeps the chosen direction in the old shell's settings. */
	@Test
	public void theMenuKeepsTheChosenScrollDirection() throws Exception {
		RecentBookListA shelf = openShelf(100, "a book");
		assertFalse(shelf.onPrepareOptionsMenu(null));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		UserData.getInstance().initSettings(RuntimeEnvironment.getApplication(), true);
		assertEquals(1, UserData.getInstance().systemSettings.scrollDirection);
	}

	@Test
	public void aFullCardAlertClosesTheShelf() throws Exception {
		RecentBookListA shelf = openShelf(0, "a book");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(shelf.getString(R.string.old_shelf_no_space), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shelf.isFinishing());
	}
}
