package app.bookshelf.sync;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架上降价提醒的书：refresh 从服务端取列表，{"code":0,"body":[{"bookId":..}]}
 */
public class PurchaseManager {
    public static final String URL_PRICE_REMIND = "/shelf/price_remind";
    private static volatile PurchaseManager sInstance;
    private volatile List<PriceRemindBook> mPriceRemindBooks = new ArrayList<>();
    private final List<Listener> mListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Told after each refresh: the new list, or that it failed. */
    public interface Listener {
        void onPriceRemindUpdate(List<PriceRemindBook> books, String err);

        void onError();
    }

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public static PurchaseManager getInstance() {
        if (sInstance == null) {
            synchronized (PurchaseManager.class) {
                if (sInstance == null) {
                    sInstance = new PurchaseManager();
                }
            }
        }
        return sInstance;
    }

    /** The sign data as the shelf shows it: a button without text reads as the default sign button. */
    public app.bookshelf.sign.SignData adjustSignData(app.bookshelf.sign.SignData data) {
        if (data != null && android.text.TextUtils.isEmpty(data.buttonText)) {
            data.buttonText = app.bookshelf.sign.SignHelper.createDefaultSign().buttonText;
        }
        return data;
    }

    /** Runs a price-remind book's action (its read or buy address) from activity, for bookId. */
    public void handleAction(android.app.Activity activity, String bookId, String action) {
        if (activity == null || android.text.TextUtils.isEmpty(action)) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("bookId", bookId);
        PluginRely.startActivityOrFragment(activity, action, bundle);
    }

    public List<PriceRemindBook> getPriceRemindBooks() {
        return mPriceRemindBooks;
    }

    /** 书架重新读出后：向服务端要书架上的书的购买状态（PurchaseSyncManager），再取降价提醒的书 */
    public void refresh() {
        app.bookshelf.PurchaseSyncManager.getInstance().syncPurchaseState();
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_BASE_PHP + URL_PRICE_REMIND),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int what, Object msg, Object... obj) {
                        if (what != 5 || !(msg instanceof String)) {
                            if (what == 0) {
                                for (Listener l : mListeners) {
                                    l.onError();
                                }
                            }
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject((String) msg);
                            if (json.optInt("code", -1) == 0) {
                                List<PriceRemindBook> books = JSON.parseArray(json.optString("body", "[]"), PriceRemindBook.class);
                                mPriceRemindBooks = books == null ? new ArrayList<PriceRemindBook>() : books;
                                for (Listener l : mListeners) {
                                    l.onPriceRemindUpdate(mPriceRemindBooks, null);
                                }
                            }
                        } catch (Exception e) {
                            // 解析失败时保留原来的列表
                        }
                    }
                }, null);
    }
}
