package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.KeyEvent;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.MediaSessionInfoBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media session of reading aloud: what it shows, how often it is updated, and its media keys. */
@RunWith(RobolectricTestRunner.class)
public class TtsMediaSessionTest {
    private final List<String> heard = new ArrayList<>();
    private final TtsMediaSessionController.TtsControlListener listener = new TtsMediaSessionController.TtsControlListener() {
        @Override
        public void onPause() {
            heard.add("pause");
        }

        @Override
        public void onPlay() {
            heard.add("play");
        }

        @Override
        public void onSkipToNext() {
            heard.add("next");
        }

        @Override
        public void onSkipToPrevious() {
            heard.add("previous");
        }
    };

    private static MediaSessionInfoBean info(int status, long position) {
        MediaSessionInfoBean info = new MediaSessionInfoBean();
        info.setBookName("The River Road");
        info.setAuthor("A. Writer");
        info.setChapterName("Chapter 1");
        info.setDuration(120000);
        info.setCurPosition(position);
        info.setPlayStatus(status);
        return info;
    }

    private static long positionShown(TtsMediaSessionController controller) {
        return controller.playbackState.getPosition();
    }

    @Test
    public void updatesAtMostOncePerSecondUnlessThePlayStateChanges() {
        TtsMediaSessionController controller = new TtsMediaSessionController();
        controller.updateSession(info(PlaybackState.STATE_PLAYING, 1000), listener, TtsMediaSessionController.ttsTag);
        MediaSession session = controller.mediaSession;
        assertTrue(session.isActive());
        assertEquals(1000, positionShown(controller));
        assertEquals(PlaybackState.STATE_PLAYING, controller.playbackState.getState());

        controller.updateSession(info(PlaybackState.STATE_PLAYING, 2000), listener, TtsMediaSessionController.ttsTag);
        assertEquals(1000, positionShown(controller));

        controller.updateSession(info(PlaybackState.STATE_PAUSED, 2000), listener, TtsMediaSessionController.ttsTag);
        assertEquals(2000, positionShown(controller));
        assertEquals(PlaybackState.STATE_PAUSED, controller.playbackState.getState());

        controller.release(TtsMediaSessionController.ttsTag);
        controller.updateSession(info(PlaybackState.STATE_PAUSED, 3000), listener, TtsMediaSessionController.ttsTag);
        assertNotSame(session, controller.mediaSession);
        assertEquals(3000, positionShown(controller));
    }

    @Test
    public void mediaKeysReachTheListenerWhenTheirActionIsOffered() {
        TtsMediaSessionController controller = new TtsMediaSessionController();
        controller.updateSession(info(PlaybackState.STATE_PLAYING, 0), listener, TtsMediaSessionController.audioTag);
        // A key within 500 ms of the last accepted one counts as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertTrue(controller.callback.onMediaButtonEvent(next));
        assertEquals("[next]", heard.toString());
        // Fast forward is never offered, so the key is left to the default handling.
        Intent forward = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.callback.onMediaButtonEvent(forward);
        assertEquals(1, heard.size());
    }
}
