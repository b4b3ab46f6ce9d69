package app.popup;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A popup that belongs to a fragment. Popups wait in one queue and show one at a time: postShow
 * queues this popup, postDismiss closes it and lets the next one that can show appear. A lower
 * getPriority() shows first.
 */
public abstract class BaseFragmentPopup<T extends Fragment> {
    private static final List<BaseFragmentPopup> QUEUE = new ArrayList<BaseFragmentPopup>();
    private static BaseFragmentPopup current;

    private final WeakReference<T> fragmentRef;

    public BaseFragmentPopup(T fragment) {
        fragmentRef = new WeakReference<T>(fragment);
    }

    public T getFragment() {
        return fragmentRef.get();
    }

    public abstract boolean canShow();

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();

    public abstract int getPriority();

    public void postShow() {
        synchronized (QUEUE) {
            if (!QUEUE.contains(this)) {
                QUEUE.add(this);
            }
        }
        showNext();
    }

    public void postDismiss() {
        synchronized (QUEUE) {
            QUEUE.remove(this);
            if (current == this) {
                current = null;
            }
        }
        dismiss();
        showNext();
    }

    private static void showNext() {
        BaseFragmentPopup next = null;
        synchronized (QUEUE) {
            if (current != null && current.isShowing()) {
                return;
            }
            current = null;
            Collections.sort(QUEUE, new Comparator<BaseFragmentPopup>() {
                @Override
                public int compare(BaseFragmentPopup a, BaseFragmentPopup b) {
                    return a.getPriority() - b.getPriority();
                }
            });
            for (BaseFragmentPopup popup : QUEUE) {
                if (popup.canShow()) {
                    next = popup;
                    break;
                }
            }
            if (next != null) {
                QUEUE.remove(next);
                current = next;
            }
        }
        if (next != null) {
            next.show();
        }
    }
}
