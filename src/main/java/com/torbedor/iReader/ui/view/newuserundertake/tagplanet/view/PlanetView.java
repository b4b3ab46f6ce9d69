package com.torbedor.iReader.ui.view.newuserundertake.tagplanet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tag on the tag sphere; a checked tag is drawn with a filled round background.
 */
public class PlanetView extends TextView {
    public static final int CHECKED_COLOR = 0xFFE8554D;

    public boolean checked;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlanetView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        fill.setColor(CHECKED_COLOR);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (checked) {
            float r = getHeight() / 2F;
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, fill);
        }
        super.onDraw(canvas);
    }
}
