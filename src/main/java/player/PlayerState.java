package player;

import com.torbedor.iReader.app.APP;

/**
 * 听书的播放状态与应用是否在前台
 */
public class PlayerState {
    private static final PlayerState sInstance = new PlayerState();

    public static PlayerState getInstance() {
        return sInstance;
    }

    public boolean isPlaying() {
        return PlayerManager.getInstance().getPlayState() == PlayerManager.STATE_PLAYING;
    }

    /** 应用有界面在前台 */
    public boolean isForeground() {
        return APP.sIsFontground;
    }
}
