package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import share.ShareType;

/** Turning the Weibo SDK off takes a confirmation, and then Weibo leaves the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class SdkSwitchTest {

	private static boolean sheetHasWeibo() {
		for (ShareType t : Share.getInstance().getShareTypes()) {
			if ("sina".equals(t.key)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void weiboOffNeedsAYesAndTakesWeiboOffTheSheet() {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivitySdkStartUpManagement sdk = Robolectric.buildActivity(ActivitySdkStartUpManagement.class,
				new Intent(shelf, ActivitySdkStartUpManagement.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SdkStartUpManageFragment f = sdk.sdkFragment;
		// consent was given at the start: every SDK starts on
		assertTrue(f.weiboSwitch.isChecked());
		assertTrue(sheetHasWeibo());

		f.weiboSwitch.setChecked(false);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.weiboSwitch.isChecked());
		assertTrue(PluginRely.getSPBoolean("sdk_manager_weibo_status", false));

		f.weiboSwitch.setChecked(false);
		ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(f.weiboSwitch.isChecked());
		assertFalse(sheetHasWeibo());
	}

	@Test
	public void weiboOffLeftWithTheBackKeyStaysOn() {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivitySdkStartUpManagement sdk = Robolectric.buildActivity(ActivitySdkStartUpManagement.class,
				new Intent(shelf, ActivitySdkStartUpManagement.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SdkStartUpManageFragment f = sdk.sdkFragment;
		// the other case of this class may have left it off
		f.weiboSwitch.setChecked(true);

		f.weiboSwitch.setChecked(false);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.weiboSwitch.isChecked());
		assertTrue(PluginRely.getSPBoolean("sdk_manager_weibo_status", false));
		assertTrue(sheetHasWeibo());
	}
}
