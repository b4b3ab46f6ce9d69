package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import app.reader.browser.HighlightTest;
import app.reader.chapter.ChapterListTest;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.EditModeTest;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.iReaderFree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import share.NoteShareDialog;

/** The reader's and the shelf's "share" open the share sheet; a shared selection opens the note card. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readerMoreMenuShareOpensTheSheetAndSendsTheBookLink() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp, 11001);
		reading.getReadMenuBar().moreView.performClick();
		ChapterListTest.idle();
		ChapterListTest.withText(reading.getMControl().getWindow(900000001), "分享").performClick();
		ChapterListTest.idle();

		UIShare sheet = (UIShare) ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// weixin, weixin_friend, sina, image, other: "save" is for pictures only
		assertEquals(5, sheet.adapterLayout.getChildCount());
		sheet.adapterLayout.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(reading.getActivity()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/book?bid=11001"));
		assertTrue(!sheet.isShowing());
	}

	/** Share is for one book: with two picked in the shelf's edit mode it is off; one book's share goes to WeChat (not installed here) and to Weibo. */
	@Test
	public void shelfShareGoesToWeixinAndWeibo() {
		BookItem item = new BookItem("/sdcard/shared.txt");
		item.mBookID = 11002;
		item.mName = "Shared";
		long id = DBAdapter.getInstance().insertBook(item);
		long two = DBAdapter.getInstance().insertBook(new BookItem("/sdcard/two.txt"));
		ActivityBookShelf shelf = StartExample.startApp();
		ShadowStatFs.registerStats(shelf.getFilesDir(), 100000, 100000, 100000);
		BookShelfFragment page = EditModeTest.page(shelf);
		page.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, null, null);
		EditModeTest.tapBook(page, id);
		EditModeTest.tapBook(page, two);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.bottomBar.shareLayout.isEnabled());
		EditModeTest.tapBook(page, two);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.bottomBar.shareLayout.isEnabled());
		page.bottomBar.shareLayout.performClick();
		((UIShare) ShadowDialog.getLatestDialog()).adapterLayout.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(APP.getString(R.string.WXAppInstalled_api_low_friend_fail), MessageHubTest.toastText());

		page.bottomBar.shareLayout.performClick();
		((UIShare) ShadowDialog.getLatestDialog()).adapterLayout.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent weibo = shadowOf(shelf).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
	}

	/** On a phone set to Turkish the sheet's Weibo item still goes to Weibo. */
	@Test
	public void aTurkishPhoneSharesToWeibo() {
		ActivityBookShelf shelf = StartExample.startApp();
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
		try {
			Share.getInstance().shareBook(shelf, "11001", "Book", ShareUtil.getPosReadingMenu(), null);
			// weixin, weixin_friend, sina, image, other
			((UIShare) ShadowDialog.getLatestDialog()).adapterLayout.getChildAt(2).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			java.util.Locale.setDefault(before);
		}
		Intent weibo = shadowOf(shelf).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
	}

	@Test
	public void pictureShareOpensASheetOfTheBookPicture() {
		ActivityBookShelf shelf = StartExample.startApp();
		Share.getInstance().shareBook(shelf, "11001", "Book", ShareUtil.getPosReadingMenu(), null);
		UIShare sheet = (UIShare) ShadowDialog.getLatestDialog();
		// weixin, weixin_friend, sina, image, other: "image" opens the picture sheet
		sheet.adapterLayout.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		UIShare picture = (UIShare) ShadowDialog.getLatestDialog();
		assertTrue(picture != sheet && picture.isShowing());
		assertTrue(picture.bookImageView != null && picture.shareImage);
		assertEquals(5, picture.adapterLayout.getChildCount());
	}

	@Test
	public void selectionShareOpensTheNoteCard() throws Exception {
		BookBrowserFragment reading = HighlightTest.select(tmp);
		reading.getMControl().getWindow(900000003).findViewById(R.id.tex_read_highlight_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		NoteShareDialog card = (NoteShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals(5, card.createShareViews().size());
	}
}
