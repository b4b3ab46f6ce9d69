package com.torbedor.iReader.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import popup.GuideHelper;

/**
 * A feature guide: a dimmed layer over the screen that closes on the first touch. Showing it marks the guide as seen.
 */
public class GuideUI {
    public static final int DIM_COLOR = 0x99000000;

    public PopupWindow popup;

    /** parent may be null: the anchor's window is used then. */
    public void postShow(Activity parent, final View anchor, final String key) {
        if (anchor == null || anchor.getWindowToken() == null || (popup != null && popup.isShowing())) {
            return;
        }
        Context context = parent != null ? parent : anchor.getContext();
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(DIM_COLOR);
        popup = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        layer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GuideHelper.getInstance().onGuideDismissed();
            }
        });
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        GuideHelper.getInstance().onGuideShown();
        GuideUtil.setGuideShown(key);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
