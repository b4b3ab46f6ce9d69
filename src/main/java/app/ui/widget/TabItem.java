package app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.torbedor.iReader.ui.view.widget.MainTabBottomItemView;

/**
 * The drawn icon of a main tab button. progress runs from 0 (normal) to 1 (selected); the
 * button lays the item out around center and lets it draw. By default the normal bitmap fades
 * into the selected one.
 */
public abstract class TabItem {
    public PointF center = new PointF();
    public float progress;
    public Bitmap normalBitmap;
    public Bitmap selectedBitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public boolean visible = true;
    public Paint badgePaint;
    public Paint labelPaint;
    public int normalColor;
    public int selectedColor;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public void draw(Canvas canvas) {
        drawBitmap(canvas, normalBitmap, 1F - progress);
        drawBitmap(canvas, selectedBitmap, progress);
    }

    private void drawBitmap(Canvas canvas, Bitmap b, float alpha) {
        if (b == null || b.isRecycled() || alpha <= 0F) {
            return;
        }
        RectF dst = new RectF(center.x - bitmapWidth / 2F, center.y - bitmapHeight / 2F,
                center.x + bitmapWidth / 2F, center.y + bitmapHeight / 2F);
        bitmapPaint.setAlpha((int) (alpha * 255));
        canvas.drawBitmap(b, null, dst, bitmapPaint);
    }

    /** An item without a badge of its own draws none. */
    public void drawBadge(Canvas canvas) {
    }

    /** Places the icon in a button of width × height, above the label. */
    public void layout(int width, int height) {
        center.set(width / 2.0F, height / 2.0F);
    }

    public void setProgress(float p) {
        progress = Math.max(0F, Math.min(1F, p));
        refresh();
    }

    public boolean isSelected() {
        return progress >= 1F;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Starts unselected and shown. */
    public void initState() {
        progress = 0F;
        visible = true;
    }

    /** The tab bar's label colours and a red badge. */
    public void initDefaults() {
        normalColor = MainTabBottomItemView.NORMAL_COLOR;
        selectedColor = MainTabBottomItemView.SELECTED_COLOR;
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(normalColor);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(MainTabBottomItemView.DOT_COLOR);
    }

    public void refresh() {
        updateAppearance();
    }

    public void updateAppearance() {
        if (labelPaint != null) {
            labelPaint.setColor(isSelected() ? selectedColor : normalColor);
        }
    }

    public long getDuration() {
        return MainTabBottomItemView.ANIM_DURATION;
    }

    /** Items whose pictures differ by night mode reload them here. */
    public void onThemeChanged(boolean isNight) {
    }
}
