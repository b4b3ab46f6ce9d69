package com.torbedor.iReader.cartoon;

/**
 * Reading-mode rules of the cartoon screen. Modes: 0 left-right (page by page), 1 up-down,
 * -1 not chosen.
 */
public class CartoonHelper {
    public static final int MODE_PAGE = 0;
    public static final int MODE_SCROLL = 1;

    /** The last cartoon chapter answer another screen received, for the cartoon reader to take. */
    private static volatile cartoontask.CartoonMessage sCartoonMessage;

    public static void onCartoonMessage(cartoontask.CartoonMessage message) {
        sCartoonMessage = message;
    }

    /**
     * The mode the reader chose wins; without one the book's default mode applies; without that,
     * cartoons read page by page in landscape and scroll in portrait.
     */
    public static boolean isReadByPage(int defaultMode, int readMode, boolean portrait) {
        if (readMode == MODE_PAGE || readMode == MODE_SCROLL) {
            return readMode == MODE_PAGE;
        }
        if (defaultMode == MODE_PAGE || defaultMode == MODE_SCROLL) {
            return defaultMode == MODE_PAGE;
        }
        return !portrait;
    }
}
