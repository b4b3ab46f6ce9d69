package com.torbedor.iReader.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.online.ctrllor.MListItem;
import com.torbedor.iReader.online.tools.DownLoadContent;
import com.torbedor.iReader.online.tools.DownLoadManager1;
import com.torbedor.iReader.online.view.Global_Information_View_Parser;
import com.vellelor.iReader.d.StoreContext;
import com.vellelor.iReaderFree15.R;

import app.reader.chapter.ChapterListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The older portal (MainApp): pages from the server's markup, and the collection. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

	private static MainApp open() throws Exception {
		StartExample.startApp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(MainApp.class).setup().get();
	}

	/** The first view showing text, after the page in front has come from the server. */
	private static View await(Activity a, String text) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View v = ChapterListTest.withText(a.getWindow().getDecorView(), text);
			if (v != null) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + text);
	}

	/** Taps the list row that shows the text view v. */
	private static void openRow(View v) {
		while (!(v instanceof MListItem)) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	@Test
	public void portalListsTheBooksTheServerSent() throws Exception {
		MainApp app = open();
		await(app, "The River Road");
		await(app, "Stone and Salt");
	}

	@Test
	public void bookCollectedFromItsPageShowsInTheCollection() throws Exception {
		MainApp app = open();
		openRow(await(app, "Stone and Salt"));
		await(app, "Collect").performClick();
		app.findViewById(R.id.leftButton).performClick();
		TextView title = (TextView) await(app, "Stone and Salt");
		assertTrue(title.getId() == R.id.down_item_title);
	}

	@Test
	public void searchTabFindsByNameAndBackReturnsToTheResults() throws Exception {
		MainApp app = open();
		await(app, "The River Road");
		app.base.keybroad_search();
		await(app, "Search");
		((TextView) app.findViewById(R.id.input)).setText("stone");
		app.findViewById(R.id.inputButton).performClick();
		View row = await(app, "Stone and Salt");
		assertTrue(ChapterListTest.withText(app.getWindow().getDecorView(), "The River Road") == null);
		openRow(row);
		await(app, "Collect");
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(app, "Search");
		assertTrue(ChapterListTest.withText(app.getWindow().getDecorView(), "Collect") == null);
		// a second back goes on to the search page, not out of the portal
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!app.isFinishing());
	}

	@Test
	public void bookDownloadedFromItsPageLandsInTheBookFolder() throws Exception {
		MainApp app = open();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		openRow(await(app, "Night Market"));
		await(app, "Download").performClick();
		File book = new File(StoreContext.booksDir + "1003.txt");
		// the download thread renames the file into place, then shelves it
		for (int i = 0; i < 400 && (!book.exists() || DBAdapter.getInstance().queryBook(book.getPath()) == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(new String(Files.readAllBytes(book.toPath()), "UTF-8").startsWith("Night Market\nJ. Wu"));
		assertTrue(DBAdapter.getInstance().queryBook(book.getPath()) != null);
		await(app, "Download").performClick();
		assertEquals(app.getString(R.string.download_has_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadWaitsWhileTheCardHasLessThanTenMegabytesFree() throws Exception {
		MainApp app = open();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 2000, 2000);
		openRow(await(app, "The River Road"));
		await(app, "Download").performClick();
		assertEquals(3, ((DownLoadContent) DownLoadManager1.contentList.get(0)).downLoadState);
	}

	@Test
	public void newerPortalHomeListsTheBooksAndItsSearchBarFindsByName() throws Exception {
		MainApp app = open();
		String home = app.getCurrentUrl(app.gloabInformations, Global_Information_View_Parser.HOME_URL);
		ShowJson page = Robolectric.buildActivity(ShowJson.class, new Intent().putExtra("url", home)).setup().get();
		await(page, "The River Road");
		page.findViewById(R.id.bottom_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((EditText) search.page.getChildAt(0)).setText("stone");
		search.page.getChildAt(1).performClick();
		await(search, "Stone and Salt");
		assertTrue(ChapterListTest.withText(search.getWindow().getDecorView(), "The River Road") == null);
	}
}
