/*
 * Lets a view inside an AbsoluteLayout be dragged sideways and then snap back. The constructor
 * wires an AnimationController and a TouchListener to this instance. access$200 shifts the view's
 * layout x by a Point offset. access$500 starts a 300 ms eased animation that settles the view
 * either at lastPadding or at x 0, and records which one in atStart.
 */
package com.torbedor.iReader.ui.animation;

import android.graphics.Point;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

public class BTTranslateAnimation {
    View view;
    boolean animating = false;
    int lastPadding = 0;
    int cutWidth = 0;
    // 是否在起始
    boolean atStart = false;
    
    int absoluteLayoutX;
        
    public BTTranslateAnimation(View view, int padding, int cutWidth) {        
        this.cutWidth = cutWidth;
        this.lastPadding = padding;
        this.view = view;
        
        controller = new AnimationController(this, new PositionListener(this));        
        view.setOnTouchListener(new TouchListener(this));
    }
    
    AnimationController controller;
    
    // 动画类
    TranslateAnimation translateAnimation;
    
    // 按偏移量水平移动视图
    static void access$200(BTTranslateAnimation animation, Object offset) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) animation.view.getLayoutParams();
        // The new x is counted from the view's current left edge, so offsets add up; the view's
        // params must be AbsoluteLayout.LayoutParams or the cast fails.
        layoutParams.x = animation.view.getLeft() + ((Point) offset).x;
        animation.view.setLayoutParams(layoutParams);
    }
    
    // 回弹动画：超过cutWidth时退到lastPadding处，否则回到起始位置
    static void access$500(BTTranslateAnimation animation) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) animation.view.getLayoutParams();
        // Example: cutWidth 100, lastPadding 40 and x 150 give a distance of 110, so the view
        // animates 110 px left and appears at 40.
        if (animation.cutWidth < layoutParams.x) {
            animation.atStart = false;
            int distance = layoutParams.x - animation.lastPadding;
            animation.translateAnimation = new TranslateAnimation(0, 0.0F, 0, -distance, 0, 0.0F, 0, 0.0F);
        } else {
            animation.atStart = true;
            animation.translateAnimation = new TranslateAnimation(0, 0.0F, 0, -animation.view.getLeft(), 0, 0.0F, 0, 0.0F);
        }
        animation.translateAnimation.setInterpolator(animation.view.getContext(), android.R.anim.accelerate_decelerate_interpolator);
        animation.translateAnimation.setDuration(300L);
        // Fill-after keeps the final offset drawn, since the layout params themselves are not
        // changed here.
        animation.translateAnimation.setFillAfter(true);
        animation.translateAnimation.setAnimationListener(new BackAnimationListener(animation));
        animation.view.startAnimation(animation.translateAnimation);
    }
    
    public int absoluteLayoutLayoutParamsX() {
        return absoluteLayoutX;
    }
    
    public void setLastPaddingAndCutWidth(int lastPadding, int cutWidth) {
        this.cutWidth = cutWidth;
        this.lastPadding = lastPadding;
    }
}
