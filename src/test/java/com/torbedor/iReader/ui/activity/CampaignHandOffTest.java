package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import account.login.AccountRequest;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import java.io.File;
import java.time.Duration;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A campaign push names a book: the hand-off screen asks the server for it and shows the book. */
@RunWith(RobolectricTestRunner.class)
public class CampaignHandOffTest {

	private static Intent next(String className) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && className.equals(started.getComponent().getClassName())) {
					return started;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not started: " + className);
	}

	private static ToufangRecommendActivity handOff(String bookId) throws Exception {
		StartExample.startAppSettled();
		Intent push = new Intent().setData(Uri.parse("three://push/getui")).putExtra("data", new JSONObject()
				.put("url", "ireader://app/ireader_app_action?action=open_book&act_id=7&book_id=" + bookId).toString());
		StartExample.shelf.newIntent(push);
		Intent hand = next(ToufangRecommendActivity.class.getName());
		assertEquals(bookId, hand.getStringExtra("bid"));
		return Robolectric.buildActivity(ToufangRecommendActivity.class, hand).setup().get();
	}

	@Test
	public void pushOpensTheCampaignBook() throws Exception {
		ToufangRecommendActivity activity = handOff("1002");
		ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class, next(router.PluginRouter.CONTAINER_ACTIVITY)).setup().get();
		assertEquals(URL.URL_BOOK_ONLINE_DETAIL + 1002, ((WebFragment) page.getCoverFragmentManager().getTopFragment()).getUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aBookTheServerDoesNotKnowOpensNothing() throws Exception {
		ToufangRecommendActivity activity = handOff("999");
		for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The campaign's book on the shelf opens in the reader, which draws the campaign's welfare and shows its window. */
	@Test
	public void theCampaignBookOnTheShelfDrawsTheWelfare() throws Exception {
		AccountRequest.saveAccount("reader7", "sid7", "u7");
		BookItem item = new BookItem(OpenBookTest.twoChapters(tmp).getPath());
		item.mBookID = 1003;
		DBAdapter.getInstance().insertBook(item);
		handOff("1003");
		BookBrowserFragment reading = OpenBookTest.open(next(Activity_BookBrowser_TXT.class.getName())).getReadFragment();
		for (int i = 0; i < 400 && !reading.getMControl().isShowing(900000015); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(reading.getMControl().isShowing(900000015));
		assertEquals("-1", PluginRely.getSPString("actid-bid", ""));
	}

	/** A shelf link's command is the server's read-now order: the chapter dispatcher opens the serialized book kept on the device. */
	@Test
	public void shelfLinkCommandReadsTheKeptBookNow() throws Exception {
		AccountRequest.saveAccount("reader8", "sid8", "u8");
		StartExample.startAppSettled();
		File book = new File(PATH.getSerializedEpubBookDir(1001) + PATH.getRealSerializedepubBookName("The River Road"));
		book.getParentFile().mkdirs();
		book.createNewFile();
		BookItem item = new BookItem(book.getPath());
		item.mBookID = 1001;
		DBAdapter.getInstance().insertBook(item);
		StartExample.shelf.newIntent(new Intent().setData(Uri.parse("bookshelf://open?cmd=" + Uri.encode(URL.URL_BASE_PHP + "/shelf/command?bid=1001"))));
		assertEquals(book.getPath(), next(Activity_BookBrowser_TXT.class.getName()).getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH));
	}
}
