package com.torbedor.iReader.ui.window;

/**
 * Told of the font controls of the reading menu.
 */
public interface ListenerFont {
    /** Traditional characters on or off; false when it cannot change now. */
    boolean changeLanguage(boolean enabled);

    void gotoSettings();

    /** Text in columns (vertical layout) on or off; false when it cannot change now. */
    boolean changeHVLayout(boolean enabled);

    void onChangeFont(String fontName);

    void tryLoadFont();

    void onChangeFontSize(int size);
}
