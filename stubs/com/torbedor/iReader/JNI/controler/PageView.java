// Stand-in for the native core's page view (one rendered page; ads are drawn onto it, a video
// ad's frame through the callback after the page's children; a page view shows the current page, index 0).
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {

    public interface AdPageVideoBitmapCallback {
        boolean drawVideoBitmap(Canvas canvas, int index);

        boolean isNeedDrawVideoBitmap(int index);
    }

    private AdPageVideoBitmapCallback videoCallback;

    public PageView(Context context) {
        super(context);
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        videoCallback = callback;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (videoCallback != null && videoCallback.isNeedDrawVideoBitmap(0)) {
            videoCallback.drawVideoBitmap(canvas, 0);
        }
    }
}
