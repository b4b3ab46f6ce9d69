package startup;

import com.torbedor.iReader.DB.SPHelper;

/** First-run steps: remembers that the reading preference has been chosen. */
public class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void onPreferenceChosen() {
        SPHelper.getInstance().setBoolean("preference_chosen", true);
    }
}
