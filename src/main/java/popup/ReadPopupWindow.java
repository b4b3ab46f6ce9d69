package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import book.Book;

/**
 * A message over the reading page, just above the page's bottom edge (the screen's bottom when
 * none is given), with a progress line and a confirm button; back closes it.
 */
public class ReadPopupWindow {
    private final ViewGroup mParent;
    private final Rect mPageBottom;
    private final PopupWindow mWindow;
    private final TextView mText;
    private final TextView mProgress;
    private ReadPopupListener mListener;

    public ReadPopupWindow(Activity activity, Book book, ViewGroup parent, Rect pageBottom) {
        mParent = parent;
        mPageBottom = pageBottom;
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(12);
        body.setPadding(pad, pad, pad, pad);
        mText = new TextView(activity);
        mText.setTextColor(0xFF333333);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(mText);
        body.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        mProgress = new TextView(activity);
        mProgress.setTextColor(0xFF999999);
        body.addView(mProgress);
        TextView ok = new TextView(activity);
        ok.setText(android.R.string.ok);
        ok.setGravity(Gravity.CENTER);
        ok.setTextColor(0xFFE8554D);
        ok.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onConfirm();
            }
            dismiss();
        });
        body.addView(ok, new LinearLayout.LayoutParams(-1, Util.dipToPixel2(40)));
        mWindow = new PopupWindow(body, ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(200));
        mWindow.setOnDismissListener(() -> {
            if (mListener != null) {
                mListener.onDismiss();
            }
        });
    }

    public void setPopupListener(ReadPopupListener listener) {
        mListener = listener;
    }

    public void show(String text) {
        mText.setText(text);
        int bottom = mPageBottom == null ? 0 : Math.max(0, mParent.getHeight() - mPageBottom.top);
        mWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, bottom);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void updateProgress(int percent) {
        mProgress.setText(percent + "%");
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void release() {
        dismiss();
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    /** A long press is the popup's while it shows. */
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        return isShowing();
    }
}
