/*
 * Receives a bookshelf action string with ACTION_SINGLE or ACTION_BATCH from
 * CommonWindowManager.sendCommand.
 */
package ui.popup;

public interface OnBookshelfActionListener {

    int ACTION_SINGLE = 1;
    int ACTION_BATCH = 2;

    void onBookshelfAction(String action, int type);
}
