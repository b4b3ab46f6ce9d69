package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A window holding one body view at the top, the bottom or the centre of the screen, over the
 * given background.
 */
public class WindowGravity extends WindowBase {
    protected View mBody;
    private int mGravity = Gravity.BOTTOM;
    private int mBackground;

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View view) {
        mBody = view;
    }

    public void setBodyGravity(int gravity) {
        mGravity = gravity;
    }

    public void setButtomBackground(int resId) {
        mBackground = resId;
    }

    @Override
    public void build(int id) {
        super.build(id);
        if (mBody == null) {
            return;
        }
        if (mBody.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBody.getParent()).removeView(mBody);
        }
        if (mBackground != 0) {
            mBody.setBackgroundResource(mBackground);
        }
        addView(mBody, bodyParams());
    }

    /** The body's place: across the screen at the top, the bottom or the centre. */
    protected LayoutParams bodyParams() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        lp.addRule(vertical == Gravity.TOP ? ALIGN_PARENT_TOP : vertical == Gravity.BOTTOM ? ALIGN_PARENT_BOTTOM : CENTER_IN_PARENT);
        return lp;
    }
}
