package voicechapter;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of an audio book's chapters: {"code":0,"data":{"bookName":..,"total":n,"chapters":[{"id":..,"name":..}]}}.
 */
public class VoiceChapterLoader {

    public static void loadChapters(final int bookType, final int bookId, int chapterId, final int page,
                                    final PluginRely.OnChapterLoadListener listener, int cachePolicy) {
        String url = URL.appendURLParam(URL.URL_BASE_PHP + "/voice/chapters?type=" + bookType + "&bid=" + bookId
                + "&cid=" + chapterId + "&page=" + page);
        PluginRely.getUrlString(cachePolicy, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... objects) {
                if (!(data instanceof String)) {
                    listener.onError(new Exception("no chapters of " + bookId));
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    JSONObject body = json.optJSONObject("data");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        listener.onError(new Exception(json.optString("msg")));
                        return;
                    }
                    JSONArray items = body.optJSONArray("chapters");
                    List<ChapterBean> chapters = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        ChapterBean chapter = new ChapterBean();
                        chapter.mBookId = bookId;
                        chapter.mBookName = body.optString("bookName");
                        chapter.mChapterId = item.optInt("id");
                        chapter.mChapterName = item.optString("name");
                        chapter.mType = bookType;
                        chapters.add(chapter);
                    }
                    listener.onFinish(body.optInt("total", chapters.size()), page, (String) data, chapters);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        });
    }
}
