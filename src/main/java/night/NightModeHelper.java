package night;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Night mode over a whole screen: a dim layer in front of the window's content while the
 * general setting has night mode on.
 */
public class NightModeHelper {
    private static final int NIGHT_MASK = Color.argb(0x66, 0, 0, 0);

    /** Puts the layer on or off as the setting says; withAnim fades it in. */
    public static void apply(Activity activity, boolean withAnim) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (night) {
            ColorDrawable mask = new ColorDrawable(NIGHT_MASK);
            if (withAnim) {
                mask.setAlpha(0);
                android.animation.ObjectAnimator.ofInt(mask, "alpha", 0, 255).setDuration(300).start();
            }
            decor.setForeground(mask);
        } else {
            decor.setForeground(null);
        }
    }

    /** The setting may have changed while the screen was away. */
    public static void refresh(Activity activity, boolean withAnim) {
        apply(activity, withAnim);
    }
}
