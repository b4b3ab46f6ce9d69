package app.reader.mode;

import config.ConfigCenter;

/** What the reading mode in use allows around the text. */
public class ReadModeState {

    /** Books recommended after a chapter are an extra the restricted mode leaves out. */
    public static boolean isChapterRecommendBlocked() {
        return ConfigCenter.getInstance().isRestricted();
    }
}
