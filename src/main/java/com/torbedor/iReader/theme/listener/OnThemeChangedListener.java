package com.torbedor.iReader.theme.listener;

/** A view that redraws itself when the day/night theme changes. */
public interface OnThemeChangedListener {
    void onThemeChanged(boolean isNight);
}
