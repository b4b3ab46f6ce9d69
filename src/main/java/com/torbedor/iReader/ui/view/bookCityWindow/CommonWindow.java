package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ui.popup.OnStateChangeListener;
import ui.popup.CommonWindowManager;

/**
 * A window of the book city laid over a page: a web page that CommonWindowManager keeps by type.
 * It reports SHOWING when shown and DISMISSED when hidden or taken out.
 */
public class CommonWindow extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private final WindowWebView mWebView;
    private OnStateChangeListener mStateListener;
    private OnCloseListener mCloseListener;
    private int mWindowType;
    private boolean mShowing;

    public CommonWindow(Context context) {
        super(context);
        mWebView = new WindowWebView(context);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WindowWebView getWebView() {
        return mWebView;
    }

    /** The manager's type (CommonWindowManager.TYPE_*); a type-three window dims the page behind it. */
    public void setWindowType(int type) {
        mWindowType = type;
    }

    public boolean isMaskMode() {
        return mWindowType == CommonWindowManager.TYPE_THREE;
    }

    public void setStateChangeListener(OnStateChangeListener listener) {
        mStateListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public void setShowing(boolean showing) {
        if (mShowing != showing) {
            mShowing = showing;
            notifyState(showing ? OnStateChangeListener.STATUS_SHOWING : OnStateChangeListener.STATUS_DISMISSED);
        }
    }

    /** The page's answer came: the window shows its page when it succeeded, else it goes. */
    public void notifyResult(boolean success, String result) {
        if (success && result != null) {
            setShowing(true);
        } else {
            onRemoved();
        }
    }

    /** Moves the web page down to top pixels below the window's top. */
    public void setWebTop(int top) {
        LayoutParams lp = (LayoutParams) mWebView.getLayoutParams();
        lp.topMargin = top;
        mWebView.setLayoutParams(lp);
    }

    /** Registered with the manager: it lies above the other views of its parent. */
    public void onAdded() {
        bringToFront();
    }

    /** Taken out of the manager: the window is no longer shown and its owner is told. */
    public void onRemoved() {
        setShowing(false);
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    private void notifyState(int status) {
        if (mStateListener != null) {
            mStateListener.onStateChanged(status);
        }
    }
}
