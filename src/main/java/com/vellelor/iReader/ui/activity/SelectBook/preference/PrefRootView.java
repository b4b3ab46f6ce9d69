/*
 * Stacks one SinglePrefContainer per category from PrefResources. Each container is tagged with
 * its category, sized ROOT_WIDTH by the display height, and started on a move animation between
 * two positions from PrefResources. Every child is laid out at the origin, so where things sit
 * inside it is decided by each container's own layout.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import selectbook.AnimationUtil;
import selectbook.LayoutConstants;
import selectbook.PrefClickListener;
import selectbook.PrefResources;

public class PrefRootView extends FrameLayout {
    public PrefRootView(@NonNull Context context) {
        super(context);
        addPrefContainers(context);
    }

    private void addPrefContainers(Context context) {
        for (int category : PrefResources.getCategories()) {
            SinglePrefContainer container = new SinglePrefContainer(context);
            // The tag has to be set before initChildren, which casts it to int to pick the
            // description and to build the expand panel; an unset tag would fail when unboxed.
            container.setTag(category);
            container.initChildren();
            addView(container, LayoutConstants.ROOT_WIDTH, DeviceInfor.DisplayHeight());
            ArrayList<int[]> positions = PrefResources.getAnimPositions(category);
            AnimationUtil.animateMove(container, 0, positions.get(0), positions.get(1));
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children overlap at the top-left corner at their measured size.
            getChildAt(i).layout(0 ,0 ,getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the children first. Its own result is then replaced by the
        // fixed width and the display height, with the status bar height subtracted below API 19.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = DeviceInfor.DisplayHeight();
        if (Build.VERSION.SDK_INT < 19) height = height - Util.getStatusBarHeight();
        setMeasuredDimension(LayoutConstants.ROOT_WIDTH, height);
    }

    public PrefRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addPrefContainers(context);
    }

    public PrefRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addPrefContainers(context);
    }

    public void setChildClickListener(PrefClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            // addPrefContainers adds only SinglePrefContainer children, which this cast relies on.
            SinglePrefContainer l = (SinglePrefContainer) getChildAt(i);
            l.setIClickListener(listener);
        }
    }
}
