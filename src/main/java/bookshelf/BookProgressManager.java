package bookshelf;

import android.content.Context;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading progress of the shelf's store books read chapter by chapter (types 9 and 10), kept per
 * book file.
 */
public class BookProgressManager {
    private static final BookProgressManager INSTANCE = new BookProgressManager();

    public static BookProgressManager getInstance() {
        return INSTANCE;
    }

    public boolean containsBook(String file) {
        return file != null && DBAdapter.getInstance().queryBook(file) != null;
    }

    public boolean isSerialType(int type) {
        return type == 9 || type == 10;
    }

    public void saveReadProgress(int bookId, String name, String file, int chapterCount, int chapterId, float percent,
                                 boolean readToEnd, boolean singlePage, boolean bookEnd) {
        JSONObject o = new JSONObject();
        try {
            o.put("bookId", bookId).put("name", name).put("chapterCount", chapterCount).put("chapterId", chapterId)
                    .put("percent", (double) percent).put("readToEnd", readToEnd).put("singlePage", singlePage).put("bookEnd", bookEnd)
                    .put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        APP.getAppContext().getSharedPreferences("book_progress", Context.MODE_PRIVATE).edit().putString(file, o.toString()).apply();
    }

    /** Drops the saved progress entries of the store book with this id. */
    public void clearByBookId(int bookId) {
        android.content.SharedPreferences sp = APP.getAppContext().getSharedPreferences("book_progress", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor e = sp.edit();
        for (java.util.Map.Entry<String, ?> en : sp.getAll().entrySet()) {
            try {
                if (bookId > 0 && new JSONObject(String.valueOf(en.getValue())).optInt("bookId") == bookId) {
                    e.remove(en.getKey());
                }
            } catch (JSONException ignored) {
            }
        }
        e.apply();
    }
}
