package order;

import com.torbedor.iReader.DB.SPHelper;

import autobuy.AutoBuySettings;

/**
 * The reader's choices to buy books' next chapters automatically (kept by AutoBuySettings).
 */
public class AutoOrderStore {
    private static final AutoOrderStore INSTANCE = new AutoOrderStore();

    public static AutoOrderStore getInstance() {
        return INSTANCE;
    }

    /** Whether the choices are kept at all (once set, books not in them are off). */
    public boolean hasRecord(int bookId) {
        return SPHelper.getInstance().getString(AutoBuySettings.KEY_BOOKS, null) != null;
    }

    public boolean isEnabled(int bookId) {
        return AutoBuySettings.isAutoBuy(bookId);
    }
}
