package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可选中的封面格：封面图（没有图时画默认底色），图上居中写书名，选中时右下角画勾
 */
public class SelectedView extends View {

    public Bitmap srcBitmap;
    public String fontText = "";
    public boolean drawDefaultBG = true;
    public boolean selectedStatus;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectedView(Context context) {
        this(context, null);
    }

    public SelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        invalidate();
    }

    /** 图上的书名和它的颜色 */
    public void setFont(String text, int color) {
        fontText = text == null ? "" : text;
        textPaint.setColor(color);
        invalidate();
    }

    public void enableDrawDefaultBG() {
        drawDefaultBG = true;
        invalidate();
    }

    public void disableDrawDefaultBG() {
        drawDefaultBG = false;
        invalidate();
    }

    public void changeSelectedStatus(boolean selected) {
        selectedStatus = selected;
        invalidate();
    }

    /** 封面连同书名画成一张图（不带选中的勾），用来存成封面文件 */
    public Bitmap getDrawBitmap() {
        int w = getWidth() > 0 ? getWidth() : srcBitmap != null ? srcBitmap.getWidth() : 1;
        int h = getHeight() > 0 ? getHeight() : srcBitmap != null ? srcBitmap.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCover(new Canvas(bitmap), w, h);
        return bitmap;
    }

    private void drawCover(Canvas canvas, int w, int h) {
        if (drawDefaultBG) {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, 0, w, h, paint);
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, w, h), null);
        }
        if (fontText.length() > 0) {
            canvas.drawText(fontText, w / 2F, h / 3F, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCover(canvas, getWidth(), getHeight());
        if (selectedStatus) {
            float r = getWidth() / 10F;
            paint.setColor(0xFFE8554D);
            canvas.drawCircle(getWidth() - r * 1.5F, getHeight() - r * 1.5F, r, paint);
        }
    }
}
