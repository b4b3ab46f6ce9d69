/*
 * Draws a bookshelf edit-mode selection icon as a drawable sized to the selected-icon bitmap. The
 * constructor loads that bitmap through VolleyLoader, sets the bounds to its pixel size and
 * overwrites the static ICON_WIDTH and ICON_HEIGHT, which start at 28dp and are shared by every
 * instance. drawIcon then fetches the themed drawable for the requested resource and stretches its
 * bitmap into those bounds.
 */
package app.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class SelectIconDrawable extends BitmapDrawable {
    public final static int SELECTED_ICON_RES = R.drawable.bookshelf_edit_selected;
    public final static int UNSELECTED_ICON_RES = R.drawable.bookshelf_edit_unselected;
    public static int ICON_WIDTH = Util.dipToPixel2(APP.getAppContext(), 28);
    public static int ICON_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 28);
    public int iconResId;
    public Bitmap iconBitmap;
    public Paint circlePaint;
    public TextPaint textPaint;

    public SelectIconDrawable() {
        super();
        setupIcon();
    }

    public void drawIcon(Canvas canvas, int resId) {
        iconResId = resId;

        // The themed drawable must be a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        BitmapDrawable backDrawable = (BitmapDrawable) ThemeManager.getInstance().getDrawable(iconResId);

        iconBitmap = backDrawable.getBitmap();
        canvas.drawBitmap(iconBitmap, null, getBounds(), circlePaint);
    }

    public void setupIcon() {
        iconResId = SELECTED_ICON_RES;
        circlePaint = new Paint();
        circlePaint.setColor(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle));

        iconBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), iconResId);
        ICON_WIDTH = iconBitmap.getWidth();
        ICON_HEIGHT = iconBitmap.getHeight();
        setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
    }
}
