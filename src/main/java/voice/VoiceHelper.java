package voice;

import player.PlayerManager;

/**
 * Whether the audio book with this id is the one playing.
 */
public class VoiceHelper {
    public static boolean isPlaying(int voiceBookId) {
        return PlayerManager.getInstance().getPlayState(voiceBookId) == PlayerManager.STATE_PLAYING;
    }
}
