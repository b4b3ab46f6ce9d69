package com.torbedor.iReader.ui.window;

/**
 * Told when a window starts to close, before its close animation.
 */
public interface ListenerWindowStatusCompat {
    void onStartClose(int windowId);
}
