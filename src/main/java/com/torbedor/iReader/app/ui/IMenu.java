package com.torbedor.iReader.app.ui;

/**
 * Sizes shared by the menus: the height of the status bar above them and of the navigation bar
 * below them, in pixels. The launcher fills them in once; 0 means not measured yet.
 */
public abstract class IMenu {

    public static int MENU_HEAD_HEI = 0;
    public static int MENU_FOOT_HEI = 0;

    /** How far window coordinates lie below the screen top: the status bar above the menus. */
    public static int getDetaStatusBar() {
        return MENU_HEAD_HEI;
    }
}
