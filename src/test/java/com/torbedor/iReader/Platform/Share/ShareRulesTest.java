package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import share.NoteShareDialog;
import share.ShareType;

/** Which targets the sheet offers, and how failed, cancelled and done shares end. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

	private static List<String> keys(UIShare sheet) {
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < sheet.adapter.getCount(); i++) {
			keys.add(((ShareType) sheet.adapter.getItem(i)).key);
		}
		return keys;
	}

	@Test
	public void sheetOffersPicturesOnlyWhereThereIsOne() {
		ActivityBookShelf shelf = StartExample.startApp();
		UIShare noteSheet = new UIShare(shelf);
		noteSheet.setShareData(new MessageReqNote("t", "c", "s", "p", "note", ""));
		noteSheet.show();
		assertFalse(keys(noteSheet).contains("image"));
		assertFalse(keys(noteSheet).contains("save"));

		UIShare pictureSheet = new UIShare(shelf);
		pictureSheet.setShareImage(true);
		pictureSheet.setShareData(new MessageReqBook("t", "c", "s", "p", "book", "http://x/b", null, null, 7));
		pictureSheet.show();
		assertFalse(keys(pictureSheet).contains("image"));
		assertTrue(keys(pictureSheet).contains("save"));
	}

	@Test
	public void weiboAnswersEndTheShare() {
		ActivityBookShelf shelf = StartExample.startApp();
		final int[] done = {0};
		ShareStatus status = new ShareStatus();
		status.mSuccessListener = () -> done[0]++;
		Share.getInstance().onShare(shelf, ShareEnum.SINA, new MessageReq("t", "c", "s", "p", "text"), status, false);
		assertEquals(WeiboShareActivity.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		Share.getInstance().onShareWeiboCallback(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(APP.getString(R.string.share_fail), MessageHubTest.toastText());
		Share.getInstance().onShareWeiboCallback(1);
		assertEquals(1, done[0]);
		Share.getInstance().recycle();
		Share.getInstance().onShareWeiboCallback(1);
		assertEquals(1, done[0]);
	}

	@Test
	public void alipayAnswerEndsTheShare() {
		ActivityBookShelf shelf = StartExample.startApp();
		final int[] done = {0};
		ShareStatus status = new ShareStatus();
		status.mSuccessListener = () -> done[0]++;
		Share.getInstance().onShare(shelf, ShareEnum.OTHER, new MessageReq("t", "c", "s", "p", "text"), status, false);
		org.robolectric.Robolectric.buildActivity(com.vellelor.iReaderFree15.apshare.ShareEntryActivity.class,
				new android.content.Intent().putExtra(com.alipay.share.sdk.openapi.IAPApi.EXTRA_ERR_CODE, -2)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, done[0]);
		assertEquals(APP.getString(R.string.errcode_cancel), MessageHubTest.toastText());
		assertEquals(null, Share.getInstance().getmBase());
	}

	@Test
	public void anIdeaThatFailsTheCheckIsLeftOffTheCard() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		Bundle args = NoteShareDialog.buildShareBundle("t", "Book", "11001", "1", "c1", "加微信 看更多", "a passage",
				"A", null, null, null, 0, 2);
		NoteShareDialog card = new NoteShareDialog(shelf, NoteShareDialog.DEFAULT_STYLE, null, args, NoteShareDialog.ShareType.SHARE_TYPE_IDEA);
		card.show();
		for (int i = 0; i < 400 && !card.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(card.isShowing());
		assertEquals(APP.getString(R.string.share_note_check_not_pass), MessageHubTest.toastText());
		android.view.ViewGroup content = (android.view.ViewGroup) ((ShareView) card.createShareViews().get(0)).getContentView();
		assertEquals(android.view.View.GONE, content.getChildAt(1).getVisibility());
	}

	@Test
	public void editDialogHandsOnTheNoteOnlyWhenShared() {
		ActivityBookShelf shelf = StartExample.startApp();
		final List<String> notes = new ArrayList<>();
		Bundle b = UIShareEdit.initBundle("t", "a passage", "my idea", null, "Book", "first words", false);
		UIShareEdit edit = new UIShareEdit(shelf, R.array.share_edit_buttons, (note, path) -> notes.add(note), b);
		edit.show();
		assertEquals("first words", edit.noteEdit.getText().toString());
		edit.noteEdit.setText("changed");
		android.view.ViewGroup row = (android.view.ViewGroup) edit.groupButton.getChildAt(0);
		row.getChildAt(1).performClick();
		assertTrue(notes.isEmpty());
		assertFalse(edit.isShowing());
		edit.show();
		row.getChildAt(0).performClick();
		assertEquals(java.util.Arrays.asList("changed"), notes);
	}

	@Test
	public void parseUrlDecodesTheQuery() {
		Bundle b = ShareUtil.parseUrl("app://cb?code=a%20b&state=1#access_token=t");
		assertEquals("a b", b.getString("code"));
		assertEquals("1", b.getString("state"));
		assertEquals("t", b.getString("access_token"));
	}
}
