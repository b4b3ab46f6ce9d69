package com.torbedor.iReader.ui.view.newuserundertake.tagplanet.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.TagDataSource;

/**
 * Tags laid out on a turning sphere. Near tags are big, opaque and light-coloured, far ones small
 * and dark. The sphere turns by itself (auto scroll mode 1) and, with manual scroll, follows a
 * finger; a tap on a tag reports it to the listener.
 */
public class TagPlanetsView extends ViewGroup {
    public static final long FRAME_MS = 16L;

    /** Tells of a tap on the tag at index. */
    public interface OnTagClickListener {
        void onItemClick(ViewGroup parent, View view, int index);
    }

    public float radiusPercent = 0.9F;
    public float scrollSpeed = 2F;
    public int autoScrollMode;
    public int darkColor = Color.BLACK;
    public int lightColor = Color.WHITE;
    public boolean manualScroll;
    public OnTagClickListener listener;
    /** Unit-sphere position (x, y, z) of each tag, turned as the sphere turns. */
    public float[][] points = new float[0][];
    public float dragX;
    public float dragY;
    public float lastX;
    public float lastY;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (autoScrollMode == 1) {
                rotate(scrollSpeed * 0.002F + dragY, scrollSpeed * 0.002F + dragX);
            } else if (dragX != 0 || dragY != 0) {
                rotate(dragY, dragX);
            }
            dragX *= 0.9F;
            dragY *= 0.9F;
            postDelayed(this, FRAME_MS);
        }
    };

    public TagPlanetsView(Context context) {
        super(context);
    }

    public void setRadiusPercent(float percent) {
        radiusPercent = percent;
        requestLayout();
    }

    public void setScrollSpeed(float speed) {
        scrollSpeed = speed;
    }

    /** 0 = turns only when dragged, 1 = keeps turning. */
    public void setAutoScrollMode(int mode) {
        autoScrollMode = mode;
    }

    public void setDarkColor(int colorRes) {
        darkColor = getResources().getColor(colorRes);
        requestLayout();
    }

    public void setLightColor(int colorRes) {
        lightColor = getResources().getColor(colorRes);
        requestLayout();
    }

    public void setManualScroll(boolean manual) {
        manualScroll = manual;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(TagDataSource<?> adapter) {
        removeAllViews();
        int n = adapter == null ? 0 : adapter.getCount();
        points = new float[n][];
        for (int i = 0; i < n; i++) {
            // Even spread over the sphere (golden-angle spiral).
            float y = n == 1 ? 0F : 1F - 2F * i / (n - 1);
            float r = (float) Math.sqrt(Math.max(0F, 1F - y * y));
            double phi = i * Math.PI * (3 - Math.sqrt(5));
            points[i] = new float[]{(float) Math.cos(phi) * r, y, (float) Math.sin(phi) * r};
            final int index = i;
            final View child = adapter.getView(getContext(), i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(TagPlanetsView.this, v, index);
                    }
                }
            });
            addView(child);
        }
        requestLayout();
    }

    private void rotate(float angleX, float angleY) {
        float sx = (float) Math.sin(angleX);
        float cx = (float) Math.cos(angleX);
        float sy = (float) Math.sin(angleY);
        float cy = (float) Math.cos(angleY);
        for (float[] p : points) {
            float y = p[1] * cx - p[2] * sx;
            float z = p[1] * sx + p[2] * cx;
            float x = p[0] * cy + z * sy;
            p[2] = -p[0] * sy + z * cy;
            p[0] = x;
            p[1] = y;
        }
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
        }
        return manualScroll && ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - lastX, ev.getY() - lastY) > 16;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!manualScroll) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float size = Math.max(1, Math.min(getWidth(), getHeight()));
            dragX = (ev.getX() - lastX) / size;
            dragY = -(ev.getY() - lastY) / size;
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float radius = Math.min(r - l, b - t) / 2F * radiusPercent;
        float cx = (r - l) / 2F;
        float cy = (b - t) / 2F;
        for (int i = 0; i < getChildCount() && i < points.length; i++) {
            View child = getChildAt(i);
            float[] p = points[i];
            // depth 0 = far side, 1 = near side
            float depth = (p[2] + 1F) / 2F;
            float scale = 0.6F + 0.4F * depth;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(0.3F + 0.7F * depth);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(blend(darkColor, lightColor, depth));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = (int) (cx + p[0] * radius - w / 2F);
            int top = (int) (cy - p[1] * radius - h / 2F);
            child.layout(left, top, left + w, top + h);
            child.setTranslationZ(depth);
        }
    }

    private static int blend(int from, int to, float f) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
