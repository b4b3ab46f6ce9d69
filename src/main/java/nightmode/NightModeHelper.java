package nightmode;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.app.SystemBarUtil;

/**
 * Brings a screen to the current day or night mode.
 */
public class NightModeHelper {
    /** Sets the navigation bar's colour for the mode and redraws the screen (all of it with deep). */
    public static void applyNightMode(Activity activity, boolean deep) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor instanceof android.view.ViewGroup) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((android.view.ViewGroup) decor);
        }
        invalidate(decor, deep);
    }

    private static void invalidate(View view, boolean deep) {
        view.invalidate();
        if (deep && view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                invalidate(g.getChildAt(i), true);
            }
        }
    }
}
