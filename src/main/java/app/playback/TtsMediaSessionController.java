/*
 * Publishes reading playback to the platform MediaSession and routes transport commands back to a
 * TtsControlListener. updateSession lazily creates the session and its callback on first use, then
 * pushes a playback state and metadata built from a MediaSessionInfoBean, throttled to about once
 * per second. Media-button key presses are checked against the last published state's enabled
 * actions before reaching the callback. The session, callback and state fields persist across
 * calls until release clears them, after which the next update builds everything anew.
 */
package app.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.MediaSessionInfoBean;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;

public class TtsMediaSessionController {

    /**
     * Time in ms of the last accepted update; 0 means none yet, which lets the first call through.
     */
    public long lastUpdateTime;

    public MediaSession mediaSession;

    /**
     * Built once, from the listener given when the session is first created; listeners passed to
     * later updates are not used until release clears this field.
     */
    public MediaSession.Callback callback;

    /**
     * Last published state; updateSession compares its state to detect a play-status change, and
     * dispatchKeyEvent reads its enabled actions.
     */
    public PlaybackState playbackState;

    public static String audioTag = "audio";
    public static String ttsTag = "tts";

    /**
     * Methods are called on the app's main handler, which is the handler the callback is
     * registered with.
     */
    public interface TtsControlListener {

        void onPause();

        void onPlay();

        void onSkipToNext();

        void onSkipToPrevious();

    }

    /**
     * The returned callback captures listener. Each transport method calls super, then forwards to
     * listener unless it is null or PluginRely.inQuickClick() returns true.
     */
    private MediaSession.Callback createCallback(TtsControlListener listener) {
        return new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Only key-down events of an ACTION_MEDIA_BUTTON intent are mapped here.
                    // Anything else, or a key whose action is not enabled, falls through to the
                    // default handling in super. The callback field refers to this same object, so
                    // the mapped calls go through the filters below.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                            && dispatchKeyEvent(playbackState, keyEvent, callback)) {
                        return true;
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPause() {
                super.onPause();
                if (!PluginRely.inQuickClick()) {
                    if (listener != null) {
                        listener.onPause();
                    }
                }
            }

            @Override
            public void onPlay() {
                super.onPlay();
                if (!PluginRely.inQuickClick()) {
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                if (!PluginRely.inQuickClick()) {
                    if (listener != null) {
                        listener.onSkipToNext();
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                if (!PluginRely.inQuickClick()) {
                    if (listener != null) {
                        listener.onSkipToPrevious();
                    }
                }
            }

        };
    }

    /**
     * Calls the callback method for a media key only when the matching action bit is set in
     * pbState. The state built by updateSession enables play, pause, stop, next and previous but
     * not fast-forward or rewind, so those two keys return false.
     */
    private boolean dispatchKeyEvent(PlaybackState pbState, KeyEvent keyEvent,
                                     MediaSession.Callback cb) {
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // A null state means no action is enabled, so every key returns false.
        long validActions = pbState == null ? 0 : pbState.getActions();
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if ((validActions & PlaybackState.ACTION_PLAY) != 0L) {
                    cb.onPlay();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if ((validActions & PlaybackState.ACTION_PAUSE) != 0L) {
                    cb.onPause();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if ((validActions & PlaybackState.ACTION_SKIP_TO_NEXT) != 0L) {
                    cb.onSkipToNext();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if ((validActions & PlaybackState.ACTION_SKIP_TO_PREVIOUS) != 0L) {
                    cb.onSkipToPrevious();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if ((validActions & PlaybackState.ACTION_STOP) != 0L) {
                    cb.onStop();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if ((validActions & PlaybackState.ACTION_FAST_FORWARD) != 0L) {
                    cb.onFastForward();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if ((validActions & PlaybackState.ACTION_REWIND) != 0L) {
                    cb.onRewind();
                    return true;
                }
                break;
        }
        // If we reach this point, then we either don't handle this key, or the key's
        // corresponding
        // action isn't enabled.
        return false;
    }

    public void updateSession(MediaSessionInfoBean sessionInfo, TtsControlListener listener, String tag) {
        try {
            // Update at most once per second, unless the play state has changed
            if (sessionInfo != null && IreaderApplication.getInstance() != null &&
                    ((lastUpdateTime == 0 || System.currentTimeMillis() - lastUpdateTime >= 1000) || playbackState == null || playbackState.getState() != sessionInfo.getPlayStatus())) {
                // Set before any work, so an update that throws later still counts toward the
                // one-second throttle.
                lastUpdateTime = System.currentTimeMillis();

                // The session is created once; the tag is only read here, so later tags are
                // ignored until release.
                if (mediaSession == null) {
                    mediaSession = new MediaSession(IreaderApplication.getInstance(), tag);

                    if (callback == null) {
                        callback = createCallback(listener);
                    }

                    mediaSession.setCallback(callback, IreaderApplication.getInstance().getMainHandler());
                }


                // Rebuilt on each accepted update with a fixed action set and speed 1. The play
                // status is stored as the state, so getPlayStatus must give a PlaybackState state
                // value for the change check above to compare like with like.
                playbackState = new PlaybackState.Builder()
                        .setActions(PlaybackState.ACTION_PLAY_PAUSE
                                | PlaybackState.ACTION_PLAY
                                | PlaybackState.ACTION_PAUSE
                                | PlaybackState.ACTION_STOP
                                | PlaybackState.ACTION_SKIP_TO_NEXT
                                | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        )
                        .setState(sessionInfo.getPlayStatus(), sessionInfo.getCurPosition(), 1)
                        .build();
                mediaSession.setPlaybackState(playbackState);
                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
                MediaMetadata.Builder builder = new MediaMetadata.Builder();
                builder.putString(MediaMetadata.METADATA_KEY_TITLE, sessionInfo.getBookName());
                builder.putString(MediaMetadata.METADATA_KEY_ARTIST, sessionInfo.getAuthor());
                builder.putString(MediaMetadata.METADATA_KEY_ALBUM, sessionInfo.getChapterName());
                builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, sessionInfo.getAuthor());
                builder.putString(MediaMetadata.METADATA_KEY_AUTHOR, sessionInfo.getAuthor());
                builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, sessionInfo.getBookName());
                builder.putLong(MediaMetadata.METADATA_KEY_DURATION, sessionInfo.getDuration());
                // The cover comes from the cover URL and falls back to
                // R.drawable.notification_cover when the URL is empty or the loader returns null.
                // The same bitmap is used for all three art keys.
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(sessionInfo.getCoverUrl())) {
                    bitmap = VolleyLoader.getInstance().get(IreaderApplication.getInstance(),
                            sessionInfo.getCoverUrl());
                }
                if (bitmap == null) {
                    bitmap =
                            VolleyLoader.getInstance().get(IreaderApplication.getInstance(),
                                    R.drawable.notification_cover);
                }
                builder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                builder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, bitmap);
                mediaSession.setMetadata(builder.build());
            }

        } catch (Throwable e) {
            // Any failure is logged and swallowed, and the fields set before it keep their new
            // values.
            Log.e("TtsMediaSessionController", Log.getStackTraceString(e));
        }
    }


    /**
     * Called to indicate that the media client is no longer using this session.
     */
    public void release(String tag) {
        // Detaches the callback before releasing. Resetting all three fields makes the next
        // updateSession create a new session and a new callback from its own listener and tag.
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.release();
        }
        mediaSession = null;
        callback = null;
        playbackState = null;
    }
}
