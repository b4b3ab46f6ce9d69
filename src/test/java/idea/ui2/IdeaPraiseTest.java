package idea.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oi.Annotation;

/** Liking an idea: a signed request with its circle and topic; the server's answer decides the callback. */
@RunWith(RobolectricTestRunner.class)
public class IdeaPraiseTest {

	private static String praise(String circle, String topic) throws InterruptedException {
		Annotation idea = new Annotation();
		idea.cycleId = circle;
		idea.topicId = topic;
		final String[] result = new String[1];
		IdeaPraiseManager.getInstance().praiseIdea(idea, new IdeaPraiseManager.PraiseCallback() {
			@Override
			public void onFinish() {
				result[0] = "finish";
			}

			@Override
			public void onError() {
				result[0] = "error";
			}
		});
		for (int i = 0; i < 400 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void likeAndUnlikeReachTheServer() throws Exception {
		StartExample.startApp();
		assertEquals("finish", praise("c1", "t1"));
		assertEquals("finish", praise("c1", "t1"));
		// without a topic the server refuses the like
		assertEquals("error", praise("c1", ""));
	}
}
