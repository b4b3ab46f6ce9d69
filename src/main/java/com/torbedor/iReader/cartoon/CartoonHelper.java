package com.torbedor.iReader.cartoon;

import android.provider.Settings;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cartoontask.CartoonItem;

/**
 * Reading-mode rules of the cartoon screen. Modes: 0 left-right (page by page), 1 up-down,
 * -1 not chosen.
 */
public class CartoonHelper {
    public static final int MODE_PAGE = 0;
    public static final int MODE_SCROLL = 1;

    /** The last cartoon chapter answer another screen received, for the cartoon reader to take. */
    private static volatile cartoontask.CartoonMessage sCartoonMessage;
    /** Page pictures that came while another screen was in front. */
    private static final List<CartoonItem> sCartoonItems = new CopyOnWriteArrayList<CartoonItem>();

    /** The cartoon screen's reading state: set when ComicNavigator opens a cartoon, cleared when the screen closes. */
    private static boolean sReading, sFromBookshelf, sNeedShowTail, sAutoScroll;

    /** A cartoon opens (its first chapter tail may lead to the store) or the screen closes. */
    public static void setReading(boolean reading) {
        sReading = reading;
        sNeedShowTail = reading;
        sFromBookshelf = false;
    }

    /** The cartoon was on the shelf (for real, or as a shelf file) when it opened. */
    public static void setFromBookshelf(boolean fromBookshelf) {
        sFromBookshelf = fromBookshelf;
    }

    public static boolean isFromBookshelf() {
        return sFromBookshelf;
    }

    /** A cartoon is open and the network is up. */
    public static boolean isOnlineReading() {
        return sReading && com.torbedor.iReader.app.Device.getNetType() != -1;
    }

    /** The open cartoon is not really on the shelf yet (no record, or one kept only while reading). */
    public static boolean isAddShelfEnabled() {
        String id = comic.ComicNavigator.getCurrentBookId();
        if (id == null || !android.text.TextUtils.isDigitsOnly(id) || id.isEmpty()) {
            return false;
        }
        com.torbedor.iReader.read.Book.BookItem book = com.torbedor.iReader.DB.DBAdapter.getInstance().queryBookID(Integer.parseInt(id));
        return book == null || book.isRealAddShelf == 1;
    }

    /** Only the first chapter tail of a reading leads to the store's list of more books. */
    public static boolean shouldNaviOnline() {
        return sNeedShowTail && !sFromBookshelf;
    }

    public static void setNeedShowTail(boolean needShowTail) {
        sNeedShowTail = needShowTail;
    }

    public static void setAutoScroll(boolean autoScroll) {
        sAutoScroll = autoScroll;
    }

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

    /** Display modes as the book's flags hold them: pager 1 (portrait) and 4 (landscape), list 2 and 8. */
    public static boolean isModeSupported(int flags, int mode) {
        return (flags & mode) != 0;
    }

    /** A book that has a portrait mode, or no flags yet, reads in portrait. */
    public static boolean isPortrait(int flags) {
        return flags <= 0 || (flags & 3) != 0;
    }

    /**
     * The current mode wins when it belongs to the orientation; otherwise the book's flags decide,
     * and a book that allows both reads by page in landscape and as a list in portrait.
     */
    public static boolean isPagerMode(int current, int flags, boolean portrait) {
        int pager = portrait ? 1 : 4;
        int list = portrait ? 2 : 8;
        if (current == pager || current == list) {
            return current == pager;
        }
        if (isModeSupported(flags, pager) != isModeSupported(flags, list)) {
            return isModeSupported(flags, pager);
        }
        return !portrait;
    }

    public static int resolveDisplayMode(int flags, int current, boolean portrait) {
        if (isPagerMode(current, flags, portrait)) {
            return portrait ? 1 : 4;
        }
        return portrait ? 2 : 8;
    }

    /** Keeps the mode the reader chose for this orientation when the book allows it. */
    public static void savePageMode(boolean portrait, int flags, int mode) {
        if (isModeSupported(flags, mode)) {
            SPHelper.getInstance().setInt(portrait ? "cartoon_mode_portrait" : "cartoon_mode_landscape", mode);
        }
    }

    /** Keeps the orientation the reader turned to when the book reads both ways. */
    public static void setPortrait(int flags, boolean portrait) {
        if (isModeSupported(flags, 3) && isModeSupported(flags, 12)) {
            SPHelper.getInstance().setBoolean("cartoon_portrait", portrait);
        }
    }

    /** Landscape follows the sensor only while the system's auto-rotate is on. */
    public static boolean isSensorEnable() {
        return Settings.System.getInt(APP.getAppContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setNetAlertRemind(boolean remind) {
        SPHelper.getInstance().setBoolean("cartoon_net_alert_remind", remind);
    }

    public static List<CartoonItem> getCartoonItems() {
        return sCartoonItems;
    }

    public static void clearCartoonItems() {
        sCartoonItems.clear();
    }

    public static cartoontask.CartoonMessage getCartoonMessage() {
        return sCartoonMessage;
    }

    public static void setCartoonMessage(cartoontask.CartoonMessage message) {
        sCartoonMessage = message;
    }

    /** The chapter folders of the cartoon bookId. */
    public static java.util.ArrayList<String> getDirFileList(int bookId) {
        java.util.ArrayList<String> list = new java.util.ArrayList<String>();
        java.io.File[] dirs = new java.io.File(com.torbedor.iReader.app.PATH.getCartoonDir(String.valueOf(bookId))).listFiles();
        if (dirs != null) {
            for (java.io.File dir : dirs) {
                if (dir.isDirectory()) {
                    list.add(dir.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /** The page pictures in the chapter folders of the cartoon bookId. */
    public static java.util.ArrayList<String> getImageFileList(int bookId) {
        java.util.ArrayList<String> list = new java.util.ArrayList<String>();
        for (String dir : getDirFileList(bookId)) {
            java.io.File[] pages = new java.io.File(dir).listFiles();
            if (pages != null) {
                for (java.io.File page : pages) {
                    list.add(page.getAbsolutePath());
                }
            }
        }
        return list;
    }
}
