package com.torbedor.iReader.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Closing a document in the office viewer keeps where it was left, for this app's books only. */
@RunWith(RobolectricTestRunner.class)
public class OfficeCloseTest {
	private static Intent closed(ActivityBookShelf shelf, String pkg, String path) {
		return new Intent(shelf, OfficeCloseReceiver.class).putExtra("ThirdPackage", pkg).putExtra("CloseFile", path)
				.putExtra("ViewProgress", 37.5f).putExtra("ViewScale", 1.25f).putExtra("ViewScrollY", 640);
	}

	@Test
	public void theClosedDocumentKeepsItsPlace() {
		ActivityBookShelf shelf = StartExample.startApp();
		BookItem doc = new BookItem(PATH.getBookDir() + "plan.docx");
		DBAdapter.getInstance().insertBook(doc);
		shelf.sendBroadcast(closed(shelf, "other.app", doc.mFile));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DBAdapter.getInstance().queryBook(doc.mFile).mReadPercent);

		shelf.sendBroadcast(closed(shelf, shelf.getPackageName(), doc.mFile));
		shadowOf(Looper.getMainLooper()).idle();
		BookItem left = DBAdapter.getInstance().queryBook(doc.mFile);
		assertEquals("0.375", left.mReadPercent);
		assertEquals(125, left.mReadZoom);
		assertEquals("640", left.mReadOffsetY);
	}
}
