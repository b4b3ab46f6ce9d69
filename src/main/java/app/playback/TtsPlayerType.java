package app.playback;

/**
 * TTS play modes and engine identifiers.
 */
public class TtsPlayerType {
    public static final int OFFLINE_TYPE = 0;
    public static final int ONLINE_TYPE = 1;

    /** Engine name of the Baidu TTS player. */
    public static final String BAIDU_ENGINE = "baidu";
    /**
     * No player class maps to ZIJIE_ENGINE, so engineForPlayerClass never returns it.
     */
    public static final String ZIJIE_ENGINE = "zijie";
    /** Fully-qualified class name of the Baidu TTS player. */
    public static final String BAIDU_PLAYER_CLASS_NAME =
            "com.torbedor.ReadComponent.read.Tts.TTSPlayerBaidu";

    /** Label for the given {@link #OFFLINE_TYPE} / {@link #ONLINE_TYPE} value; empty when unknown. */
    public static String modeName(int type) {
        switch (type) {
            case OFFLINE_TYPE: return "offline";
            case ONLINE_TYPE: return "online";
            default: return "";
        }
    }

    /** Engine name for the given player class name; empty string when unknown. */
    public static String engineForPlayerClass(String playerClassName) {
        // A switch on a null String throws NullPointerException, so the argument must not be null.
        switch (playerClassName) {
            case BAIDU_PLAYER_CLASS_NAME: return BAIDU_ENGINE;
            default: return "";
        }
    }
}
