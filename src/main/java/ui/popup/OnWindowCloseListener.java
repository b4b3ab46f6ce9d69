/*
 * Close callback; BookshelfRecommendWindow.release calls it once after removing its view.
 */
package ui.popup;

public interface OnWindowCloseListener {

    void onClose();
}
