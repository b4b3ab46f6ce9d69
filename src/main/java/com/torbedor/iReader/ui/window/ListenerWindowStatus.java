package com.torbedor.iReader.ui.window;

/**
 * Told when a window shown through WindowControl opens and when it has closed.
 */
public interface ListenerWindowStatus {

    void onOpened(int windowID);

    void onClosed(int windowID);
}
