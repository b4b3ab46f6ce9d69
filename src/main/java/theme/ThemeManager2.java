package theme;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The colours of the reader theme in use, for the menus drawn over the page. Both are 0 while no
 * reader theme is applied, and the menus keep their own colours.
 */
public class ThemeManager2 {
    public static int bgColor;
    public static int fontColor;

    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Text and icons take the theme's text colour; any other view its background colour. */
    public static void applyColor(View view) {
        if (bgColor == 0 && fontColor == 0) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(fontColor);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(fontColor);
        } else if (view != null) {
            view.setBackgroundColor(bgColor);
        }
    }

    /** A rounded button face in the text colour, faint. */
    public static void applyBackground(View view) {
        GradientDrawable face = new GradientDrawable();
        face.setCornerRadius(view.getResources().getDisplayMetrics().density * 16);
        face.setColor(withAlpha(fontColor, 0.1f));
        view.setBackground(face);
    }
}
