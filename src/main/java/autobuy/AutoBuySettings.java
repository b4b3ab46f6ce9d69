package autobuy;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The books for which the user turned on auto-buy of the next paid chapter, kept in the
 * preferences as ",id,id,".
 */
public class AutoBuySettings {
    public static final String KEY_BOOKS = "auto_buy_books";
    private static volatile AutoBuySettings sInstance;

    public static AutoBuySettings getInstance() {
        if (sInstance == null) {
            synchronized (AutoBuySettings.class) {
                if (sInstance == null) {
                    sInstance = new AutoBuySettings();
                }
            }
        }
        return sInstance;
    }

    public static boolean isAutoBuy(int bookId) {
        return SPHelper.getInstance().getString(KEY_BOOKS, "").contains("," + bookId + ",");
    }

    /** Turns auto-buy off for every book. */
    public void clear() {
        SPHelper.getInstance().remove(KEY_BOOKS);
    }
}
