package freemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import app.bookshelf.sync.AppStatus;
import app.util.AbTestManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReaderFree.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Free mode: the main screen's offer switches to it; watched-ad reward time adds up from its first start, is kept for the user and can be cleared. */
@RunWith(RobolectricTestRunner.class)
public class FreeModeRewardTest {
	@After
	public void backToFeeMode() {
		FreeControl.getInstance().initMode(FreeControl.MODE_FEE);
	}

	@Test
	public void rewardTimeAddsUpAndIsKept() {
		StartExample.startApp();
		FreeModeManager manager = new FreeModeManager();
		long before = System.currentTimeMillis();
		manager.addRewardTime(30);
		long first = manager.getRewardTime();
		assertTrue(first >= before + 30000 && first <= System.currentTimeMillis() + 30000);
		manager.addRewardTime(60);
		assertEquals(first + 60000, manager.getRewardTime());
		assertEquals(first + 60000, new FreeModeManager().getRewardTime());
		manager.clearRewardTime();
		assertEquals(0, new FreeModeManager().getRewardTime());
	}

	@Test
	public void theMainScreensOfferSwitchesToFreeModeWithItsTabs() throws Exception {
		// The offer shows once a day; an earlier test of this run may have shown it.
		SPHelper.getInstance().setLong("free_recom_dialog_time" + Account.getInstance().getUserName(), 0);
		MainTabFragment tabs = StartExample.startApp().mainTabFragment;
		assertFalse(FreeControl.getInstance().isCurrentFreeMode());
		for (Dialog offer : ShadowDialog.getShownDialogs()) {
			if (offer.isShowing() && offer.findViewById(R.id.one_bt_open) != null) {
				offer.findViewById(R.id.one_bt_open).performClick();
			}
		}
		for (int i = 0; i < 1000 && !FreeControl.getInstance().isCurrentFreeMode(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(FreeControl.getInstance().isCurrentFreeMode());
		assertEquals(AppStatus.getTabs().size(), tabs.tabHolders.length);
	}

	@Test
	public void aModeSwitchAfterAStartOnTheBubbleGroupsTabKeepsThatTab() {
		// the server put the user in the bubble group, whose next start opens the second tab
		AbTestManager.saveBubbleAbTestGroup(1);
		MainTabFragment tabs = StartExample.startApp().mainTabFragment;
		assertEquals(1, AppStatus.currentTab);
		FreeControl.getInstance().initMode(FreeControl.MODE_FREE);
		assertEquals(1, AppStatus.currentTab);
		assertNotNull(tabs.getCurrentFragment());
	}

	@Test
	public void leavingFreeModeOnItsLastTabShowsThatPageAmongTheFeeTabs() {
		MainTabFragment tabs = StartExample.startApp().mainTabFragment;
		FreeControl.getInstance().initMode(FreeControl.MODE_FREE);
		tabs.setPosition(AppStatus.getTabs().size() - 1);
		FreeControl.getInstance().initMode(FreeControl.MODE_FEE);
		assertEquals(AppStatus.getFeeTabs().size() - 1, AppStatus.currentTab);
		assertNotNull(tabs.getCurrentFragment());
	}
}
