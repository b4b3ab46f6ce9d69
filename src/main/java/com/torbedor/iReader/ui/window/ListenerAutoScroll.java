package com.torbedor.iReader.ui.window;

/**
 * Told of the auto-scroll window's controls.
 */
public interface ListenerAutoScroll {
    /** Auto-scroll is to stop (close: the window was closed by its stop control). */
    void changeScrollStatus(boolean close);

    /** The speed level is now level; step is +1 or -1 from the faster or slower control, 0 from the bar. */
    void changeSpeed(int level, int step);
}
