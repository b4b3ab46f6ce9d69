package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows windows over one screen, each under an id. A window fills the screen's content frame,
 * the newest on top; Back goes to the top window first.
 */
public class WindowControl implements IWindowControl {

    private final Activity mActivity;
    private final SparseArray<WindowBase> mWindows = new SparseArray<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows window under id, replacing a window already shown under that id.
     */
    @Override
    public void show(int id, WindowBase window) {
        WindowBase old = mWindows.get(id);
        if (old != null && old != window) {
            ViewGroup parent = (ViewGroup) old.getParent();
            if (parent != null) {
                parent.removeView(old);
            }
            mWindows.remove(id);
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null || mActivity.isFinishing()) {
            return;
        }
        window.setId(id);
        window.attach(this);
        window.build(id);
        if (window.getParent() == null) {
            content.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mWindows.put(id, window);
        window.requestFocus();
        window.onEnterAnimation();
        window.onOpened();
    }

    /**
     * Closes the window shown under id, with its close animation.
     */
    @Override
    public void dissmiss(int id) {
        WindowBase window = mWindows.get(id);
        if (window != null) {
            window.close();
        }
    }

    /** Closes the window shown under id at once, without its close animation. */
    public void dismissWithoutAnimation(int id) {
        WindowBase window = mWindows.get(id);
        if (window != null) {
            window.closeWithoutAnimation();
        }
    }

    public boolean isShowing(int id) {
        return mWindows.get(id) != null;
    }

    /** The id a screen's menu window is shown under. */
    public static final int ID_MENU = 900000000;

    public boolean hasShowWindow() {
        return mWindows.size() > 0;
    }

    public WindowBase getWindow(int id) {
        return mWindows.get(id);
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    public WindowBase getMenuWindows() {
        return mWindows.get(ID_MENU);
    }

    /** A tap may close the menu: it is shown and not in its open or close animation. */
    public boolean canCloseMenu() {
        WindowBase menu = getMenuWindows();
        return menu != null && !menu.animing;
    }

    /** A menu may open: no window is shown. */
    public boolean canOpenMenu() {
        return !hasShowWindow();
    }

    /**
     * The screen entered or left split screen, or changed its immersive mode: shown windows are
     * laid out again for the new size.
     */
    public void resetByMultiWindow(boolean immersive) {
        relayoutWindows();
    }

    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        relayoutWindows();
    }

    private void relayoutWindows() {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindows.valueAt(i).requestLayout();
        }
    }

    /**
     * Takes every window off at once, without animation.
     */
    public void dismissAll() {
        for (int i = mWindows.size() - 1; i >= 0; i--) {
            WindowBase window = mWindows.valueAt(i);
            ViewGroup parent = (ViewGroup) window.getParent();
            if (parent != null) {
                parent.removeView(window);
            }
        }
        mWindows.clear();
    }

    /**
     * Gives a key to the top window; returns true when it was used.
     */
    public boolean dispathKey(KeyEvent event) {
        WindowBase top = null;
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        for (int i = content.getChildCount() - 1; i >= 0 && top == null; i--) {
            if (content.getChildAt(i) instanceof WindowBase && mWindows.indexOfValue((WindowBase) content.getChildAt(i)) >= 0) {
                top = (WindowBase) content.getChildAt(i);
            }
        }
        return top != null && top.onKey(event);
    }

    void onWindowClosed(WindowBase window) {
        int index = mWindows.indexOfValue(window);
        if (index >= 0) {
            mWindows.removeAt(index);
        }
    }
}
