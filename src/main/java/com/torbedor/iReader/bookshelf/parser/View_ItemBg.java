/*
 * Abstract RelativeLayout that darkens its content while pressed by handing a precomputed color
 * filter to subclasses, which decide which child receives it. Touch down and up toggle the pressed
 * state, and setPressed applies or clears the filter.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class View_ItemBg extends RelativeLayout
{
    public View_ItemBg(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public View_ItemBg(Context context)
    {
        super(context);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only down and up change the pressed state here; other actions go straight to the
        // superclass, whose result is returned.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        if (pressed)
        {
            // set color filter
            setMaskColorFilter(mColorMatrixFilter);
        } else
        {
            // reset color filter
            clearMaskColorFilter();
        }
    }

    private ColorMatrixColorFilter mColorMatrixFilter;

    /**
     * Each RGB channel is scaled by 0.8 and offset by 0.7 on the 0–255 scale, and alpha is
     * unchanged. A channel of 200 becomes 160.7, about 20 percent darker.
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

    /**
     * Subclasses apply the filter to whichever view should look pressed, and clearMaskColorFilter
     * must undo it.
     */
    public abstract void setMaskColorFilter(ColorMatrixColorFilter filter);

    public abstract void clearMaskColorFilter();
}
