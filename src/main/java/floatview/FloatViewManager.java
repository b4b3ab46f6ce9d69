package floatview;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Keeps the app's floating view (an entry shown above the tab pages) on the fragment in front.
 * A fragment that has no view yet is remembered and attached once it shows (pendingAttach).
 */
public class FloatViewManager {
    private static volatile FloatViewManager sInstance;

    /** True while an attach waits for its fragment's view. */
    public boolean pendingAttach;
    /** The floating view; it moves from host to host. */
    public View floatView;
    private WeakReference<Fragment> host;

    public static FloatViewManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatViewManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatViewManager();
                }
            }
        }
        return sInstance;
    }

    public void attach(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        host = new WeakReference<Fragment>(fragment);
        View root = fragment.getView();
        if (!(root instanceof ViewGroup) || !fragment.isVisible()) {
            pendingAttach = true;
            return;
        }
        pendingAttach = false;
        if (floatView == null || floatView.getParent() == root) {
            return;
        }
        if (floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        ((ViewGroup) root).addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isAttachedTo(Fragment fragment) {
        return fragment != null && host != null && host.get() == fragment;
    }

    /** Takes the floating view off its host. */
    public void detach() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        host = null;
        pendingAttach = false;
    }
}
