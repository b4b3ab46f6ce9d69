/*
 * Popup with an "open" and a "close" text view whose clicks go to one SwitchClickListener. A
 * touch-down outside the popup's bounds dismisses it.
 */
package booklist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import popup.BasePopupWindow;

/**
 * @description 切换弹出框
 */
public class SwitchPopup extends BasePopupWindow {

    public TextView switchOpenView, switchCloseView;
    /**
     * May stay null; clickDelegate then ignores clicks, and it can be set after construction.
     */
    public SwitchClickListener clickListener;

    public interface SwitchClickListener {
        void onClick(View v);
    }

    public SwitchPopup(View popView, int width, int height, boolean focusable) {
        super(popView, width, height, focusable);
        // Java runs the field initializer for clickDelegate after super(...) returns, so it is
        // already set when initView runs here.
        initView(popView);
    }

    public SwitchPopup(View popView, int width, int height) {
        super(popView, width, height);
        initView(popView);
    }

    public SwitchPopup(View popView) {
        super(popView);
        initView(popView);
    }

    @Override
    public void initView(View contentView) {
        switchOpenView = (TextView) contentView.findViewById(R.id.switch_open_tv);
        switchCloseView = (TextView) contentView.findViewById(R.id.switch_close_tv);
        // Both views share clickDelegate, so the listener tells them apart by the View it
        // receives.
        switchOpenView.setOnClickListener(clickDelegate);
        switchCloseView.setOnClickListener(clickDelegate);
    }


    public void setOpenText(String text) {
        switchOpenView.setText(text);
    }

    public void setCloseText(String text) {
        switchCloseView.setText(text);
    }

    @Override
    public void initData() {

    }

    public void setClickListener(SwitchClickListener listener) {
        clickListener = listener;
    }


    public View.OnClickListener clickDelegate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != clickListener) {
                clickListener.onClick(v);
            }
        }
    };

    public TextView getSwitchCloseView() {
        return switchCloseView;
    }

    public TextView getSwitchOpenView() {
        return switchOpenView;
    }

    @Override
    public void onContentTouch(View contentView, MotionEvent event) {
        // Only a press (ACTION_DOWN) while the popup is showing is checked.
        if (this.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // Coordinates are passed y first, matching isOutside's parameter order.
            if ((isOutside(y, x))) {
                dismiss();
            }
        }
    }

    public boolean isOutside(int eventY, int eventX) {
        // Bounds are inclusive: with width 300, x = 300 is inside and x = 301 or -1 is outside.
        return eventX < 0 || eventY < 0 || eventX > getWidth()
                || eventY > getHeight();
    }
}
