package com.torbedor.iReader.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;

/**
 * 主播头像，外加一圈边框：1 普通，2 直播中
 */
public class AvatarWithBorderView extends ImageView {
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarWithBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Util.dipToPixel2(2));
    }

    public void setBorderType(int type) {
        borderPaint.setColor(type == 2 ? Color.parseColor("#FF5A5F") : Color.parseColor("#DDDDDD"));
        invalidate();
    }

    /** fade：图片渐显 */
    public void setAvatarBitmap(Bitmap bitmap, boolean fade) {
        setImageBitmap(bitmap);
        if (fade) {
            AlphaAnimation in = new AlphaAnimation(0f, 1f);
            in.setDuration(300);
            startAnimation(in);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - half, borderPaint);
    }
}
