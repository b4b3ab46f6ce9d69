package setting;

import com.torbedor.iReader.DB.SPHelper;

/** First-run guide settings: the guide runs until a preference is chosen; skipping it is remembered. */
public class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public boolean isGuideEnabled() {
        return !SPHelper.getInstance().getBoolean("preference_chosen", false);
    }

    public void setGuideSkipped(boolean skipped) {
        SPHelper.getInstance().setBoolean("guide_skipped", skipped);
    }
}
