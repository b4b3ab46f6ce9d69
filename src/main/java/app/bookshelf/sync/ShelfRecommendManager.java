package app.bookshelf.sync;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 书架推荐书：服务端下发的推荐书id（逗号分隔）存在本地
 */
public class ShelfRecommendManager {
    public static final String KEY_RECOMMEND_BOOK_IDS = "shelf_recommend_book_ids";
    private static volatile ShelfRecommendManager sInstance;

    public static ShelfRecommendManager getInstance() {
        if (sInstance == null) {
            synchronized (ShelfRecommendManager.class) {
                if (sInstance == null) {
                    sInstance = new ShelfRecommendManager();
                }
            }
        }
        return sInstance;
    }

    private Set<String> recommendIds() {
        String ids = SPHelper.getInstance().getString(KEY_RECOMMEND_BOOK_IDS, "");
        if (TextUtils.isEmpty(ids)) {
            return new HashSet<>();
        }
        return new HashSet<>(Arrays.asList(ids.split(",")));
    }

    public boolean isRecommendBook(String bookId) {
        return !TextUtils.isEmpty(bookId) && recommendIds().contains(bookId);
    }
}
