/*
 * Renders a left-right cover page turn in which one bitmap stays fixed and the other slides
 * horizontally over it, with a narrow gradient shadow at its edge. startFlip stores the size,
 * bitmaps, touch point and direction, fliping feeds drag positions, and startAnimation hands the
 * rest of the motion to a Scroller that doAnimation steps once per frame. Every path ends in
 * updatePosition, which turns currentX into the offset and edgeX that draw reads, so a startFlip
 * call must come before draw.
 */
package com.torbedor.iReader.BookEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

public class TimeMenuCoverLR
        implements ITimeMenu
{
    private float currentX;
    private float currentY;
    /**
     * X of the press recorded by the seven-argument startFlip, so that in the non-zero direction
     * the page moves by the finger's travel rather than its absolute position.
     */
    private float downX;
    private float edgeX;
    private int height;
    private float offset;
    private int width;
    /**
     * Zero selects the branch where the second bitmap slides in; any other value, set to width,
     * selects the branch where the first bitmap slides.
     */
    private int flipDirection;
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Path clipPath = new Path();
    private GradientDrawable shadowDrawable;
    private Scroller scroller;

    public TimeMenuCoverLR()
    {
        int[] colors = new int[2];
        colors[0] = 1711276032;

        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    // Recomputes the horizontal offset of the moving page (never positive) and its right edge.
    private void updatePosition()
    {
        // Example with width 100: direction 0 and currentX 60 give offset -40 and edgeX 60; the
        // other direction with downX 30 and currentX 10 gives -90 + 70 = -20 and edgeX 80.
        offset = (currentX - width);
        if (flipDirection != 0)
        {
            offset += (width - this.downX);
        }
        // Clamping keeps the sliding page from moving right of its resting place, so edgeX never
        // exceeds width.
        offset = (offset > 0 ? 0 : offset);
        edgeX = (offset + width);
    }

    @Override
    public void abortAnimation()
    {
        scroller.abortAnimation();
    }

    @Override
    public boolean canDragOver()
    {
        return false;
    }

    @Override
    public boolean doAnimation()
    {
        boolean running = false;
        if (this.scroller != null)
        {
            // computeScrollOffset must run first to advance the scroller, otherwise getCurrX would
            // keep returning the previous frame's value.
            this.scroller.computeScrollOffset();
            this.currentX = this.scroller.getCurrX();
            this.currentY = this.scroller.getCurrY();
            updatePosition();
            // Callers repeat this each frame until it returns false.
            if (!this.scroller.isFinished())
            {
                running = true;
            }
        }
        return running;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if ((this.firstBitmap == null) || (this.secondBitmap == null) || !((this.currentX < this.width) || (this.currentX > 0.0F)))
        {
            return;
        }
        this.clipPath.rewind();

        // The clip covers the strip from the moving edge to the right border, where the stationary
        // page is still visible.
        this.clipPath.moveTo(this.edgeX, 0.0F);
        this.clipPath.lineTo(this.width, 0.0F);
        this.clipPath.lineTo(this.width, this.height);
        this.clipPath.lineTo(this.edgeX, this.height);


        if (this.flipDirection == 0)
        {
            canvas.save();
            canvas.clipPath(this.clipPath);
            canvas.drawBitmap(this.firstBitmap, 0.0F, 0.0F, null);
            canvas.restore();
            canvas.drawBitmap(this.secondBitmap, this.offset, 0.0F, null);
            // The shadow is a strip at most 10 pixels wide just right of the edge, cut off at
            // width so it never draws past the page.
            this.shadowDrawable.setBounds((int) this.edgeX, 0, (int) (this.edgeX + 10.0F > this.width ? this.width : this.edgeX + 10.0F), this.height);
            this.shadowDrawable.draw(canvas);
        }
        else
        {
            canvas.save();
            canvas.clipPath(this.clipPath);
            canvas.drawBitmap(this.secondBitmap, 0.0F, 0.0F, null);
            canvas.restore();
            canvas.drawBitmap(this.firstBitmap, this.offset, 0.0F, null);
            this.shadowDrawable.setBounds((int) this.edgeX, 0, (int) (this.edgeX + 10.0F > this.width ? this.width : this.edgeX + 10.0F), this.height);
            this.shadowDrawable.draw(canvas);
        }


    }

    @Override
    public void setFolderBgColor(int c)
    {
    }

    @Override
    public boolean endFlip()
    {
        return !isAnimation();
    }

    @Override
    public void fliping(float px, float py)
    {
        this.currentX = px;
        this.currentY = py;
        updatePosition();
    }

    @Override
    public Bitmap getBitmap()
    {
        return this.firstBitmap;
    }

    @Override
    public boolean isAnimation() {
        return (this.scroller != null) && (!this.scroller.isFinished());
    }

    @Override
    public void startAnimation(Context context, int duration)
    {
        int startX = (int)this.currentX;
        int startY = (int)this.currentY;
        this.scroller = new Scroller(context);
        int id = 0;
        if (this.flipDirection == 0) {
            // Ends at X = width, giving offset 0, so the second page fully covers the view.
            id = this.width - startX;
        }
        else {
            // Ends at X = downX - width - 10, so updatePosition gives offset -width - 10 and edgeX
            // -10, leaving the first page entirely off the left side.
            id = -(this.width + startX - (int)this.downX + 10);
        }

        this.scroller.startScroll(startX, startY, id, startY, duration);
    }

    @Override
    public void startFlip(float x, float y, int width, int height, Bitmap fstBitmap, Bitmap secBitmap)
    {
        this.width = width;
        this.height = height;
        this.currentX = x;
        this.currentY = y;
        this.firstBitmap = fstBitmap;
        this.secondBitmap = secBitmap;
        updatePosition();
    }

    @Override
    public void startFlip(float x, float y, int width, int height, Bitmap fstBitmap, Bitmap secBitmap, boolean isToRight)
    {
        this.width = width;
        this.height = height;
        this.currentX = x;
        this.currentY = y;
        this.downX = x;
        this.firstBitmap = fstBitmap;
        this.secondBitmap = secBitmap;
        if (isToRight)
        {
            this.flipDirection = width;
        }
        else
        {
            this.flipDirection = 0;
        }
        updatePosition();
    }
}
