package app.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

/** ToastPopup's window: shows a line of text over the screen in front, then hides it again. */
public class ListenInfo extends PopupWindow {
    private static final long SHOW_MS = 2000;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ListenInfo(View content, int width, int height) {
        super(content, width, height);
    }

    public void showText(String text) {
        View content = getContentView();
        ((TextView) ((ViewGroup) content).getChildAt(0)).setText(text);
        Activity activity = APP.getCurrActivity();
        if (!isShowing() && activity != null) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        content.removeCallbacks(mHide);
        content.postDelayed(mHide, SHOW_MS);
    }
}
