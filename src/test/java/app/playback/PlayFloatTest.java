package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** While a book is read aloud, screens show its floating button; it goes when reading aloud stops. */
@RunWith(RobolectricTestRunner.class)
public class PlayFloatTest {

	private static void playStatus(TTSStatus status) {
		LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcastSync(new Intent("broadcast_play_status")
				.putExtra("broadcast_cur_play_status", TtsUtil.toStatusCode(status)));
	}

	@Test
	public void floatingButtonFollowsThePlayStatus() {
		ActivityBookShelf shelf = StartExample.startApp();
		playStatus(TTSStatus.Stop);
		assertNull(shelf.mPlayFloatView);
		playStatus(TTSStatus.Play);
		shelf.onPause();
		shelf.onResume();
		ShadowLooper.idleMainLooper();
		assertNotNull(shelf.mPlayFloatView);
		assertEquals(View.VISIBLE, shelf.mPlayFloatView.getVisibility());
		playStatus(TTSStatus.Pause);
		assertEquals(PlayFloatManager.STATE_PAUSED, PlayFloatManager.getInstance().getPlayState());
		assertEquals(View.VISIBLE, shelf.mPlayFloatView.getVisibility());
		playStatus(TTSStatus.Stop);
		assertEquals(View.GONE, shelf.mPlayFloatView.getVisibility());
	}
}
