package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * A screen's title bar: a back (navigation) button, the title, and menu entries on the right.
 * When immersive it leaves room for the status bar, which it can cover with a bar colour.
 */
public class TitleBar extends LinearLayout {
    private final ImageView mNavigation;
    private final TextView mTitle;
    private final LinearLayout mMenus;
    private boolean mImmersive;
    private boolean mDrawStatusCover;
    private final Paint mStatusPaint = new Paint();

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int size = Util.dipToPixel2(context, 48);
        mNavigation = new ImageView(context);
        mNavigation.setScaleType(ImageView.ScaleType.CENTER);
        addView(mNavigation, new LayoutParams(size, size));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setSingleLine();
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMenus = new LinearLayout(context);
        mMenus.setGravity(Gravity.CENTER_VERTICAL);
        addView(mMenus, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
        mStatusPaint.setColor(0xFFFFFFFF);
    }

    public void setNavigationIcon(int resId) {
        mNavigation.setImageResource(resId);
    }

    public View getNavigationView() {
        return mNavigation;
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        mNavigation.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /** The title in the middle of the bar. */
    public void setTitleCenter(String title) {
        mTitle.setText(title);
        mTitle.setGravity(Gravity.CENTER);
    }

    public void setTitleSize(int sp) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /** The colour drawn under the status bar when the bar is immersive. */
    public void setStatusBarColor(int color) {
        mStatusPaint.setColor(color);
        mDrawStatusCover = true;
        invalidate();
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    /** Immersive: the bar starts under the status bar and pads itself by its height. */
    public void setImmersive(boolean immersive) {
        if (mImmersive == immersive) {
            return;
        }
        mImmersive = immersive;
        int status = immersive ? Util.getStatusBarHeight() : 0;
        setPadding(getPaddingLeft(), status, getPaddingRight(), getPaddingBottom());
    }

    public void enableDrawStatusCover(boolean enable) {
        mDrawStatusCover = enable;
        invalidate();
    }

    public void addMenu(Menu<? extends View> menu) {
        menu.attach(getContext());
        View v = menu.getMenuView();
        if (v != null) {
            if (v.getParent() != null) {
                ((android.view.ViewGroup) v.getParent()).removeView(v);
            }
            mMenus.addView(v);
        }
    }

    /** Takes the colours of day or night mode. */
    public void onThemeChanged(boolean changed) {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        mTitle.setTextColor(night ? 0xFFB3B3B3 : 0xFF222222);
        mStatusPaint.setColor(night ? 0xFF1A1A1A : 0xFFFFFFFF);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImmersive && mDrawStatusCover && getPaddingTop() > 0) {
            canvas.drawRect(0, 0, getWidth(), getPaddingTop(), mStatusPaint);
        }
    }
}
