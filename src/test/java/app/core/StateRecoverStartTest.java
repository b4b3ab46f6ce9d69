package app.core;

import static org.junit.Assert.assertEquals;

import app.bookshelf.sync.AppStatus;
import app.util.AbTestManager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alone in its class: the stored state and leave time it sets would steer a later test's start. */
@RunWith(RobolectricTestRunner.class)
public class StateRecoverStartTest {

    @Test
    public void aRestartSoonAfterTheAppWentToTheBackgroundReturnsToTheLastTab() {
        // The last session ended on tab 3 (state 4), its user already in the bubble test's plain group.
        SPHelperTemp.getInstance().setInt(StateRecover.KEY_STATE, 4);
        SPHelperTemp.getInstance().setInt(AbTestManager.BUBBLE_ABTEST_GROUP_KEY, 0);
        StartExample.startApp();
        // When the app last went to the background is unknown: a long absence, the default tab.
        assertEquals(0, AppStatus.currentTab);
        StartExample.welcome.pause().stop().destroy();
        StartExample.shelf.pause().stop().destroy();
        StartExample.startApp();
        assertEquals(3, AppStatus.currentTab);
    }
}
