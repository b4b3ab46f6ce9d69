package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.reader.menu.ReadMoreMenuController;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import share.NoteShareDialog;

/** The reader's "share" item opens the share sheet; a note shared from the notes opens the note card. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

	@Test
	public void readerMenuShareOpensTheSheetAndSendsTheBookLink() {
		ActivityBookShelf shelf = StartExample.startApp();
		BookItem book = new BookItem();
		book.mBookID = 11001;
		book.mName = "Book";
		ReadMoreMenuController menu = new ReadMoreMenuController(book);
		menu.activity = shelf;
		ReadMoreMenuController.shareWithImage(menu);
		shadowOf(Looper.getMainLooper()).idle();

		UIShare sheet = (UIShare) ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// weixin, weixin_friend, sina, image, other: "save" is for pictures only
		assertEquals(5, sheet.adapterLayout.getChildCount());
		sheet.adapterLayout.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(shelf).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/book?bid=11001"));
		assertTrue(!sheet.isShowing());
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
	public void noteShareOpensTheNoteCard() {
		ActivityBookShelf shelf = StartExample.startApp();
		MessageReqNote note = new MessageReqNote("note", "a passage", "my idea", ShareUtil.getPosCloudnote(), ShareUtil.getTypeNote(), "");
		note.mBookId = "11001";
		note.mBookName = "Book";
		note.mShareType = NoteShareDialog.ShareType.SHARE_TYPE_IDEA;
		Share.getInstance().onShare(shelf, ShareEnum.NOTE, note, new ShareStatus());
		shadowOf(Looper.getMainLooper()).idle();

		NoteShareDialog card = (NoteShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals(5, card.createShareViews().size());
	}
}
