package popup;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup over one content view. The subclass finds its views in initView (called by the subclass
 * once its own fields are set) and hears touches on the content view in onContentTouch.
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View popView, int width, int height, boolean focusable) {
        super(popView, width, height, focusable);
        listenTouch(popView);
    }

    public BasePopupWindow(View popView, int width, int height) {
        this(popView, width, height, false);
    }

    public BasePopupWindow(View popView) {
        this(popView, popView.getLayoutParams() == null ? -2 : popView.getLayoutParams().width,
                popView.getLayoutParams() == null ? -2 : popView.getLayoutParams().height);
    }

    private void listenTouch(final View popView) {
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onContentTouch(popView, event);
                return false;
            }
        });
    }

    public abstract void initView(View contentView);

    public abstract void initData();

    public abstract void onContentTouch(View contentView, MotionEvent event);
}
