/*
 * Receives non-empty book action strings forwarded by CommonWindowManager.notifyBookCommand.
 */
package ui.popup;

public interface OnCommandListener {

    void onCommand(String action);
}
