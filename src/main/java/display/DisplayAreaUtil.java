package display;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import com.torbedor.iReader.app.APP;

/**
 * Areas of the screen content should keep clear of, read from the window insets of the activity
 * in front.
 */
public class DisplayAreaUtil {
    public enum AreaType {
        DISPLAY_AREA_TYPE_ROUND_CORNER
    }

    public enum Corner {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    private static final DisplayAreaUtil sInstance = new DisplayAreaUtil();

    public static DisplayAreaUtil getInstance() {
        return sInstance;
    }

    /** The square a rounded corner takes, in window pixels; null when there is none. */
    public Rect getArea(AreaType type, Corner corner) {
        Activity activity = APP.getCurrActivity();
        if (type != AreaType.DISPLAY_AREA_TYPE_ROUND_CORNER || activity == null || Build.VERSION.SDK_INT < 31) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        int pos;
        switch (corner) {
            case LEFT_TOP:
                pos = RoundedCorner.POSITION_TOP_LEFT;
                break;
            case RIGHT_TOP:
                pos = RoundedCorner.POSITION_TOP_RIGHT;
                break;
            case RIGHT_BOTTOM:
                pos = RoundedCorner.POSITION_BOTTOM_RIGHT;
                break;
            default:
                pos = RoundedCorner.POSITION_BOTTOM_LEFT;
        }
        RoundedCorner rc = insets.getRoundedCorner(pos);
        if (rc == null || rc.getRadius() <= 0) {
            return null;
        }
        int r = rc.getRadius();
        int cx = rc.getCenter().x;
        int cy = rc.getCenter().y;
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }
}
