package com.vellelor.iReader.ui.activity.SelectBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.SelectBook.preference.PrefRootView;
import com.vellelor.iReader.ui.activity.SelectBook.preference.SinglePrefContainer;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** The first-run book selection: categories chosen, their books on the shelf, the version stored. */
@RunWith(RobolectricTestRunner.class)
public class SelectBookTest {
	private static SelectBookOldActivity open() {
		ActivityBookShelf shelf = StartExample.startApp();
		// the intent the shelf's initGuideAndChannels makes
		Intent intent = new Intent(shelf, SelectBookOldActivity.class).putExtra("from", "main");
		SelectBookOldActivity activity = Robolectric.buildActivity(SelectBookOldActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void tapCategory(SelectBookActivity activity, int index) {
		PrefRootView root = activity.findViewById(R.id.container_fl);
		((SinglePrefContainer) root.getChildAt(index)).catgImage.performClick();
	}

	@Test
	public void chosenCategoriesPutTheirBooksOnTheShelf() throws Exception {
		SelectBookOldActivity activity = open();
		View select = activity.findViewById(R.id.btn_select);
		assertFalse(select.isEnabled());
		tapCategory(activity, 0);
		tapCategory(activity, 2);
		assertTrue(select.isEnabled());
		select.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 400 && activity.books.isEmpty(); i++) {
			Thread.sleep(50);
		}
		synchronized (activity) { // the answer is parsed under this lock: all its books are in
			assertEquals("1,3", activity.currentCategories);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertTrue(activity.isFinishing());
		assertNotNull(DBAdapter.getInstance().queryBookID(1001));
		assertNotNull(DBAdapter.getInstance().queryBookID(501, 26));
		assertNotNull(DBAdapter.getInstance().queryBookID(701, 27));
		assertNull(DBAdapter.getInstance().queryBookID(1002));
		assertFalse(SPHelper.getInstance().getString("iReader_version", "").isEmpty());
	}

	@Test
	public void eachCategoryShowsItsOwnPicture() {
		PrefRootView root = open().findViewById(R.id.container_fl);
		java.util.Set<Integer> pictures = new java.util.HashSet<>();
		for (int i = 0; i < 5; i++) {
			pictures.add(shadowOf(((SinglePrefContainer) root.getChildAt(i)).catgImage.getDrawable()).getCreatedFromResId());
		}
		assertEquals(5, pictures.size());
	}

	@Test
	public void aSecondTapOrResetTakesTheChoiceBack() {
		SelectBookOldActivity activity = open();
		View select = activity.findViewById(R.id.btn_select);
		tapCategory(activity, 1);
		tapCategory(activity, 1);
		assertFalse(select.isEnabled());
		tapCategory(activity, 3);
		activity.categoryFragment.onToolMenuItemClick(new RoboMenuItem(R.id.menu_preference_reset_id));
		assertFalse(select.isEnabled());
	}

	@Test
	public void skippingChoosesEveryCategory() {
		SelectBookOldActivity activity = open();
		// a first run: no preference chosen yet (the prefs outlive a test in this JVM)
		SPHelper.getInstance().remove("preference_chosen");
		Toolbar toolbar = activity.findViewById(R.id.pref_toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_preference_jump_id, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1,2,3,4,5", activity.currentCategories);
		assertTrue(SPHelper.getInstance().getBoolean("guide_skipped", false));
	}
}
