/*
 * Draws a tab whose icon cross-fades from a normal to a selected bitmap over a 500 ms run driven
 * by setProgress. updateAppearance turns elapsed time into the two paints' alphas and the label
 * color. draw paints both bitmaps scaled into the rectangle that layout computes. drawBadge shows
 * a dot when the item is selected and a rounded text tag when it is not. The tag's paint,
 * rectangle and path exist only if the item was unselected at construction.
 */
package app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

public class WelfareTabItem extends TabItem {
    public long elapsed = 0L;
    public final long duration = 500L;

    public final Bitmap normalIcon;
    public final Bitmap selectedIcon;
    /**
     * The icon is always drawn 25dp square whatever the bitmap's own size, because draw scales the
     * whole bitmap into bounds.
     */
    public final float iconWidth;
    public final float iconHeight;
    public final RectF bounds;
    public final Paint normalPaint;
    public final Paint selectedPaint;

    public static final int cornerRadius = Util.dipToPixel2(5);
    /**
     * The eight values are radius pairs for the top-left, top-right, bottom-right and bottom-left
     * corners; the zero last pair keeps the tag's bottom-left corner square.
     */
    public final float[] cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
    public Paint textPaint;
    public RectF textBounds;
    public Path clipPath;

    public WelfareTabItem() {
        normalIcon = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.icon_main_tab_welfare_normal);
        selectedIcon = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.icon_main_tab_welfare_selected);
        iconWidth = Util.dipToPixel4(25.0F);
        iconHeight = Util.dipToPixel4(25.0F);
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initState();
        initDefaults();
        initTextPaint();
        center = new PointF();
        bounds = new RectF();
        // An item selected at construction gets no textBounds or clipPath; layout checks selection
        // and drawBadge checks clipPath before using them.
        if (isSelected()) {
            return;
        }
        textBounds = new RectF();
        clipPath = new Path();
    }

    private void initTextPaint() {
        if (isSelected()) {
            return;
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(Util.dipToPixel4(10.0F));
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        // Both bitmaps can draw in the same frame during the fade. A bitmap is skipped if its
        // paint alpha is 0 or it is recycled, and the null source rectangle scales the whole
        // bitmap.
        if (normalIcon != null && !normalIcon.isRecycled() && normalPaint.getAlpha() != 0) {
            canvas.drawBitmap(normalIcon, null, bounds, normalPaint);
        }
        if (selectedIcon != null && !selectedIcon.isRecycled() && selectedPaint.getAlpha() != 0) {
            canvas.drawBitmap(selectedIcon, null, bounds, selectedPaint);
        }
    }

    @Override
    public void drawBadge(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        if (isSelected() && center != null && badgePaint != null) {
            float radius = Util.dipToPixel2(3);
            float x = Util.dipToPixel2(11);
            float y = Util.dipToPixel2(12);
            canvas.drawCircle(center.x + x, center.y - y, radius, badgePaint);
        } else if (!isSelected() && badgePaint != null && clipPath != null) {
            canvas.drawPath(clipPath, badgePaint);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Moves the baseline so the text's top-to-bottom extent is centered on the tag's
            // vertical center.
            float offset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float textY = offset + textBounds.centerY();
            canvas.drawText("领钱", textBounds.centerX(), textY, textPaint);
        }
    }

    @Override
    public void refresh() {
        updateAppearance();
    }

    @Override
    public void updateAppearance() {
        // The normal icon fades 1.4 times faster than the selected one appears. At elapsed 250,
        // (500-350)/500 = 0.3 gives alpha 76 while 250/500 gives 127, and the normal icon reaches
        // 0 at about elapsed 357.
        int alpha1 = (int) (Math.max(0, (duration - elapsed * 1.4F) / duration) * 255);
        int alpha2 = (int) (Math.min(1, elapsed * 1.0F / duration) * 255);
        normalPaint.setAlpha(alpha1);
        selectedPaint.setAlpha(alpha2);
        int color;
        // The label uses normalColor only at elapsed 0 or less; both other branches give
        // selectedColor.
        if (elapsed <= 0L) {
            color = normalColor;
        } else if (elapsed < 160L) {
            color = selectedColor;
        } else {
            color = selectedColor;
        }
        if (labelPaint != null) {
            labelPaint.setColor(color);
        }
    }

    @Override
    public void setProgress(float p) {
        // A p of 0.5 gives elapsed 250; the long cast truncates any fraction.
        elapsed = (long) ((p * duration));
        refresh();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void layout(int width, int height) {
        // The center is 8dp above the vertical middle, and the icon is raised another 1dp.
        center.set(width * 1.0F / 2, height * 1.0F / 2 - Util.dipToPixel2(8));
        float halfWidth = iconWidth / 2.0F;
        float halfHeight = iconHeight / 2.0F;
        bounds.left = center.x - halfWidth;
        bounds.right = center.x + halfWidth;
        bounds.top = center.y - halfHeight - Util.dipToPixel2(1);
        bounds.bottom = center.y + halfHeight - Util.dipToPixel2(1);
        if (isSelected()) {
            return;
        }
        // The tag starts 17dp right of the icon's left edge, is 28dp wide and 14dp tall, and its
        // bottom sits 14dp above the icon's bottom. It therefore overlaps the icon's upper right
        // corner and extends past it.
        textBounds.left = bounds.left + Util.dipToPixel2(17);
        textBounds.right = textBounds.left + Util.dipToPixel2(28);
        textBounds.bottom = bounds.bottom - Util.dipToPixel2(14);
        textBounds.top = textBounds.bottom - Util.dipToPixel2(14);
        // Reset before adding, so repeated layouts replace the shape instead of stacking copies.
        clipPath.reset();
        clipPath.addRoundRect(textBounds, cornerRadii, Path.Direction.CW);
    }

    @Override
    public void onThemeChanged(boolean isNight) {

    }
}
