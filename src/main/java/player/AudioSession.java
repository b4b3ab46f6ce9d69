package player;

import android.content.Context;
import android.media.AudioManager;

import com.torbedor.iReader.app.APP;

/**
 * 听书的音频焦点
 */
public class AudioSession implements AudioManager.OnAudioFocusChangeListener {
    private static volatile AudioSession sInstance;
    private boolean mHasFocus;

    public static AudioSession getInstance() {
        if (sInstance == null) {
            synchronized (AudioSession.class) {
                if (sInstance == null) {
                    sInstance = new AudioSession();
                }
            }
        }
        return sInstance;
    }

    private AudioManager audioManager() {
        return (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** 申请音频焦点 */
    public boolean request() {
        AudioManager am = audioManager();
        mHasFocus = am != null && am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return mHasFocus;
    }

    /** 退出时放掉音频焦点 */
    public void release() {
        if (!mHasFocus) {
            return;
        }
        AudioManager am = audioManager();
        if (am != null) {
            am.abandonAudioFocus(this);
        }
        mHasFocus = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            mHasFocus = false;
            PlayerManager.getInstance().setPlaying(false);
        }
    }
}
