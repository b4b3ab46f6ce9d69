package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import autobuy.AutoBuySettings;

/** The read-progress style, auto-buy and account-safety screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Test
	public void readProgressStyleKeepsTheChoice() {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivityReadProgressStyle style = Robolectric.buildActivity(ActivityReadProgressStyle.class,
				new Intent(shelf, ActivityReadProgressStyle.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment f = (PreferenceFragment) style.getFragmentManager().findFragmentById(R.id.activity_setting);
		CheckBoxPreference book = (CheckBoxPreference) f.getPreferenceScreen().getPreference(0);
		CheckBoxPreference chapter = (CheckBoxPreference) f.getPreferenceScreen().getPreference(1);
		assertTrue(book.isChecked());
		chapter.getOnPreferenceChangeListener().onPreferenceChange(chapter, true);
		assertTrue(chapter.isChecked());
		assertTrue(!book.isChecked());
		assertEquals(1, ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode);
	}

	@Test
	public void autoBuyListsTheBooksWithAutoBuyOn() {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivitySettingAutoBuy empty = Robolectric.buildActivity(ActivitySettingAutoBuy.class).setup().get();
		assertEquals(View.VISIBLE, empty.emptyView.getVisibility());

		BookItem item = new BookItem("/sdcard/books/a.epub");
		item.mBookID = 11001;
		item.mName = "Book A";
		DBAdapter.getInstance().insertBook(item);
		SPHelper.getInstance().setString(AutoBuySettings.KEY_BOOKS, ",11001,42,");
		ActivitySettingAutoBuy list = Robolectric.buildActivity(ActivitySettingAutoBuy.class).setup().get();
		ListView lv = list.autoBuyList;
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("《Book A》", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		assertEquals("42", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
	}

	@Test
	public void shelfBackupPageOpensByItsNameAndTurnsAutoSyncOn() {
		ActivityBookShelf shelf = StartExample.startApp();
		router.PluginRouter.startFragment(shelf, BookCloudSettingFragment.class.getName(), null);
		Intent next = shadowOf(shelf).getNextStartedActivity();
		com.torbedor.iReader.ui.activity.ActivityContainer page =
				Robolectric.buildActivity(com.torbedor.iReader.ui.activity.ActivityContainer.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BookCloudSettingFragment f = (BookCloudSettingFragment) page.getCoverFragmentManager().getTopFragment();
		assertEquals(View.GONE, f.autoSyncLocalBookView.getVisibility());
		android.support.v7.widget.SwitchCompat sync = f.autoSyncShelfView.findViewById(R.id.switch_button);
		sync.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SPHelper.getInstance().getBoolean("auto_sync_book_shelf", false));
		assertEquals(View.VISIBLE, f.autoSyncLocalBookView.getVisibility());
		// the explanation shows the first time only
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void accountSafetyMasksThePhone() {
		assertEquals("138****5678", FragmentSettingAccountSafety.maskPhone("13812345678"));
		assertEquals("", FragmentSettingAccountSafety.maskPhone(null));
		ActivityBookShelf shelf = StartExample.startApp();
		ActivitySettingAccountSafety safety = Robolectric.buildActivity(ActivitySettingAccountSafety.class,
				new Intent(shelf, ActivitySettingAccountSafety.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手机号", safety.accountSafetyFragment.getPreferenceScreen().getPreference(1).getTitle());
	}
}
