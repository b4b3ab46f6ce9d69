package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * A window of the book city that CommonWindowManager keeps by type; it is told when it is
 * registered and when it is taken out.
 */
public interface CommonWindow {
    void onAdded();

    void onRemoved();
}
