package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/**
 * A tab icon from two drawables (normal and selected) that fade into each other with progress.
 * setIcon puts another picture in place of both; -1 gives the own icons back.
 */
public class TabIconItem extends TabItem {
    public final int normalRes;
    public final int selectedRes;
    public int overrideRes = -1;
    public Drawable normal;
    public Drawable selected;

    public TabIconItem(int normalRes, int selectedRes) {
        this.normalRes = normalRes;
        this.selectedRes = selectedRes;
        setIcon(-1);
    }

    public void setIcon(int resId) {
        overrideRes = resId;
        if (resId == -1) {
            normal = load(normalRes);
            selected = load(selectedRes);
        } else {
            normal = load(resId);
            selected = normal;
        }
    }

    private static Drawable load(int resId) {
        try {
            return APP.getAppContext().getResources().getDrawable(resId).mutate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (selected == normal) {
            drawLayer(canvas, normal, 1F);
            return;
        }
        drawLayer(canvas, normal, 1F - progress);
        drawLayer(canvas, selected, progress);
    }

    private void drawLayer(Canvas canvas, Drawable d, float alpha) {
        if (d == null || alpha <= 0F) {
            return;
        }
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
        int left = (int) (center.x - w / 2F);
        int top = (int) (center.y - h / 2F);
        d.setBounds(left, top, left + w, top + h);
        d.setAlpha((int) (alpha * 255));
        d.draw(canvas);
    }
}
