package app.bookshelf.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import app.util.BytesDecoder;

import cloudsync2.CloudShelfSyncTest;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ShelfSyncCloudRoutes;

/** The whole-shelf backup: the check-update push link backs the shelf up once a day; a fresh cloud shelf takes it back. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBackupTest {

	@Test
	public void pushLinkBacksTheShelfUp() throws Exception {
		CloudShelfSyncTest.signIn("p4-backup");
		SPHelper.getInstance().setInt("KEY_BOOKSYNC_AUTO_UPLOAD_NUM", 1);
		CloudShelfSyncTest.onShelf(4201, "Backed Up Book");
		ActivityBookShelf shelf = StartExample.startApp();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(shelf,
				new Intent(Intent.ACTION_VIEW, Uri.parse("local://CheckUpdateOnline")));
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud("p4-backup");
		CloudShelfSyncTest.waitUntil(() -> cloud.backup != null);
		assertNotNull(cloud.backup);
		List<BookshelfSyncManager.ShelfItem> items = JSON.parseArray(
				Util.encrypt(new String(BytesDecoder.decompress(cloud.backup), "UTF-8")), BookshelfSyncManager.ShelfItem.class);
		assertEquals(4201, items.get(0).book.mBookId);
	}

	@Test
	public void aFreshCloudShelfRestoresTheBackup() throws Exception {
		CloudShelfSyncTest.signIn("p4-restore");
		SPHelper.getInstance().setBoolean("auto_sync_book_shelf", true);
		BookshelfSyncManager.ShelfItem item = new BookshelfSyncManager.ShelfItem();
		item.itemInfo = new app.bookshelf.ShelfItem();
		item.itemInfo.shelfItemType = 1;
		item.book = new BookHolder();
		item.book.mBookId = 4301;
		item.book.mBookName = "Restored Book";
		item.book.mBookType = 24;
		item.book.mRealAddShelf = true;
		item.book.mIsUpdateCover = true;
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud("p4-restore");
		cloud.backup = BytesDecoder.compress(Util.encrypt(JSON.toJSONString(Collections.singletonList(item))).getBytes("UTF-8"));
		StartExample.startApp();
		CloudShelfSyncTest.waitUntil(() -> cloud.books.containsKey("4301"));
		assertTrue(DBAdapter.getInstance().isBookExitByBookId(4301));
		assertEquals("Restored Book", cloud.books.get("4301").optString("book_name"));
		// The update-cover flag comes back as it was backed up (a stored 0 reads as true).
		assertEquals(0, DBAdapter.getInstance().queryBookByBookId("4301").mIsUserDefCover);
	}
}
