package app.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.tools.Util;

/**
 * Screens with a cut-out: windows lay out into the cut-out area and the content keeps clear of it.
 */
public class DeviceUtil {
    private static int sLeftInset;
    private static int sRightInset;
    /** The screen has a cut-out, and its depth (the deepest safe inset) in pixels. */
    public static boolean hasNotch;
    public static int notchHeight;
    /** The cut-out's top safe inset, in pixels (0 without one). */
    public static int topInset;

    /** Whether the device can tell its orientation (has an accelerometer); known after initWindow. */
    public static boolean autoRotateSupported;

    /** Lets the window use the cut-out area (before its content is set) and learns about the sensor. */
    public static void initWindow(Window window) {
        if (window == null) {
            return;
        }
        autoRotateSupported = window.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /** Window insets reach views from API 20 on. */
    public static boolean isInsetsSupported() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /** Lets window use the cut-out area and pads root by the cut-out's insets once they are known. */
    public static void adaptWindow(Window window, final View root) {
        if (Build.VERSION.SDK_INT < 28 || window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        if (root != null) {
            root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public android.view.WindowInsets onApplyWindowInsets(View v, android.view.WindowInsets insets) {
                    android.view.DisplayCutout cutout = insets.getDisplayCutout();
                    sLeftInset = cutout == null ? 0 : cutout.getSafeInsetLeft();
                    sRightInset = cutout == null ? 0 : cutout.getSafeInsetRight();
                    topInset = cutout == null ? 0 : cutout.getSafeInsetTop();
                    notchHeight = cutout == null ? 0 : Math.max(Math.max(sLeftInset, sRightInset),
                            Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
                    hasNotch = notchHeight > 0;
                    v.setPadding(sLeftInset, v.getPaddingTop(), sRightInset, v.getPaddingBottom());
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    public static boolean hasTopInset() {
        return topInset > 0;
    }

    /** The cut-out insets: left, top, right, bottom, in pixels (only the sides are tracked). */
    public static int[] getScreenInsets() {
        return new int[]{sLeftInset, 0, sRightInset, 0};
    }

    /** The left cut-out inset itself, in pixels. */
    public static int getLeftInset() {
        return sLeftInset;
    }

    /** The left space content must keep free of a cut-out, in pixels. */
    public static int getLeftPadding() {
        return sLeftInset > 0 ? sLeftInset + Util.dipToPixel2(4) : 0;
    }

    /** The left, top, right and bottom space content must keep free of a cut-out, in pixels. */
    public static int[] getPadding() {
        return new int[]{getLeftPadding(), 0, sRightInset > 0 ? sRightInset + Util.dipToPixel2(4) : 0, 0};
    }
}
