package tagging;

import android.app.Activity;
import android.widget.TextView;

/**
 * A tip about a tagged word: measured off screen first, it reports its size once laid out so the
 * reader can place it; a tap confirms it with its text.
 */
public class TaggingPopupView extends TextView {
    public interface OnConfirmListener {
        void onConfirm(String message);
    }

    public interface OnLayoutListener {
        void onLayout(int maxWidth, int maxHeight);
    }

    private final String mMessage;
    private OnLayoutListener mLayoutListener;
    private boolean mPending;

    public TaggingPopupView(Activity activity, String message, int width, int horizontalMargin, int verticalMargin) {
        super(activity);
        mMessage = message;
        setText(message);
        setTextColor(0xFF333333);
        setMaxWidth(width);
        setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        setOnClickListener(v -> listener.onConfirm(mMessage));
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mLayoutListener = listener;
    }

    /** Asks for a layout; the layout listener hears the measured size once. */
    public void show() {
        mPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPending && mLayoutListener != null) {
            mPending = false;
            post(() -> mLayoutListener.onLayout(getMeasuredWidth(), getMeasuredHeight()));
        }
    }
}
