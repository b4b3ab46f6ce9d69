package display;

import android.view.WindowInsets;

/**
 * The window insets the reading screen got last (system bars, cutout).
 */
public class InsetsHelper {
    private static final InsetsHelper sInstance = new InsetsHelper();
    private WindowInsets mInsets;

    public static InsetsHelper getInstance() {
        return sInstance;
    }

    public void setInsets(WindowInsets insets) {
        mInsets = insets;
    }
}
