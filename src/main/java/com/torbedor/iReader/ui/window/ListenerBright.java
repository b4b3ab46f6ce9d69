package com.torbedor.iReader.ui.window;

/**
 * Told of the brightness controls: the level (0 to 1), following the system's brightness, and
 * night mode.
 */
public interface ListenerBright {
    void onChangeBright(float bright);

    void onSwitchSys(boolean enabled);

    void onSwitchNight(boolean enabled);
}
