package com.torbedor.iReader.Platform.Share;

/**
 * Where a share started, as sent with it (pos).
 */
public class ShareUtil {
    /** The reader's "more" menu. */
    public static final String POS_READING_MENU = "reading_menu";

    public static String getPosReadingMenu() {
        return POS_READING_MENU;
    }
}
