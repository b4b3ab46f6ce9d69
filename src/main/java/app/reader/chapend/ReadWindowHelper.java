package app.reader.chapend;

import android.app.Activity;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import book.Book;

/**
 * Keeps a text selection in sight above the highlight menu: while a selection is made, the page
 * frame moves up when the selected line (at y, scaled text) would fall into the bottom third the
 * menu covers; hideMenu puts the frame back.
 */
public class ReadWindowHelper {
    private final FrameLayout mFrame;
    private final LayoutCore mCore;
    private int mY = -1;
    private float mTextRelSize = 1f;

    public ReadWindowHelper(Activity activity, FrameLayout frame, HighLighter highLighter, LayoutCore core, Book book) {
        mFrame = frame;
        mCore = core;
    }

    public void onZoom(int y, float textRelSize) {
        mY = y;
        mTextRelSize = textRelSize;
    }

    public void showMenu() {
        if (mFrame == null || mY < 0 || mCore == null || mCore.getHighlightPosition(true) == null) {
            return;
        }
        float lineBottom = mY + mFrame.getResources().getDisplayMetrics().density * 24 * mTextRelSize;
        float limit = mFrame.getHeight() * 2f / 3f;
        mFrame.setTranslationY(Math.min(0f, limit - lineBottom));
    }

    public void hideMenu() {
        if (mFrame != null) {
            mFrame.setTranslationY(0f);
        }
    }
}
