package app.reader.action;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import book.Book;

/**
 * The title bar of a magazine issue over the page: a tap expands it to the whole title; a dimming
 * mask can cover the page below it.
 */
public class ReadBannerView extends FrameLayout {
    public final TextView titleView;
    private final View mMask;
    private boolean mExpanded;

    public ReadBannerView(Activity activity, LayoutCore core, Book book) {
        super(activity);
        mMask = new View(activity);
        mMask.setBackgroundColor(0x80000000);
        mMask.setVisibility(GONE);
        addView(mMask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView = new TextView(activity);
        titleView.setBackgroundColor(0xFFFFFFFF);
        titleView.setTextColor(0xFF333333);
        titleView.setSingleLine(true);
        titleView.setText(book == null ? null : book.getBookName());
        titleView.setOnClickListener(v -> setExpanded(!mExpanded));
        addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        titleView.setSingleLine(!expanded);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void updateTitle(String title) {
        titleView.setText(title);
    }

    public void hide() {
        setExpanded(false);
    }

    public void showMaskView() {
        mMask.setVisibility(VISIBLE);
    }

    public void hideMaskView() {
        mMask.setVisibility(GONE);
    }

    public void reset() {
        hide();
        hideMaskView();
    }
}
