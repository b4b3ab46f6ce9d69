// Stand-in for the ad plugin's drawing cache of a video ad (not served): the frame to draw, its play
// button, where on the page it goes and how round its corners are.
package com.torbedor.iReader.module.idriver.ad;

import android.graphics.Bitmap;

public class VideoDrawingCacheEntity {
    public Bitmap videoBitmap;
    public Bitmap playBtnBitmap;
    public float leftX;
    public float leftY;
    public float rightX;
    public float rightY;
    public float leftTopCorner;
    public float rightTopCorner;
    public float leftBottomCorner;
    public float rightBottomCorner;
    /** No frame yet: a plain rectangle is drawn in its place. */
    public boolean isDrawDefaultRect;
}
