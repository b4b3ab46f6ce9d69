package popup;

/**
 * Keeps popups away while the user is busy: during a feature guide and for BACK_BLOCK_MS after a
 * back press (the user is leaving the screen).
 */
public class PopupBlocker {
    public static final long BACK_BLOCK_MS = 3000L;
    private static final PopupBlocker INSTANCE = new PopupBlocker();

    private volatile long lastBackPress;

    public static PopupBlocker getInstance() {
        return INSTANCE;
    }

    public void onBackPressed() {
        lastBackPress = System.currentTimeMillis();
    }

    public boolean isBlocking() {
        long since = System.currentTimeMillis() - lastBackPress;
        return GuideHelper.getInstance().isShowing() || (since >= 0 && since < BACK_BLOCK_MS);
    }
}
