package immersive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.tools.Util;

/**
 * Screens drawn under the status bar (immersive).
 */
public class ImmersiveUtil {
    /**
     * Keeps a title bar's back button at least a finger wide when the screen is immersive: a
     * button laid out smaller than 48dp is widened to it.
     */
    public static void adjustNavigationView(View navigation, Activity activity) {
        if (navigation == null || activity == null) {
            return;
        }
        int min = Util.dipToPixel2(activity, 48);
        ViewGroup.LayoutParams lp = navigation.getLayoutParams();
        if (lp != null && lp.width >= 0 && lp.width < min) {
            lp.width = min;
            navigation.setLayoutParams(lp);
        }
    }
}
