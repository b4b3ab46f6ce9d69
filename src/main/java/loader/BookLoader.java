package loader;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BookItem2;
import model.Category;

/**
 * 新用户偏好页的数据：偏好分类、推荐书单，以及把选中的书加入书架。
 * 服务端返回 {"code":0,"body":...}，code 不为 0 或请求失败都走 onLoadFail。
 */
public class BookLoader {
    public static final String URL_PREFERENCE = "/newuser/preference";
    public static final String URL_BOOK_LIST = "/newuser/books";
    public static final String URL_ADD_BOOKS = "/newuser/addshelf";

    public interface PreferenceDataCallback {
        void onPreferenceLoaded(Category info);

        void onLoadFail();
    }

    public interface BookListCallback {
        void onBooksLoaded(List<BookItem2> books);

        void onLoadFail();
    }

    public interface Callback {
        void onLoaded(List<BookItem2> books);

        void onLoadFail();
    }

    public interface ShelfAddCallback {
        void onAddResult(boolean addResult);

        void onLoadFail(String msg);
    }

    private interface BodyHandler {
        void onBody(String body);

        void onFail(String msg);
    }

    private static volatile BookLoader sInstance;
    private PreferenceDataCallback mPreferenceDataCallback;
    private BookListCallback mBookListCallback;
    private ShelfAddCallback mShelfAddCallback;

    public static BookLoader getInstance() {
        if (sInstance == null) {
            synchronized (BookLoader.class) {
                if (sInstance == null) {
                    sInstance = new BookLoader();
                }
            }
        }
        return sInstance;
    }

    public void setPreferenceDataCallback(PreferenceDataCallback callback) {
        mPreferenceDataCallback = callback;
    }

    public void setBookListCallback(BookListCallback callback) {
        mBookListCallback = callback;
    }

    public void setShelfAddCallback(ShelfAddCallback callback) {
        mShelfAddCallback = callback;
    }

    private static void request(String path, Map<String, String> params, final BodyHandler handler) {
        String url = URL.getSignAllParamsUrl(URL.URL_BASE_PHP + path, params);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objects) {
                if (what == 5 && msg instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) msg);
                        if (json.optInt("code", -1) == 0) {
                            handler.onBody(json.optString("body", ""));
                        } else {
                            handler.onFail(json.optString("msg", ""));
                        }
                    } catch (Exception e) {
                        handler.onFail("");
                    }
                } else if (what == 0 || what == -1) {
                    handler.onFail("");
                }
            }
        }, null);
    }

    public void loadPreferenceData() {
        final PreferenceDataCallback callback = mPreferenceDataCallback;
        request(URL_PREFERENCE, new HashMap<String, String>(), new BodyHandler() {
            @Override
            public void onBody(String body) {
                if (callback != null) {
                    callback.onPreferenceLoaded(JSON.parseObject(body, Category.class));
                }
            }

            @Override
            public void onFail(String msg) {
                if (callback != null) {
                    callback.onLoadFail();
                }
            }
        });
    }

    /**
     * @param id   偏好名，空为默认推荐
     * @param type 1 选中该偏好，2 取消该偏好
     */
    public void loadBookList(String id, String type) {
        final BookListCallback callback = mBookListCallback;
        Map<String, String> params = new HashMap<>();
        params.put("id", id == null ? "" : id);
        params.put("type", type == null ? "" : type);
        request(URL_BOOK_LIST, params, new BodyHandler() {
            @Override
            public void onBody(String body) {
                if (callback != null) {
                    List<BookItem2> books = JSON.parseArray(body, BookItem2.class);
                    callback.onBooksLoaded(books == null ? new ArrayList<BookItem2>() : books);
                }
            }

            @Override
            public void onFail(String msg) {
                if (callback != null) {
                    callback.onLoadFail();
                }
            }
        });
    }

    /**
     * 把选中的书加入账号的书架
     */
    public void addBooks(List<BookItem2> books) {
        final ShelfAddCallback callback = mShelfAddCallback;
        StringBuilder ids = new StringBuilder();
        if (books != null) {
            for (BookItem2 book : books) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(book.id);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookIds", ids.toString());
        request(URL_ADD_BOOKS, params, new BodyHandler() {
            @Override
            public void onBody(String body) {
                if (callback != null) {
                    callback.onAddResult(true);
                }
            }

            @Override
            public void onFail(String msg) {
                if (callback != null) {
                    callback.onLoadFail(msg);
                }
            }
        });
    }
}
