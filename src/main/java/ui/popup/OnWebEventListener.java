/*
 * Callback that gives a window web view, one of the four EVENT codes and an event-specific
 * payload.
 */
package ui.popup;

import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

public interface OnWebEventListener {

    int EVENT_START = 1;
    int EVENT_LOADING = 2;
    int EVENT_FINISH = 3;
    int EVENT_ERROR = 4;

    void onWebEvent(WindowWebView view, int event, Object object);
}
