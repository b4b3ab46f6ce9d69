package app.reader.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadMoreMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's "more" menu: it opens over the screen and turns its entries into menu-bar actions. */
@RunWith(RobolectricTestRunner.class)
public class ReadMoreMenuTest {

	@Test
	public void bookDetailEntryClosesTheMenuAndAsksForTheDetailPage() {
		ActivityBookShelf shelf = StartExample.startApp();
		BookItem book = new BookItem();
		book.mBookID = 13001;
		book.mName = "Book";
		WindowControl control = new WindowControl(shelf);
		List<Integer> actions = new ArrayList<>();
		new ReadMoreMenuController(book).showMoreMenu(shelf, control, (tag, menuId, x, y) -> actions.add(menuId),
				true, true, false, true, 0, 0, false, false, false, true, null, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(control.isShowing(900000001));
		WindowReadMoreMenu menu = (WindowReadMoreMenu) shelf.findViewById(900000001);
		menu.readMoreLayout.transferView.performClick();
		assertEquals(Arrays.asList(43), actions);
		assertFalse(control.isShowing(900000001));
	}
}
