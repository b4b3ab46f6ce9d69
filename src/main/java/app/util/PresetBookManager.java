/*
 * Fetches preset book ids from the server for a given book id, adds up to ten of them to the
 * bookshelf, and stores a JSON record under the shared-preference key "mPresetBooks". The record
 * holds presetBooks, an underscore-led list such as "_12_34", and tfBookId. getTfBookId,
 * isPresetBook and removePresetBook only read or edit that record, so they see nothing until a
 * savePresetBooks request has completed. The network reply arrives asynchronously through the
 * listener.
 */
package app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

public class PresetBookManager {

    /**
     * Ends with "?" so the encoded parameters are appended directly.
     */
    public static final String PRESET_BOOK_URL = PluginRely.URL_BASE_PHP + "/bookstore/bookshelf/preset_book?";

    public static void loadPresetBooks(final String tfBookId, final BookIdsCallback callback) {
        // No request is made when getNetTypeImmediately returns -1 or the id is empty; the
        // callback is then never called.
        if (PluginRely.getNetTypeImmediately() == -1 || TextUtils.isEmpty(tfBookId)) {
            return;
        }

        PluginRely.IPluginHttpListener mListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int what, Object t, Object... objects) {
                switch (what) {
                    // Only event 5 with a String payload is parsed; every other event is ignored.
                    case 5: {

                        if (t instanceof String) {
                            try {
                                JSONObject json = JSON.parseObject(t.toString());
                                // A missing "code" unboxes null and throws; the catch below prints
                                // it and the callback is skipped.
                                int code = json.getInteger("code");
                                JSONObject body = json.getJSONObject("body");
                                if (code != 0 || body == null) {
                                    return;
                                }
                                String presetBooks = body.getString("book_ids");
                                if (TextUtils.isEmpty(presetBooks)) {
                                    return;
                                }

                                if (callback != null) {
                                    // The callback runs inside this try block, so an exception
                                    // thrown by it is also caught and printed here.
                                    callback.onBookIdsLoaded(presetBooks);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("book_id", tfBookId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The signing entries go into the same map, so both the query string and the body string
        // below carry them.
        PluginRely.addSignParam(params);

        String url = PRESET_BOOK_URL + Util.getUrledParamStr(params, "");
        try {
            PluginRely.getUrlString(false, PluginRely.appendURLParam(url), mListener, null, Util.getUrledParamStr(params, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTfBookId() {
        String tfBookId = "";
        String presetBooks = PluginRely.getSPString("mPresetBooks", "");
        if (TextUtils.isEmpty(presetBooks)) {
            return tfBookId;
        }

        JSONObject json = JSON.parseObject(presetBooks);
        if (json != null) {
            tfBookId = json.getString("tfBookId");
        }
        return tfBookId;
    }

    public static boolean isPresetBook(String book_id) {
        boolean isReleasePresetBook = false;

        String presetBooks = PluginRely.getSPString("mPresetBooks", "");
        if (TextUtils.isEmpty(book_id) || TextUtils.isEmpty(presetBooks)) {
            return isReleasePresetBook;
        }

        JSONObject json = JSON.parseObject(presetBooks);
        if (json != null) {
            String book_ids = json.getString("presetBooks");
            // Padding with "_" makes every id end with "_", so only whole ids match. Stored
            // "_12_34" becomes "_12_34_", which contains "_34_" but not "_3_".
            if (!TextUtils.isEmpty(book_ids) && (book_ids + "_").contains("_" + book_id + "_")) {
                isReleasePresetBook = true;
            }
        }
        return isReleasePresetBook;
    }

    public static void removePresetBook(String book_id) {
        String presetBooks = PluginRely.getSPString("mPresetBooks", "");
        if (TextUtils.isEmpty(book_id) || TextUtils.isEmpty(presetBooks)) {
            return;
        }

        JSONObject json = JSON.parseObject(presetBooks);
        if (json != null) {
            String book_ids = json.getString("presetBooks");
            if (!TextUtils.isEmpty(book_ids) && (book_ids + "_").contains("_" + book_id + "_")) {
                // Example: removing book 12 from "_12_34" pads it to "_12_34_", replaces to
                // "_34_", and trimming the last character gives "_34". Removing the only id gives
                // "". The record is written back even when the id was absent.
                book_ids = (book_ids + "_").replace("_" + book_id + "_", "_");
                book_ids = book_ids.substring(0, book_ids.length() - 1);
            }
            json.put("presetBooks", book_ids);
            PluginRely.setSPString("mPresetBooks", JSON.toJSONString(json));
        }
    }

    public static void savePresetBooks(final String tfBookId) {
        if (TextUtils.isEmpty(tfBookId)) {
            return;
        }

        loadPresetBooks(tfBookId, new BookIdsCallback() {
            @Override
            public void onBookIdsLoaded(String book_ids) {
                if (TextUtils.isEmpty(book_ids)) {
                    return;
                }
                // Ids are comma-separated. A non-numeric id makes parseInt throw, which the
                // listener's catch absorbs, so nothing is saved for that reply, though earlier ids
                // may already be on the bookshelf.
                String[] ids = book_ids.split(",");
                StringBuilder bookIdsBuilder = new StringBuilder();
                if (ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        // Ids past the first ten are skipped entirely.
                        if (i < 10) {
                            String bookId = ids[i];
                            if (!PluginRely.isExistInBookshelf(Integer.parseInt(bookId))) {
                                PluginRely.addToBookShelf(Integer.parseInt(bookId), true);
                            }
                            bookIdsBuilder.append("_").append(bookId);
                        }
                    }

                    // A fresh object replaces any earlier record.
                    JSONObject json = new JSONObject();
                    json.put("presetBooks", bookIdsBuilder.toString());
                    json.put("tfBookId", tfBookId);
                    PluginRely.setSPString("mPresetBooks", JSON.toJSONString(json));
                }
            }
        });
    }

    public interface BookIdsCallback {
        void onBookIdsLoaded(String book_ids);
    }
}
