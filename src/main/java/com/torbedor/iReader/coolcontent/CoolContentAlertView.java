package com.torbedor.iReader.coolcontent;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The hint over the page that a chapter with cool content comes in a few chapters; shown for
 * three seconds at a time.
 */
public class CoolContentAlertView extends TextView {
    private static final long SHOW_MS = 3000L;
    private final Runnable mHide = () -> setVisibility(GONE);

    public CoolContentAlertView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setNightMode(false);
    }

    public void setNightMode(boolean night) {
        setBackgroundColor(night ? 0xFF333333 : 0xFFFFF3E0);
        setTextColor(night ? 0xFFCCCCCC : 0xFF5D4037);
    }

    public void setChapterDistance(int chapters) {
        setText(getContext().getString(R.string.cool_content_distance, chapters));
    }

    public void showAlert() {
        removeCallbacks(mHide);
        setVisibility(VISIBLE);
        postDelayed(mHide, SHOW_MS);
    }
}
