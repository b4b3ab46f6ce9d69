/*
 * Receives non-empty navigation URLs forwarded by CommonWindowManager.notifyNavigate.
 */
package ui.popup;

public interface OnNavigateListener {

    void onNavigate(String url);
}
