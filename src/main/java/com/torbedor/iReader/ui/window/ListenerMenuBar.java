package com.torbedor.iReader.ui.window;

/**
 * Told of an action chosen in a reading menu: the menu's tag, the action id and the point where
 * it was chosen.
 */
public interface ListenerMenuBar {

    void onMenuBar(int eventTag, int menuId, int x, int y);
}
