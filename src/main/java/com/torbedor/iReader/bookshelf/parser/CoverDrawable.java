/*
 * Builds bookshelf cover bitmaps by scaling a source image to fit inside a requested box while
 * keeping its aspect ratio. Each public builder computes the same fit ratio and hands the target
 * size to createScaledBitmap, which turns it into a Matrix for createBitmap. createBitmap
 * allocates the result, fills a backing rectangle with the caller's paint, which may carry a
 * shadow layer, and draws the source over it. createBookCover then paints gradient strips on that
 * result for a left edge, a fold and a right edge.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class CoverDrawable
{
    private static final int SHADOW_COLOR = 0xAF111111;

    /**
     * Half of this is the shadow layer's blur radius, while its integer part, 1, is the extra
     * pixel padding added to the output bitmap.
     */
    private static final float SHADOW_RADIUS = 1F;

    private static final int EDGE_COLOR_START = 0xF0222222;

    private static final float EDGE_START = 0;

    private static final int EDGE_COLOR_END = 0x00111111;

    private static final float EDGE_END = 4;

    private static final int END_EDGE_COLOR_END = 0xF0222222;

    private static final int END_EDGE_COLOR_START = 0x00111111;

    private static final int FOLD_COLOR_START = 0x00111111;

    private static final int FOLD_COLOR_MID = 0x40111111;

    private static final int FOLD_COLOR_END = 0x80111111;

    private static final float FOLD_START = 0;

    private static final float FOLD_END = 8;

    private CoverDrawable()
    {

    }

    /**
     * Returns null for a null source. The fit ratio is the smaller axis ratio, so the result never
     * exceeds width by height. For example, a 200x300 source into 100x100 gives 0.333, so 66x100
     * after truncation, padded to 67x101.
     */
    public static Bitmap createShadow(Bitmap src, int width, int height)
    {
        if (src == null)
            return null;

        int srcwidth = src.getWidth();
        int srcheight = src.getHeight();

        float scaleRatio = Math.min(width / (float) srcwidth, height
                / (float) srcheight);
        int toWidth = (int) (srcwidth * scaleRatio);
        int toHeight = (int) (srcheight * scaleRatio);

        Paint p = new Paint();
        p.setShadowLayer(SHADOW_RADIUS / 2, 0f, 0f, SHADOW_COLOR);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setColor(0xEF000000);
        p.setStyle(Paint.Style.FILL);

        return createScaledBitmap(src, toWidth, toHeight, SHADOW_RADIUS, false,
                p);

    }

    /**
     * src must be non-null, because it is dereferenced at once. The gradient positions are pixels
     * on the scaled cover, measured from its left side.
     */
    public static Bitmap createBookCover(Bitmap src, int width, int height,
            int edgeStart, int edgeEnd, int foldStart, int foldEnd)
    {
        int srcwidth = src.getWidth();
        int srcheight = src.getHeight();

        float scaleRatio = Math.min(width / (float) srcwidth, height
                / (float) srcheight);
        int toWidth = (int) (srcwidth * scaleRatio);
        int toHeight = (int) (srcheight * scaleRatio);

        // TODO 这里控制封面的颜色
        Paint p = new Paint();
        p.setShadowLayer(SHADOW_RADIUS / 2, 0f, 0f, SHADOW_COLOR);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setColor(0xEF111111);
        p.setStyle(Paint.Style.FILL);
        // With checkShadow true only half the padding is added vertically, and (int) 0.5 is 0, so
        // the cover gains one column but no extra row.
        Bitmap dst = createScaledBitmap(src, toWidth, toHeight,
                SHADOW_RADIUS, true, p);

        Canvas c = new Canvas(dst);

        // This repeats the half-pixel shift createBitmap used when drawing the image, so the
        // strips line up with it.
        c.translate(0.5f, 0.5f);

        Paint startPaint = new Paint();
        Paint foldPaint = new Paint();
        Paint endPaint = new Paint();
        Shader edge = new LinearGradient(edgeStart, 0, edgeEnd, 0,
                EDGE_COLOR_START, EDGE_COLOR_END, Shader.TileMode.CLAMP);
        startPaint.setShader(edge);
        Shader endEdge = new LinearGradient(edgeStart, 0, edgeEnd, 0,
                END_EDGE_COLOR_START, END_EDGE_COLOR_END, Shader.TileMode.CLAMP);
        endPaint.setShader(endEdge);
        // The three stops make the fold darkest at its centre and fade back to FOLD_COLOR_START on
        // both sides.
        Shader fold = new LinearGradient(foldStart, 0, foldEnd, 0,
                new int[]
                { FOLD_COLOR_START, FOLD_COLOR_END, FOLD_COLOR_START },
                new float[]
                { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
        foldPaint.setShader(fold);

        c.drawRect(edgeStart, 0, edgeEnd, toHeight, startPaint);
        c.drawRect(foldStart, 0, foldEnd, toHeight, foldPaint);
        // This shifts the origin so the same edgeStart..edgeEnd strip lands at the right side.
        // With toWidth 100, edgeStart 0 and edgeEnd 4 the shift is 96, so the strip covers 96 to
        // 100. endPaint uses the left edge's colours swapped, so the strip mirrors it.
        c.translate(toWidth - edgeEnd - edgeStart, 0);
        c.drawRect(edgeStart, 0, edgeEnd, toHeight, endPaint);

        return dst;
    }

    /**
     * Scales to fit with no padding; the bare Paint still fills a backing rectangle behind the
     * image unless no scaling is needed.
     */
    public static Bitmap createBookCoverNormal(Bitmap src, int width,
            int height)
    {
        int srcwidth = src.getWidth();
        int srcheight = src.getHeight();

        float scaleRatio = Math.min(width / (float) srcwidth, height
                / (float) srcheight);
        int toWidth = (int) (srcwidth * scaleRatio);
        int toHeight = (int) (srcheight * scaleRatio);

        Paint p = new Paint();

        Bitmap dst = createScaledBitmap(src, toWidth, toHeight, 0, false, p);

        return dst;
    }

    private static Bitmap createScaledBitmap(Bitmap src, int dstWidth,
            int dstHeight, float offset, boolean checkShadow, Paint paint)
    {
        Matrix m = null;
        if (0 == 0)
            m = new Matrix();
        int width = src.getWidth();
        int height = src.getHeight();
        float sx = dstWidth / (float) width;
        float sy = dstHeight / (float) height;
        m.setScale(sx, sy);
        Bitmap b = createBitmap(src, 0, 0, width, height, m, offset,
                checkShadow, paint);
        return b;
    }

    private static Bitmap createBitmap(Bitmap source, int x, int y, int width,
            int height, Matrix m, float shadow, boolean checkShadow, Paint p)
    {
        int neww = width;
        int newh = height;
        Canvas canvas = new Canvas();
        canvas.translate(shadow / 2, shadow / 2);
        Bitmap bitmap;
        Rect from = new Rect(x, y, x + width, y + height);
        RectF to = new RectF(0, 0, width, height);
        // An identity matrix means the source already has the target size. The paint is dropped in
        // that case, so no backing rectangle or shadow is drawn.
        if (m == null || m.isIdentity())
        {
            bitmap = Bitmap.createBitmap((int) shadow + neww, (int) (checkShadow? shadow/2:shadow) + newh, Bitmap.Config.ARGB_8888);
            p = null; // don't need a paint since we aren't drawing anything
        }
        else
        {
            RectF deviceR = new RectF();
            m.mapRect(deviceR, to);
            neww = Math.round(deviceR.width());
            newh = Math.round(deviceR.height());
            bitmap = Bitmap.createBitmap((int) shadow + neww, (int) (checkShadow? shadow/2:shadow) + newh, Bitmap.Config.ARGB_8888);

            // Shifting by the mapped rectangle's top-left keeps content inside the bitmap; with a
            // plain scale that corner is 0,0.
            canvas.translate(-deviceR.left, -deviceR.top);
            canvas.concat(m);
        }

        canvas.setBitmap(bitmap);
        if (p != null)
        {
            canvas.drawRect(0, 0, width, height, p);
        }
        Paint p_b = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, from, to, p_b);
        return bitmap;
    }
}
