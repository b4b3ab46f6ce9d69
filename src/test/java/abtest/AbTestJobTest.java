package abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.plugin.PluginRely;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import account.login.AccountRequest;
import app.util.AbTestManager;
import app.util.BookListAbTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The A/B tests the start asks for, against the local stand-in of the servers. */
@RunWith(RobolectricTestRunner.class)
public class AbTestJobTest {

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void theStartFetchesAndKeepsEveryGroup() throws Exception {
		StartExample.startApp();
		await(() -> !"-1".equals(PluginRely.getSPString("getFeeABResultTime", "-1"))
				&& !AbTestManager.isBubbleAbTestUnassigned()
				&& SPHelperTemp.getInstance().getInt(AbTestManager.SIGN_RESOURCE_ID, -1) != -1
				&& !"-1".equals(PluginRely.getSPString("getVideoFillBackABResultTime", "-1")));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PluginRely.getSPString("getFeeABResultTime", "-1"));
		assertTrue(Arrays.asList(0, 1).contains(AbTestManager.getBubbleAbTestGroup()));
		assertNotEquals("-1", PluginRely.getSPString("getVideoFillBackABResultTime", "-1"));
		// one day later the fee test is not asked again; three days later it is
		assertFalse(FeeAbTest.INSTANCE.shouldRequestAbTest());
		PluginRely.setSPString("getFeeABResultTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L)));
		assertTrue(FeeAbTest.INSTANCE.shouldRequestAbTest());
	}

	@Test
	public void failedOrUnknownAnswersFallBack() throws Exception {
		StartExample.startApp();
		// an experiment the server does not run answers no group
		AtomicReference<String> got = new AtomicReference<>();
		AbTestManager.requestAbTest("f_UNKNOWN", id -> got.set(String.valueOf(id)));
		await(() -> got.get() != null);
		assertEquals("null", got.get());
		// a failed fee request hides the fee page; a reply without the fee experiment shows it
		FeeAbTest.FeeAbManager.FeeAbResultListener fee = new FeeAbTest.FeeAbManager.FeeAbResultListener();
		fee.onHttpEvent(0, "");
		assertFalse(FeeAbTest.INSTANCE.isFeePage());
		fee.onHttpEvent(5, "{\"code\":0,\"body\":{\"result\":{}}}");
		assertTrue(FeeAbTest.INSTANCE.isFeePage());
		// the bubble group 1 asks once to be shown, then is consumed
		AbTestManager.saveBubbleAbTestGroup(1);
		assertTrue(AbTestManager.needsBubbleAbTestInvoke());
		AbTestManager.markBubbleAbTestConsumed();
		assertFalse(AbTestManager.needsBubbleAbTestInvoke());
	}

	@Test
	public void theBookListTestAsksOnlyForSignedInUsers() throws Exception {
		StartExample.startApp();
		AtomicReference<Boolean> shown = new AtomicReference<>();
		BookListAbTest.companion.fetchBookListAb(shown::set);
		await(() -> shown.get() != null);
		assertFalse(shown.get());
		assertEquals("-1", PluginRely.getSPString("needShowBookListTime", "-1"));
		AccountRequest.saveAccount("lister1", "sid", "u1");
		shown.set(null);
		BookListAbTest.companion.fetchBookListAb(shown::set);
		await(() -> shown.get() != null);
		assertNotEquals("-1", PluginRely.getSPString("needShowBookListTime", "-1"));
		assertEquals(PluginRely.getSPBoolean("needShowBookListInBookShelf", false), shown.get());
	}
}
