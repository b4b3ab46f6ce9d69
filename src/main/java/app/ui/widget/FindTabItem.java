/*
 * Supplies one bottom tab's normal and selected icons plus a badge dot. The constructor picks the
 * default-skin or wood-skin bitmaps through VolleyLoader and records the normal bitmap's size.
 * drawBadge places a small dot relative to the inherited center point.
 */
package app.ui.widget;

import android.graphics.Canvas;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class FindTabItem extends TabItem {

    public FindTabItem() {
        if (ThemeManager.isDefaultSkin()) {
            normalBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_find);
            selectedBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_find_selected);
        } else {
            normalBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_find_wood);
            selectedBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_find_wood_selected);
        }
        // Size comes only from the normal bitmap, so a null load leaves the inherited bitmapWidth
        // and bitmapHeight unchanged.
        if (normalBitmap != null) {
            bitmapWidth = normalBitmap.getWidth();
            bitmapHeight = normalBitmap.getHeight();
        }
    }

    @Override
    public void drawBadge(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        // The dot is drawn only while visible and selected, and only once center and badgePaint
        // exist; it has a 3dp radius and sits 11dp right of and 12dp above center.
        if (isSelected() && center != null && badgePaint != null) {
            float radius = Util.dipToPixel2(3);
            float x = Util.dipToPixel2(11);
            float y = Util.dipToPixel2(12);
            canvas.drawCircle(center.x + x, center.y - y, radius, badgePaint);
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {

    }
}
