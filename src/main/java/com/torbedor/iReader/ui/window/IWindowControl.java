package com.torbedor.iReader.ui.window;

/**
 * Shows windows over a screen under ids and closes them by id.
 */
public interface IWindowControl {

    void show(int id, WindowBase window);

    void dissmiss(int id);

    boolean isShowing(int id);
}
