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

import com.torbedor.iReader.DB.SPHelperTemp;

import popup.GuideHelper;

/**
 * A feature guide: a dimmed layer over the screen that closes on the first touch. Showing it marks the guide as seen.
 */
public class GuideUI {
    public static final int DIM_COLOR = 0x99000000;

    public PopupWindow popup;
    /** The number in the key of the guide shown last by postShow ("guideOld19": 19), 0 when it has none. */
    public int guideSN;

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
        guideSN = key == null ? 0 : Integer.parseInt("0" + key.replaceAll("\\D", ""));
        GuideHelper.getInstance().onGuideShown();
        GuideUtil.setGuideShown(key);
    }

    /** The reader's first guide over the page; key is its once-only flag (SPHelperTemp), set now. */
    public void showGuideReaderCenter(Activity parent, String key) {
        showOver(parent, null, key, true);
    }

    /** The guide for a book of the device, shown once ("guidelocalread"); key as above. */
    public void showGuideLocalRead(Activity parent, String key) {
        SPHelperTemp.getInstance().setBoolean("guidelocalread", true);
        showOver(parent, null, key, true);
    }

    /** The listening guide: content over the dimmed page, once ("guideNew12Ting"); cancelable: a tap beside it closes it too. */
    public void showTingGuideView(Activity parent, View content, boolean cancelable) {
        showOver(parent, content, "guideNew12Ting", cancelable);
    }

    private void showOver(Activity parent, View content, String key, boolean cancelable) {
        View anchor = parent == null ? null : parent.getWindow().getDecorView();
        if (anchor == null || anchor.getWindowToken() == null || isShowing()) {
            return;
        }
        SPHelperTemp.getInstance().setBoolean(key, true);
        FrameLayout layer = new FrameLayout(parent);
        layer.setBackgroundColor(DIM_COLOR);
        View.OnClickListener close = v -> dismiss();
        if (content != null) {
            layer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.setOnClickListener(close);
        }
        if (cancelable || content == null) {
            layer.setOnClickListener(close);
        }
        popup = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setOnDismissListener(() -> GuideHelper.getInstance().onGuideDismissed());
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        GuideHelper.getInstance().onGuideShown();
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** 书架推荐卡片的关闭菜单：7 日内关闭、不感兴趣、取消，点哪项都先收起菜单 */
    public void showCloseShelfRecommend(Activity parent, View anchor, final View.OnClickListener closeWeek,
            final View.OnClickListener notInterested, final View.OnClickListener cancel) {
        if (anchor == null || anchor.getWindowToken() == null || (popup != null && popup.isShowing())) {
            return;
        }
        Context context = parent != null ? parent : anchor.getContext();
        android.widget.LinearLayout menu = new android.widget.LinearLayout(context);
        menu.setOrientation(android.widget.LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        int[] texts = {com.vellelor.iReaderFree.R.string.shelf_rec_close_week, com.vellelor.iReaderFree.R.string.shelf_rec_not_interested, com.vellelor.iReaderFree.R.string.btn_cancel};
        final View.OnClickListener[] actions = {closeWeek, notInterested, cancel};
        for (int i = 0; i < texts.length; i++) {
            android.widget.TextView item = new android.widget.TextView(context);
            item.setText(texts[i]);
            item.setPadding(30, 20, 30, 20);
            final View.OnClickListener action = actions[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (action != null) {
                        action.onClick(v);
                    }
                }
            });
            menu.addView(item);
        }
        popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
