package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.ui.widget.TabItem;
import tabview.TabItemView;

/**
 * A button of the main tab bar: the drawn icon (a TabItem) over its label, with an optional red
 * dot. Selecting it runs the icon from normal to selected.
 */
public class MainTabBottomItemView extends View implements TabItemView {
    public static final int NORMAL_COLOR = 0xFF999999;
    public static final int SELECTED_COLOR = 0xFFE8554D;
    public static final int DOT_COLOR = 0xFFFF3B30;
    public static final long ANIM_DURATION = 300L;

    public TabItem tabItem;
    public String title = "";
    public boolean checked;
    public boolean dotShown;
    public int dotType;
    public ValueAnimator animator;
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public MainTabBottomItemView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(10 * density);
        labelPaint.setColor(NORMAL_COLOR);
        dotPaint.setColor(DOT_COLOR);
    }

    public void setContent(TabItem item, String title) {
        this.tabItem = item;
        this.title = title == null ? "" : title;
        setContentDescription(this.title);
        if (item != null && getWidth() > 0 && getHeight() > 0) {
            item.layout(getWidth(), getHeight() - (int) (14 * density));
        }
        requestLayout();
        invalidate();
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    @Override
    public void setChecked(boolean checked, boolean smoothScroll) {
        this.checked = checked;
        setSelected(checked);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1F : 0F;
        if (tabItem == null || !smoothScroll) {
            applyProgress(target);
            return;
        }
        animator = ValueAnimator.ofFloat(tabItem.progress, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyProgress(float p) {
        if (tabItem != null) {
            tabItem.setProgress(p);
        }
        labelPaint.setColor(p >= 0.5F ? SELECTED_COLOR : NORMAL_COLOR);
        invalidate();
    }

    @Override
    public void showDot(boolean show) {
        if (dotShown != show) {
            dotShown = show;
            invalidate();
        }
    }

    @Override
    public void setDotType(int type) {
        dotType = type;
        invalidate();
    }

    /** The bar is as high as an icon over its label (50dp), unless the frame gives an exact height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (tabItem != null) {
            tabItem.layout(w, h - (int) (14 * density));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabItem != null) {
            tabItem.draw(canvas);
        }
        canvas.drawText(title, getWidth() / 2F, getHeight() - 6 * density, labelPaint);
        if (dotShown) {
            float radius = (dotType == 1 ? 3 : 4) * density;
            float cx = getWidth() / 2F + (dotType == 1 ? 11 : 14) * density;
            float cy = (dotType == 1 ? 10 : 8) * density;
            canvas.drawCircle(cx, cy, radius, dotPaint);
        }
    }
}
