/*
 * Pair of callbacks for a window being shown and dismissed.
 */
package ui.popup;

public interface WindowLifecycleListener {
    void onShow();
    void onDismiss();
}
