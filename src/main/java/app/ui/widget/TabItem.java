package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * The drawn icon of a main tab button. progress runs from 0 (normal) to 1 (selected); the
 * button lays the item out around center and lets it draw.
 */
public abstract class TabItem {
    public PointF center = new PointF();
    public float progress;

    public abstract void draw(Canvas canvas);

    /** Places the icon in a button of width × height, above the label. */
    public void layout(int width, int height) {
        center.set(width / 2.0F, height / 2.0F);
    }

    public void setProgress(float p) {
        progress = Math.max(0F, Math.min(1F, p));
    }

    public boolean isSelected() {
        return progress >= 1F;
    }
}
