/*
 * Draws a full-screen tint and dim layer in its own overlay window through the window manager.
 * initLayoutParams lazily creates the window manager and one set of layout params, picking flags
 * by device brand and platform level. show and showWith attach or update the window, while hide
 * and restore only toggle visibility. The attached and shown fields track the window state and
 * decide what removeOverlay, refreshLayout, hide and restore do. onDraw turns the three stored
 * values into two color layers.
 */
package ui.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("ViewConstructor")
public class BrightnessMaskView extends View {

    // 华为刘海屏全屏显示标志
    public static final int NOTCH_FLAG = 0x00010000;

    public Paint dimPaint;
    /**
     * onDraw maps colorTemperature linearly onto the green channel: 1000 gives 0 and 4500 gives
     * 255.
     */
    public int colorTemperature = 1500; // [1000, 4500]
    /**
     * onDraw scales maskAlpha by 0.8, so 25 draws with alpha 20.
     */
    public float maskAlpha = 25;
    /**
     * dimLevel is a percentage of black. 5 becomes alpha round(12.75) = 13, and 0 skips the dim
     * layer.
     */
    public int dimLevel = 5; // [0, 100]

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * attached is true from addView until removeOverlay. shown is true only while the view is
     * attached and visible.
     */
    public boolean attached;
    public boolean shown;

    public BrightnessMaskView(Context context, int colorTemperature, int maskAlpha, int dimLevel) {
        super(context);
        this.dimPaint = new Paint();
        this.colorTemperature = colorTemperature;
        this.maskAlpha = maskAlpha;
        this.dimLevel = dimLevel;
        this.attached = false;
        this.shown = false;
    }

    /**
     * show and showWith call this before any window call. Each object is created only when null
     * and then reused, so the chosen flags stay fixed afterwards.
     */
    private void initLayoutParams() {
        if (windowManager == null) {
            windowManager = (WindowManager) super.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        if (layoutParams == null) {
            String brand = android.os.Build.BRAND;
            // From API 26 the window uses the application overlay type, and below that the older
            // system overlay type.
            int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

            // && binds tighter than ||, so the platform and model checks apply only to the third
            // brand. The first two brands take this branch at any platform level.
            if (!TextUtils.isEmpty(brand) && (
                    "Meizu".equalsIgnoreCase(brand) || "HUAWEI".equalsIgnoreCase(brand) ||
                    "HONOR".equalsIgnoreCase(brand) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !"PCT-AL10".equals(android.os.Build.MODEL))) {
                layoutParams = new WindowManager.LayoutParams(
                        -1, -1, layoutType,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT
                );
            } else {
                // Other devices get inset-decor layout and, from KitKat on, an extra flag added
                // through reflection.
                layoutParams = new WindowManager.LayoutParams(
                        -1, -1, layoutType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT
                );
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    applyNotchFlag(layoutParams);
                }
            }

            // From Android P on, the window may extend into short-edge display cutouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // The whole window is drawn at 75% opacity, on top of the alphas set in onDraw.
            layoutParams.alpha = 0.75f;
        }
    }

    public void removeOverlay() {
        // windowManager is set whenever attached is true, because only show and showWith attach,
        // and both call initLayoutParams first.
        if (attached) {
            windowManager.removeView(this);
        }
        attached = false;
        shown = false;
    }

    public boolean isOverlayShown() {
        return attached && shown;
    }

    /**
     * Re-applies the stored params only to an overlay that is attached and visible. Otherwise it
     * does nothing.
     */
    public void refreshLayout() {
        if (isOverlayShown()) {
            setLayoutParams(layoutParams);
            windowManager.updateViewLayout(this, layoutParams);
            invalidate();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void applyNotchFlag(WindowManager.LayoutParams params) {
        Class<?> layoutParamsExCls;
        // Looks up a layout-params extension class by name, wraps params in it and calls its flag
        // setter with NOTCH_FLAG. If the class or method is missing, the error is logged and
        // params stay unchanged.
        try {
            layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, NOTCH_FLAG);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException |
                InvocationTargetException e) {
            LOG.e("刘海屏全屏显示 hw notch screen flag api error " + e.getMessage());
        } catch (Exception e) {
            LOG.e("刘海屏全屏显示 other Exception " + e.getMessage());
        }
    }

    public void show() {
        initLayoutParams();

        // A view that already has a parent is not added again. Its window layout is updated
        // instead.
        if ((!attached) && (getParent() == null)) {
            windowManager.addView(this, layoutParams);
            attached = true;
        } else {
            windowManager.updateViewLayout(this, layoutParams);
        }
        this.setVisibility(View.VISIBLE);
        shown = true;
        this.invalidate();
    }

    public void showWith(int colorTemperature, int maskAlpha, int dimLevel) {
        initLayoutParams();

        this.colorTemperature = colorTemperature;
        this.maskAlpha = maskAlpha;
        this.dimLevel = dimLevel;

        if ((!attached) && (getParent() == null)) {
            windowManager.addView(this, layoutParams);
            attached = true;
        } else {
            // Unlike show, this update path also sets the view's own layout params before updating
            // the window.
            setLayoutParams(layoutParams);
            windowManager.updateViewLayout(this, layoutParams);
        }
        this.setVisibility(View.VISIBLE);
        shown = true;
        this.invalidate();
    }

    /**
     * Changes only the drawing values and redraws. It does not attach the window or make it
     * visible.
     */
    public void update(int colorTemperature, int maskAlpha, int dimLevel) {
        this.colorTemperature = colorTemperature;
        this.maskAlpha = maskAlpha;
        this.dimLevel = dimLevel;
        this.invalidate();
    }

    public void hide() {
        if (attached) {
            // The window stays attached while hidden, so restore can show it again without adding
            // it again.
            this.setVisibility(View.INVISIBLE);
            shown = false;
        }
    }

    public void restore() {
        if (attached && (!shown)) {
            this.setVisibility(View.VISIBLE);
            shown = true;
        }
    }

    /**
     * With the default values, the tint is argb(20, 255, 36, 0): 25 * 0.8 = 20, and (1500 - 1000)
     * / 3500 * 255 = 36.4, which rounds to 36.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draw colortemperature mask
        canvas.drawColor(Color.argb(Math.round(this.maskAlpha * 0.8f),
                255,
                Math.round((this.colorTemperature - 1000) / 3500.0f * 255.0f),
                0));

        // Draw dim mask
        if (this.dimLevel > 0) {
            // The dim layer is drawn over the tint as translucent black covering the full view
            // size.
            dimPaint.setColor(Color.argb(Math.round(this.dimLevel / 100.0f * 255.0f), 0, 0, 0));
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        }
    }
}
