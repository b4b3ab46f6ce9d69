/*
 * ImageView for a book cover that darkens its image while pressed, by applying a fixed color
 * matrix filter and clearing it on release; drawing is otherwise the default ImageView drawing.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ViewBookCover extends ImageView
{
    public ViewBookCover(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public ViewBookCover(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ViewBookCover(Context context)
    {
        super(context);
        init();
    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        if (pressed)
        {
            // set color filter
            setColorFilter(mColorMatrixFilter);
        } else
        {
            // reset color filter
            clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    private ColorMatrixColorFilter mColorMatrixFilter;

    /**
     * Each RGB channel becomes 0.8 times its value plus 0.7, and alpha stays unchanged. A channel
     * of 100 becomes 80.7, the same darkening View_ItemBg uses.
     */
    private final void init()
    {
        ColorMatrix colorMatrix = new ColorMatrix();
        float[] floats =
                new float[]
                {
                        0.8f, 0, 0, 0, 0.7f,
                        0, 0.8f, 0, 0, 0.7f,
                        0, 0, 0.8f, 0, 0.7f,
                        0, 0, 0, 1, 0,
                };
        colorMatrix.set(floats);
        mColorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
    }
}
