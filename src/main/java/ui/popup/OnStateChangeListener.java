/*
 * Callback that reports a window state as one of the four STATUS codes.
 */
package ui.popup;

public interface OnStateChangeListener {
    int STATUS_IDLE = 1;
    int STATUS_SHOWING = 2;
    int STATUS_DISMISSED = 3;
    int STATUS_ERROR = 4;

    void onStateChanged(int status);
}
