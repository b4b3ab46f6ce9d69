/*
 * Supplies one bottom tab's normal and selected icons. At construction it chooses the default-skin
 * or wood-skin drawables through VolleyLoader and records the normal icon's size; it overrides no
 * drawing.
 */
package app.ui.widget;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;

public class VipTabItem extends TabItem {

    public VipTabItem() {
        if (ThemeManager.isDefaultSkin()) {
            normalBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_vip);
            selectedBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_vip_selected);
        } else {
            normalBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_vip_wood);
            selectedBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_main_tab_vip_wood_selected);
        }
        // Size comes only from the normal bitmap, so a null load leaves the inherited width and
        // height unchanged.
        if (normalBitmap != null) {
            bitmapWidth = normalBitmap.getWidth();
            bitmapHeight = normalBitmap.getHeight();
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {

    }
}
