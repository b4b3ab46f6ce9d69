package coolchapter;

import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which chapters of a book have cool content: {"code":0,"data":{"chapters":[ids]}}.
 */
public class CoolChapterRequest {
    public interface Callback {
        void onLoaded(List<Integer> chapterIds);
    }

    private final String mBookId;
    private Callback mCallback;

    public CoolChapterRequest(String bookId) {
        mBookId = bookId;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void request() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((http, event, data) -> {
            if (event != HttpChannel.EVENT_STRING || mCallback == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(data));
                JSONArray array = json.getJSONObject("data").getJSONArray("chapters");
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getInt(i));
                }
                if (json.optInt("code", -1) == 0) {
                    mCallback.onLoaded(ids);
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/reader/cool_chapters?bid=" + Uri.encode(mBookId)));
    }
}
