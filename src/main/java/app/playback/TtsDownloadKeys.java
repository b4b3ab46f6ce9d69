package app.playback;

import org.jetbrains.annotations.NotNull;

/**
 * Holds string constants only; the class is final and has no instance state.
 */
public final class TtsDownloadKeys {

    /** Tracking key for the plugin download. */
    @NotNull public static final String PLUGIN_DOWNLOAD_KEY = "dev_Tts_Track_Plugin_Download";

    /** Tracking key for the DAT download. */
    @NotNull public static final String DAT_DOWNLOAD_KEY = "dev_Tts_Track_DAT_Download";

    /** Model directory prefix. */
    @NotNull public static final String MODEL_DIR = "model/";

    @NotNull public static final String DEFAULT_TAG = "nihao";
}
