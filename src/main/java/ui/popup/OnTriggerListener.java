/*
 * Single no-argument callback for a trigger event.
 */
package ui.popup;

public interface OnTriggerListener {
    void onTriggered();
}
