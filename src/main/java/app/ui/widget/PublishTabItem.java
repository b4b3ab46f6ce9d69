/*
 * Draws an animated three-band icon for one tab and drives it from a progress value. setProgress
 * turns progress into elapsed milliseconds over a 640 ms run, and refresh recomputes the alpha,
 * the label color and the band positions. layout computes resting rectangles for the current size;
 * each animation step copies them into per-layer working rectangles and offsets the copies, and
 * draw paints the drawables into those copies. The run has four 160 ms phases: hold, bands spread
 * apart, bands close back, then a clip sweeps left to right across the middle band.
 */
package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class PublishTabItem extends TabItem {
    /**
     * Pixel sizes converted from dip once, at class load. midOffset is the overlap between stacked
     * bands, smallOffset is the side inset of the lower bands, and minOffset is the largest
     * vertical shift in the spread phase.
     */
    public static final float baseOffset = Util.dipToPixel4(4.0F);
    public static final float midOffset = Util.dipToPixel4(1.66f);
    public static final float smallOffset = Util.dipToPixel4(0.66f);
    public static final float minOffset = Util.dipToPixel4(2.0F);
    public final float rectWidth;
    public final float rectHeight;
    /**
     * Milliseconds into the run, written by setProgress; progress from 0 to 1 gives 0 to 640.
     */
    public long elapsed = 0L;
    public final long duration = 640L;
    public final Drawable layer1;
    public final Drawable layer2;
    public final Drawable layer3;
    /**
     * layout writes these resting rectangles: bounds for the top band, innerBounds and outerBounds
     * for the two bands below it, and clipBounds for the sweep area over the middle band. The
     * layerN and clip rectangles below are the working copies that draw reads.
     */
    public final RectF bounds;
    public final RectF innerBounds;
    public final RectF outerBounds;
    public final RectF clipBounds;
    public final RectF layer1Bounds;
    public final RectF layer2Bounds;
    public final RectF layer3Bounds;
    public final RectF clipLeftBounds;
    public final RectF clipRightBounds;
    public Paint textPaint;

    public int alpha = 255;
    public static final int cornerRadius = Util.dipToPixel2(5);
    public final float[] cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};

    public PublishTabItem() {
        layer1 = APP.getAppContext().getResources().getDrawable(R.drawable.icon_publish_layer1);
        layer2 = APP.getAppContext().getResources().getDrawable(R.drawable.icon_publish_layer2);
        layer3 = APP.getAppContext().getResources().getDrawable(R.drawable.icon_publish_layer3);
        rectWidth = Util.dipToPixel4(23.0F);
        rectHeight = Util.dipToPixel4(12.0F);
        initState();
        initDefaults();
        initTextPaint();
        center = new PointF();
        bounds = new RectF();
        innerBounds = new RectF();
        outerBounds = new RectF();
        clipBounds = new RectF();
        layer1Bounds = new RectF();
        layer2Bounds = new RectF();
        layer3Bounds = new RectF();
        clipLeftBounds = new RectF();
        clipRightBounds = new RectF();
    }

    private void syncBounds() {
        layer1Bounds.set(bounds);
        layer2Bounds.set(innerBounds);
        layer3Bounds.set(outerBounds);
        clipLeftBounds.set(clipBounds);
        clipRightBounds.set(clipBounds);
    }

    /**
     * Creates the white, centered 10dp text paint only if the item is not selected at call time;
     * otherwise textPaint stays null.
     */
    private void initTextPaint() {
        if (isSelected()) {
            return;
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(Util.dipToPixel4(10.0F));
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void updateAnimation() {
        // Each step first resets the copies to their resting positions, so offsets from earlier
        // frames never accumulate.
        syncBounds();
        if (elapsed <= 0) {
            return;
        }
        if (elapsed < 160) {
            // first phase: layers keep their resting positions
        } else if (elapsed < 320) {
            float max = 160.0F;
            // Spread phase: value rises from 0 to 1. For example, elapsed 240 gives (240-160)/160
            // = 0.5, which moves the top band up and the bottom band down by half of minOffset.
            float value = (elapsed - max) / max;
            layer1Bounds.offset(0, -minOffset * value);
            layer3Bounds.offset(0, minOffset * value);
        } else if (elapsed < 480) {
            float max = 160.0F;
            // Close phase mirrors the spread: elapsed 400 gives 1 - (400-320)/160 = 0.5, so the
            // bands are halfway back.
            float value = 1.0F - (elapsed - 2 * max) / max;
            layer1Bounds.offset(0, -minOffset * value);
            layer3Bounds.offset(0, minOffset * value);
        } else {
            // last phase: the left clip grows over the middle layer
            float max = 160.0F;
            // Sweep phase: elapsed 560 gives 0.5, so the left clip covers the left half of
            // clipBounds and the right clip starts where it ends.
            float value = (elapsed - 3 * max) / max;
            clipLeftBounds.right = clipLeftBounds.left + value * clipBounds.width();
            clipRightBounds.left = clipLeftBounds.right;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawables take integer bounds, so fractional offsets are truncated; an alpha of 0 skips
        // all drawing.
        if (layer1 != null && alpha != 0) {
            layer1.setBounds((int) layer1Bounds.left, (int) layer1Bounds.top, (int) layer1Bounds.right, (int) layer1Bounds.bottom);
            layer1.setAlpha(alpha);
            layer1.draw(canvas);
        }
        if (layer2 != null && alpha != 0) {
            // From 480 on, the middle band's rectangle is split: layer3 fills the left clip and
            // layer2 the right clip. Each clip is wrapped in save and restore so that neither clip
            // limits later drawing.
            if (elapsed < 480) {
                layer2.setBounds((int) layer2Bounds.left, (int) layer2Bounds.top, (int) layer2Bounds.right, (int) layer2Bounds.bottom);
                layer2.setAlpha(alpha);
                layer2.draw(canvas);
            } else {
                canvas.save();
                canvas.clipRect(clipLeftBounds);
                layer3.setBounds((int) layer2Bounds.left, (int) layer2Bounds.top, (int) layer2Bounds.right, (int) layer2Bounds.bottom);
                layer3.draw(canvas);
                canvas.restore();

                canvas.save();
                canvas.clipRect(clipRightBounds);
                layer2.setBounds((int) layer2Bounds.left, (int) layer2Bounds.top, (int) layer2Bounds.right, (int) layer2Bounds.bottom);
                layer2.setAlpha(alpha);
                layer2.draw(canvas);
                canvas.restore();
            }
        }
        // The bottom band uses the layer2 drawable again, now with bounds set to layer3Bounds.
        if (layer2 != null && alpha != 0) {
            layer2.setBounds((int) layer3Bounds.left, (int) layer3Bounds.top, (int) layer3Bounds.right, (int) layer3Bounds.bottom);
            layer2.setAlpha(alpha);
            layer2.draw(canvas);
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
        }
    }

    @Override
    public void refresh() {
        updateAppearance();
        updateAnimation();
    }

    @Override
    public void updateAppearance() {
        int alpha;
        if (elapsed <= 0L) {
            alpha = (int) (progress * 255);
        } else if (elapsed < 160L) {
            int start = (int) (progress * 255);
            int end = 255;
            // During the hold phase, alpha climbs from progress*255 toward 255. With progress 0.2
            // and elapsed 80, this gives 51 + 0.8*255*80/160 = 153; from elapsed 160 on, alpha
            // stays at 255.
            alpha = (int) (start + (1.0F - progress) * end * elapsed * 1.0F / 160.0F);
        } else {
            alpha = 255;
        }
        this.alpha = alpha;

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
        // A p of 0.25 gives elapsed 160, the start of the spread phase; the long cast truncates
        // any fraction.
        elapsed = (long) ((p * 640.0F));
        refresh();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void layout(int width, int height) {
        // The center sits at the horizontal middle and 8dp above the vertical middle, and the top
        // band is raised a further 4dp.
        center.set(width * 1.0F / 2, height * 1.0F / 2 - Util.dipToPixel2(8));
        float halfWidth = rectWidth / 2.0F;
        float halfHeight = rectHeight / 2.0F;
        bounds.left = center.x - halfWidth;
        bounds.right = center.x + halfWidth;
        bounds.top = center.y - halfHeight - Util.dipToPixel2(4);
        bounds.bottom = center.y + halfHeight - Util.dipToPixel2(4);
        // The middle band overlaps the top band by midOffset, is half its height and is inset by
        // smallOffset on each side. The bottom band overlaps the middle band by midOffset and has
        // the same size and sides.
        innerBounds.top = bounds.bottom - midOffset;
        innerBounds.bottom = innerBounds.top + bounds.height() / 2.0f;
        innerBounds.left = bounds.left + smallOffset;
        innerBounds.right = bounds.right - smallOffset;
        // clipBounds is copied from innerBounds, so the sweep covers exactly the middle band.
        clipBounds.set(innerBounds);
        outerBounds.top = clipBounds.bottom - midOffset;
        outerBounds.bottom = outerBounds.top + innerBounds.height();
        outerBounds.left = innerBounds.left;
        outerBounds.right = innerBounds.right;
        syncBounds();
    }

    @Override
    public void onThemeChanged(boolean isNight) {

    }
}
