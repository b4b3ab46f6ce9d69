/*
 * Animation that moves a view from one offset to another. Each of the four coordinates is resolved
 * by its own type when the framework calls initialize, and applyTransformation then interpolates
 * linearly between them. Only a translation is written to the transformation's matrix; nothing is
 * scaled. The four-float constructor treats every value as absolute pixels. The eight-argument one
 * lets each value be absolute or a fraction of the view's or the parent's size.
 */
package com.torbedor.iReader.ui.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ZoomTranslateAnimation extends Animation{
	
	/**
	 * 距离;
	 * */
	private float startX = 0.0f;
	/**
	 * These resolved pixel positions stay 0 until initialize runs, so a transformation applied
	 * earlier translates by nothing.
	 */
	private float startY = 0.0f;
    private float endX = 0.0f;
    private float endY = 0.0f;

    private int fromXType = Animation.ABSOLUTE;
    private int toXType = Animation.ABSOLUTE;
    private int fromYType = Animation.ABSOLUTE;
    private int toYType = Animation.ABSOLUTE;

    /**
     * These keep the raw constructor values, which are pixels or fractions depending on the
     * matching type field.
     */
    private float fromX = 0.0f;
    private float toX = 0.0f;
    private float fromY = 0.0f;
    private float toY = 0.0f;

    /**
     * Constructor to use when building a ZoomTranslateAnimation from code
     * 
     * @param fromXDelta Change in X coordinate to apply at the start of the
     *        animation
     * @param toXDelta Change in X coordinate to apply at the end of the
     *        animation
     * @param fromYDelta Change in Y coordinate to apply at the start of the
     *        animation
     * @param toYDelta Change in Y coordinate to apply at the end of the
     *        animation
     */
    public ZoomTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        this.fromX = fromXDelta;
        this.toX = toXDelta;
        this.fromY = fromYDelta;
        this.toY = toYDelta;
        
        // The types are reset to ABSOLUTE so that every delta is read as pixels.
        fromXType = ABSOLUTE;
        toXType = ABSOLUTE;
        fromYType = ABSOLUTE;
        toYType = ABSOLUTE;
    }

    /**
     * Constructor to use when building a ZoomTranslateAnimation from code
     * 
     * @param fromXType Specifies how fromXValue should be interpreted. One of
     *        Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF, or
     *        Animation.RELATIVE_TO_PARENT.
     * @param fromXValue Change in X coordinate to apply at the start of the
     *        animation
     *        This value can either be an absolute number if fromXType is
     *        ABSOLUTE, or a percentage (where 1.0 is 100%) otherwise.
     * @param toXType Specifies how toXValue should be interpreted. One of
     *        Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF, or
     *        Animation.RELATIVE_TO_PARENT.
     * @param toXValue Change in X coordinate to apply at the end of the
     *        animation
     *        This value can either be an absolute number if toXType is
     *        ABSOLUTE, or a percentage (where 1.0 is 100%) otherwise.
     * @param fromYType Specifies how fromYValue should be interpreted. One of
     *        Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF, or
     *        Animation.RELATIVE_TO_PARENT.
     * @param fromYValue Change in Y coordinate to apply at the start of the
     *        animation
     *        This value can either be an absolute number if fromYType is
     *        ABSOLUTE, or a percentage (where 1.0 is 100%) otherwise.
     * @param toYType Specifies how toYValue should be interpreted. One of
     *        Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF, or
     *        Animation.RELATIVE_TO_PARENT.
     * @param toYValue Change in Y coordinate to apply at the end of the
     *        animation
     *        This value can either be an absolute number if toYType is
     *        ABSOLUTE, or a percentage (where 1.0 is 100%) otherwise.
     */
    public ZoomTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
            int fromYType, float fromYValue, int toYType, float toYValue) {
        this.fromX = fromXValue;
        this.toX = toXValue;
        this.fromY = fromYValue;
        this.toY = toYValue;

        this.fromXType = fromXType;
        this.toXType = toXType;
        this.fromYType = fromYType;
        this.toYType = toYType;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	// Example: startX 0, endX 200 and interpolatedTime 0.25 give dx 50; when start equals end,
    	// that coordinate stays fixed without arithmetic.
    	float dx = startX;
    	float dy = startY;
    	//线性变化
    	if(startX != endX)
    		dx = startX + ((endX-startX)*interpolatedTime);
    	if(startY != endY)
    		dy = startY + ((endY-startY)*interpolatedTime);
    	

        Matrix matrix = t.getMatrix();
        // setTranslate replaces the whole matrix, and the casts drop fractional pixels (37.8
        // becomes 37), so the view moves in whole-pixel steps.
        matrix.setTranslate((int)dx,(int) dy);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // The base Animation is initialized first, before the coordinates are resolved.
        super.initialize(width, height, parentWidth, parentHeight);
        // resolveSize returns ABSOLUTE values as given, multiplies RELATIVE_TO_SELF values by the
        // view size and RELATIVE_TO_PARENT values by the parent size; for example,
        // RELATIVE_TO_PARENT 0.5 with a 480 px parent gives 240.
        this.startX = resolveSize(fromXType, fromX, width, parentWidth);
        this.endX = resolveSize(toXType, toX, width, parentWidth);
        this.startY = resolveSize(fromYType, fromY, height, parentHeight);
        this.endY = resolveSize(toYType, toY, height, parentHeight);
    }

}
