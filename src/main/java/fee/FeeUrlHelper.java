package fee;

import android.app.Activity;

/**
 * The settings a fee page's url gives its screen: the share of the screen height the page asked
 * for (heightScale=, 0 when none).
 */
public class FeeUrlHelper {
    private final Activity mActivity;
    private float mHeightScale;

    private FeeUrlHelper(Activity activity) {
        mActivity = activity;
    }

    public static FeeUrlHelper create(Activity activity) {
        return new FeeUrlHelper(activity);
    }

    public void setHeightScale(float heightScale) {
        mHeightScale = heightScale > 0 && heightScale < 1 ? heightScale : 0;
    }
}
