/*
 * Callback pair that signals a hide and a show.
 */
package app.bookshelf;

public interface ShelfCallback {
    void onHide();

    void onShow();
}
