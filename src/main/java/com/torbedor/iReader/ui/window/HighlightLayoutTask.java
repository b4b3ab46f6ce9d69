/*
 * Sizes and places the highlight popup once its panel has been laid out. It clamps or shrinks the
 * body height, caps the width, then picks a spot below the selection, above it or centred. Last,
 * it clamps the x position to the screen margins and moves the arrow to match. All state is read
 * from and written back to the WindowReadHighlight through its static accessors. The selection
 * points, anchorY, offset and animate flag come from the HighlightLayoutListener that posted this
 * task.
 */
package com.torbedor.iReader.ui.window;

import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.util.DeviceUtil;

public class HighlightLayoutTask implements Runnable {
    public final HighlightLayoutListener layoutListener;

    public HighlightLayoutTask(HighlightLayoutListener listener) {
        layoutListener = listener;
    }

    @Override
    public void run() {
        WindowReadHighlight highlight = layoutListener.highlight;
        // Sets a default panel height of 81dp; both branches below overwrite it when they resize
        // the body.
        WindowReadHighlight.setPanelHeight(highlight, Util.dipToPixel(APP.getAppContext(), WindowReadHighlight.MENU_HEIGHT_DP));

        // The 140dp value is used twice: as the body cap in the first branch, and as the body term
        // in neededHeight below.
        int maxBodyHeight = Util.dipToPixel(highlight.getContext(), 140);
        int panelPaddingTop = WindowReadHighlight.getPanelPaddingTop(highlight);

        // A panel taller than 140dp gets its body clamped to 140dp, and the panel height is
        // recomputed from that clamped height.
        if (WindowReadHighlight.getPanelView(highlight).getHeight() > maxBodyHeight) {
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(WindowReadHighlight.getPanelWidth(highlight), maxBodyHeight);
            bodyParams.height = maxBodyHeight;

            WindowReadHighlight.getBodyView(highlight).setLayoutParams(bodyParams);
            WindowReadHighlight.getBodyView(highlight).invalidate();

            // The panel height here adds the menu height, the top padding, the clamped body and
            // both arrow heights.
            WindowReadHighlight.setPanelHeight(highlight, WindowReadHighlight.getMenuHeight(highlight) + panelPaddingTop + maxBodyHeight + WindowReadHighlight.getTopArrow(highlight).getHeight() + WindowReadHighlight.getBottomArrow(highlight).getHeight());

        } else if (WindowReadHighlight.isExpanded(highlight)) {
            int top = 0;
            // When the body is hidden, top stays 0 and the panel height is just the menu plus the
            // padding. When it is visible, the body is resized to the panel's current height and
            // that height plus the arrows goes into top.
            if (WindowReadHighlight.getBodyView(highlight).getVisibility() == View.VISIBLE) {
                top = WindowReadHighlight.getPanelView(highlight).getHeight() + WindowReadHighlight.getTopArrow(highlight).getHeight() + WindowReadHighlight.getBottomArrow(highlight).getHeight();
                LinearLayout.LayoutParams shrinkBodyParams = new LinearLayout.LayoutParams(WindowReadHighlight.getPanelWidth(highlight), WindowReadHighlight.getPanelView(highlight).getHeight());
                WindowReadHighlight.getBodyView(highlight).setLayoutParams(shrinkBodyParams);
                WindowReadHighlight.getBodyView(highlight).invalidate();
            }

            WindowReadHighlight.setPanelHeight(highlight, WindowReadHighlight.getMenuHeight(highlight) + panelPaddingTop + top);
        }

        // A width above maxWidth becomes maxWidth minus margin; for example, 1200 with maxWidth
        // 1080 and margin 40 gives 1040. Narrower widths are kept as they are.
        WindowReadHighlight.setPanelWidth(highlight, WindowReadHighlight.getPanelWidth(highlight) > layoutListener.maxWidth ? layoutListener.maxWidth - layoutListener.margin : WindowReadHighlight.getPanelWidth(highlight));

        // neededHeight is the room a fully clamped panel would take. It uses the default menu
        // height rather than the current one, so a placement is judged against the larger of the
        // two.
        int neededHeight = panelPaddingTop + maxBodyHeight + WindowReadHighlight.getTopArrow(highlight).getHeight() + WindowReadHighlight.getBottomArrow(highlight).getHeight() + Util.dipToPixel(APP.getAppContext(), WindowReadHighlight.MENU_HEIGHT_DP);
        // Below is tried first, using the gap between the selection's end point and anchorY. For
        // example, anchorY 1800 and point2.y 900 leave 900px, which must exceed max(menuHeight,
        // neededHeight).
        if (layoutListener.anchorY - layoutListener.points.mPoint2.y > Math.max(WindowReadHighlight.getMenuHeight(highlight), neededHeight)) {
            WindowReadHighlight.setPopupY(highlight, (int)(layoutListener.points.mPoint2.y + layoutListener.offset));
            WindowReadHighlight.setPlacement(highlight, WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM);
        } else if (layoutListener.points.mPoint1.y > Math.max(WindowReadHighlight.getMenuHeight(highlight), neededHeight)) {
            WindowReadHighlight.setPopupY(highlight, (int)(layoutListener.points.mPoint1.y - WindowReadHighlight.getMenuHeight(highlight) - layoutListener.offset));
            WindowReadHighlight.setPlacement(highlight, WindowReadHighlight.SHOW_WINDOW_POS_TOP);
        } else {
            // With no room on either side, y is half of (anchorY - menuHeight); for example, (1800
            // - 300) / 2 = 750.
            WindowReadHighlight.setPopupY(highlight, (layoutListener.anchorY - WindowReadHighlight.getMenuHeight(highlight)) / 2);
            WindowReadHighlight.setPlacement(highlight, WindowReadHighlight.SHOW_WINDOW_POS_MIDDLE);
        }

        // A y of zero or less, which the top or middle formulas can give, is pushed down to 10dp,
        // or to the top inset when that is larger.
        if (WindowReadHighlight.getPopupY(highlight) <= 0) {
            int rectY = Util.dipToPixel2(highlight.getContext(), 10);
            if (DeviceUtil.hasTopInset()) {
                rectY = Math.max(rectY, DeviceUtil.topInset);
            }
            WindowReadHighlight.setPopupY(highlight, rectY);
        }

        // rectM is the horizontal midpoint of the two points. With x values 100 and 500 it is 300,
        // so a 400px panel starts at x 100.
        float rectM = layoutListener.points.mPoint1.x + 1F * (layoutListener.points.mPoint2.x - layoutListener.points.mPoint1.x) / 2F;
        WindowReadHighlight.setPopupX(highlight, (int)(rectM - WindowReadHighlight.getPanelWidth(highlight) / 2));

        // The left bound is 5dp plus the first screen inset. The right bound keeps the panel's
        // right edge that same distance inside maxWidth.
        int margin = Util.dipToPixel(highlight.getContext(), 5) + DeviceUtil.getScreenInsets()[0];
        int right = layoutListener.maxWidth - WindowReadHighlight.getPanelWidth(highlight) - Util.dipToPixel(highlight.getContext(), 5) - DeviceUtil.getScreenInsets()[0];
        if (WindowReadHighlight.getPopupX(highlight) < margin) {
            WindowReadHighlight.setPopupX(highlight, margin);
        } else if (WindowReadHighlight.getPopupX(highlight) > right) {
            WindowReadHighlight.setPopupX(highlight, right);
        }

        // The arrow anchor is set only after clamping, so it follows the popup's final x.
        WindowReadHighlight.getArrowHelper(highlight).setAnchorX(WindowReadHighlight.getPopupX(highlight));
        WindowReadHighlight.updateArrow(highlight);
        // The layout update is only pushed while the window is on its screen.
        if (WindowReadHighlight.getWindowParent(highlight) != null) {
            WindowReadHighlight.updateLayout(highlight, layoutListener.animate, WindowReadHighlight.getPlacement(highlight));
        }
    }
}
