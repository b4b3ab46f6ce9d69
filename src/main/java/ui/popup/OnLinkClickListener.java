/*
 * Receives non-empty link URLs forwarded by CommonWindowManager.notifyLinkClick.
 */
package ui.popup;

public interface OnLinkClickListener {

    void onLinkClick(String url);
}
