/*
 * Callback that reports a progress status as one of the four STATUS codes.
 */
package ui.popup;

public interface OnStatusChangeListener {
    int STATUS_READY = 1;
    int STATUS_LOADING = 2;
    int STATUS_DONE = 3;
    int STATUS_FAILED = 4;

    void onStatusChanged(int status);
}
