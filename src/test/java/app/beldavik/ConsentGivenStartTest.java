package app.beldavik;

import static org.junit.Assert.assertNotNull;

import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.login.AccountRequest;

/** Alone in its class: the statistics are set up once per process, so only its first start is a cold one. */
@RunWith(RobolectricTestRunner.class)
public class ConsentGivenStartTest {

	@Test
	public void aSignedInUsersColdStartIsUploaded() throws Exception {
		// signed in before: the start takes the consent as given and shows no privacy dialog
		AccountRequest.saveAccount("returning1", "sid1", "u1");
		StartExample.startApp();
		assertNotNull(AnalyticsUploadTest.uploaded("init_app", "returning1"));
	}
}
