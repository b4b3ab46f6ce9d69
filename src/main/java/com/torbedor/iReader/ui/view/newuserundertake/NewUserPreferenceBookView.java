package com.torbedor.iReader.ui.view.newuserundertake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A book in the new-user book grid: the book's title (its text view can be ringed with a mask
 * colour when the book is chosen) and a small selection mark in the corner.
 */
public class NewUserPreferenceBookView extends FrameLayout {

    /** A text view that draws a coloured frame around itself; colour 0 draws none. */
    public static class MaskTextView extends TextView {
        public int maskColor;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public MaskTextView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        public void setMaskColor(int color) {
            maskColor = color;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (maskColor != 0) {
                paint.setColor(maskColor);
                float inset = paint.getStrokeWidth() / 2;
                canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
            }
        }
    }

    public final MaskTextView textView;
    public final View iconView;

    public NewUserPreferenceBookView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        textView = new MaskTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int pad = (int) (6 * density);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (96 * density)));
        iconView = new View(context);
        int icon = (int) (18 * density);
        addView(iconView, new LayoutParams(icon, icon, Gravity.TOP | Gravity.RIGHT));
    }

    public MaskTextView getTextView() {
        return textView;
    }

    public View getIconView() {
        return iconView;
    }
}
