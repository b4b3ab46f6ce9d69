package freemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Free mode: watched-ad reward time adds up from its first start, is kept for the user and can be cleared. */
@RunWith(RobolectricTestRunner.class)
public class FreeModeRewardTest {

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
}
