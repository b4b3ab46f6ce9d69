/*
 * ImageView with a fixed height, 165 dp by default or set through setHeightPx, whose width follows
 * the image aspect ratio, ignoring the parent's measure specs. For example, 124x165 at a heightPx
 * of 330 gives 124*330/165 = 248 px wide; multiplying before dividing keeps integer precision.
 * While pressed, it draws through a slightly darkening color filter.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;

public class BookCoverImageView extends ImageView {
    
    public ColorMatrixColorFilter grayFilter;
    public int heightPx;
    public int imageWidth;
    public int imageHeight;
    
    public BookCoverImageView(Context context) {
        this(context, null);
    }

    public BookCoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGrayFilter();
    }

    /**
     * The matrix scales red, green and blue by 0.95 and leaves alpha alone, so the pressed image
     * is 5% darker; it also sets the default 124x165 ratio and height.
     */
    private final void initGrayFilter(){
        ColorMatrix cm = new ColorMatrix();  
        cm.set(new float[]{0.95f,0,0,0,0,  
                0,0.95f,0,0,0,  
                0,0,0.95f,0,0,  
                0,0,0,1,0});  
        grayFilter = new ColorMatrixColorFilter(cm);
        
        imageWidth = 124;
        imageHeight = 165;
        heightPx = Util.dipToPixel(getResources(), 165);
    }

    public void setHeightPx(int heightpx) {
        heightPx = heightpx;
    }

    public void setImageSize(int imageW, int imageH) {
        // A zero in either dimension falls back to 124x165, which also keeps onMeasure from
        // dividing by zero.
        if (imageW == 0 || imageH == 0) {
            imageWidth = 124;
            imageHeight = 165;
        } else {
            imageWidth = imageW;
            imageHeight = imageH;
           
        }
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the image aspect ratio at the fixed height.
        setMeasuredDimension(imageWidth * heightPx / imageHeight,heightPx);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setColorFilter(grayFilter);
        } else {
            clearColorFilter();
        }
    }
}
