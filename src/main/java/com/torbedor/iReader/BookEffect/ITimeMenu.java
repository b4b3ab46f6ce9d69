/*
 * Declares a page-turn effect driven in stages: start a flip with a size and two bitmaps, feed
 * drag points, start an animation that is stepped frame by frame, and draw the result onto a
 * canvas.
 */
package com.torbedor.iReader.BookEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface ITimeMenu
{
    void abortAnimation();

    boolean canDragOver();

    boolean doAnimation();

    void draw(Canvas canvas);

    boolean endFlip();

    void fliping(float x, float y);

    Bitmap getBitmap();

    boolean isAnimation();

    void setFolderBgColor(int color);

    void startAnimation(Context context, int duration);

    void startFlip(float x, float y, int width, int height, Bitmap first, Bitmap second);

    void startFlip(float x, float y, int width, int height, Bitmap first, Bitmap second, boolean forward);
}
