package listen;

import player.PlayerManager;

/**
 * Whether a book is being listened to (the player has a chapter and plays it).
 */
public class ListenManager {
    private static final ListenManager sInstance = new ListenManager();

    public static ListenManager getInstance() {
        return sInstance;
    }

    public boolean isPlaying() {
        return PlayerManager.getInstance().getPlayState() == PlayerManager.STATE_PLAYING;
    }
}
