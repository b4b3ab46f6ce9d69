package popup;

/**
 * Knows whether a feature guide is on screen, so that no second one opens over it.
 */
public class GuideHelper {
    private static final GuideHelper INSTANCE = new GuideHelper();

    private int showing;

    public static GuideHelper getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isShowing() {
        return showing > 0;
    }

    public synchronized void onGuideShown() {
        showing++;
    }

    public synchronized void onGuideDismissed() {
        if (showing > 0) {
            showing--;
        }
    }
}
