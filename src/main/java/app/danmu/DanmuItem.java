/*
 * Lays out and paints one danmu entry from a DanmuInfo onto a canvas. measure() computes width,
 * height, baseline and text offsets from the entry's text, the shared TextPaint and
 * DanmuConfig.itemHeight, and sizes the optional background plate. draw() calls it lazily whenever
 * the dirty flag is set or a size is still zero, then translates to x,y and paints the plate and
 * the text. Callers place items with setPosition and read the edges back through getRight and
 * getBottom; any change that alters text metrics must set dirty before the next draw.
 */
package app.danmu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import app.config.DanmuConfig;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import app.danmu.DanmuInfo;
import com.torbedor.iReader.tools.Util;

public class DanmuItem {

    /**
     * Text baseline inside the item, used only when the text is drawn without a StaticLayout.
     */
    public int baseline;
    /**
     * Starts true so the first draw measures before painting.
     */
    public boolean dirty = true;
    public DanmuInfo danmu;
    public int height;
    public int shadowColor;
    public int shadowRadius;
    public long startTime;
    public float textSize;
    public int textX;
    public int textY;
    public int visibility = View.VISIBLE;
    public int width;
    public int x;
    public int y;
    public StaticLayout layout;
    public TextPaint paint;
    public int spacing;
    /**
     * Horizontal padding for plated entries; measure adds one or two of these to the width.
     */
    public int photoSize;
    public int textOffset;

    public DanmuItem() {
        this(null);
    }

    public DanmuItem(DanmuInfo b) {
        setDanmu(b);
        initPaint();
    }

    public void setDanmu(DanmuInfo b) {
        // Only a different object marks the item dirty; editing the same DanmuInfo in place needs
        // an explicit markDirty.
        if (danmu != b) {
            danmu = b;
            markDirty();
        }
    }

    private void initPaint() {
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG//抗锯齿
                | TextPaint.FILTER_BITMAP_FLAG
                | TextPaint.DITHER_FLAG);
        setTextColor(Color.WHITE);
        setTextSize(Util.dipToPixel(APP.getAppContext(), 16));
        shadowColor = APP.getResources().getColor(R.color.danmu_text_shadow_color);
        photoSize = Util.dipToPixel(APP.getAppContext(), 8);
        shadowRadius = Util.dipToPixel(APP.getAppContext(), 2.0F);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    //设置阴影
    public void setShadow(int radius, int dx, int dy, int color) {

        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        // A new size changes the font metrics and the width, so the item must be remeasured; a
        // colour change does not need this.
        dirty = true;
    }

    public void markDirty() {
        dirty = true;
    }

    //在Item绘画时调用
    public void draw(Canvas canvas) {
        if (danmu == null || paint == null || visibility != View.VISIBLE) {
            return;
        }
        CharSequence text = danmu.getContent();
        Drawable background = danmu.getBackground();
        // Empty text is rejected before measuring, so this path never measures it.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (dirty || width == 0 || height == 0) {
            measure();
        }
        canvas.save();
        //平移到指定位置
        canvas.translate(getX(), getY());

        // The plate's bounds were set in measure relative to the item origin, which the translate
        // above has made the canvas origin.
        if (background != null) {
            background.draw(canvas);
        }
        if (layout != null) {
            canvas.save();
            canvas.translate(textX, textY);
            layout.draw(canvas);

            canvas.restore();
        } else {
            // Without a layout the text sits on the computed baseline rather than at textY.
            canvas.drawText(text, 0, text.length(), textX, baseline, paint);
        }

        canvas.restore();
    }

    public int getBottom() {
        return y + height;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getRight() {
        return x + getWidth();
    }

    public int getY() {
        return y;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getWidth() {
        return width;
    }

    public void measure() {
        if (danmu == null || paint == null || !dirty) {
            return;
        }

        CharSequence text = danmu.getContent();
        Drawable background = danmu.getBackground();
        //测量文本大小
        if (!TextUtils.isEmpty(text)) {
            int photo = 0;
            if (null != background) {
                // With a plate and no avatar the width gets padding on both sides, otherwise on
                // one: with photoSize 16 and text 100 wide, the width is 132 or 116.
                photo = photoSize * (danmu.isShowUserPhoto() ? 1 : 2);
            }
            // The cast relies on getContent returning a SpannableStringBuilder; text with spans is
            // rendered through a StaticLayout, while plain text is drawn directly.
            Object[] sps = ((SpannableStringBuilder) text).getSpans(0, text.length(), Object.class);
            if (sps != null && sps.length > 0) {
                // The layout width is the text's desired width rounded up, which lays the text out
                // on one line.
                layout = new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)),
                        Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                width = layout.getWidth() + photo;
                // The height is capped at the configured row height so an item is not taller than
                // its row.
                height = Math.min(layout.getHeight(), DanmuConfig.itemHeight);
            } else {
                width = (int) paint.measureText(text, 0, text.length()) + photo;
                height = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
                height = Math.min(height, DanmuConfig.itemHeight);
                layout = null;
            }
            dirty = false;
        }

        if (background != null) {
            // Plated entries get a fully transparent shadow, so only plain text carries the shadow
            // colour.
            setShadow(shadowRadius, 0, 0, 0);
        } else {
            setShadow(shadowRadius, 0, 0, shadowColor);
        }
        if (background != null) {
            background.setBounds(0, 0, getWidth(), DanmuConfig.itemHeight);
        }
        //计算基线位置
        baseline = (int) (DanmuConfig.itemHeight / 2 - (paint.getFontMetrics().top + paint.getFontMetrics().bottom) / 2);

        if (danmu.isShowUserPhoto() || background == null) {
            textX = 0;
        } else {
            // Matches the double padding added to the width, so the text sits centred on the
            // plate.
            textX = photoSize;
        }

        if (layout != null) {
            // Layout text is centred the same way: a 40 px layout in a 60 px row gets textY 10.
            textY = height < DanmuConfig.itemHeight ? (DanmuConfig.itemHeight - height) / 2 : 0;
        }

    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setVisibility(int visibility) {
        boolean isVisibility = visibility == View.VISIBLE
                || View.INVISIBLE == visibility
                || View.GONE == visibility;

        // Values other than VISIBLE, INVISIBLE and GONE are ignored.
        if (isVisibility && this.visibility != visibility) {
            this.visibility = visibility;
        }
    }
}
