package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Hears the buttons of an alert dialog: 11 for the first button (confirm), 12 for the second
 * (cancel), 13 for a third, and 1 when the dialog was closed without a button. data is the value
 * the dialog adds to the event, if any.
 */
public interface IDefaultFooterListener {

    void onEvent(int eventType, Object data);
}
