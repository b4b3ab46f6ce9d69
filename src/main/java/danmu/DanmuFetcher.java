/*
 * Builds danmu requests and parses their replies. Each request method creates a fresh HttpRequest
 * per call and delivers the result through the given HttpEventListener. The parse methods turn
 * that reply text into counts per chapter, a list of DanmuInfo or a single DanmuInfo, and return
 * null when parsing fails. The only shared state is bookId and chapterId, which requestDanmuCount
 * uses to skip repeated count requests.
 */
package danmu;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import app.danmu.DanmuInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.CacheChecker;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DanmuFetcher {
    /**
     * Book and chapter of the last count request; a new instance starts with null and 0.
     */
    public String bookId;
    public int chapterId;

    /**
     * Sends a count request unless bookId and localChapterId match the previous one. The fields
     * are updated before the request goes out, so a failed request is not resent for the same
     * chapter; bookId must be non-null because equals is called on it.
     */
    public void requestDanmuCount(String bookId, int localChapterId, int id, HttpEventListener listener, CacheChecker checker) {
        if (bookId.equals(this.bookId) && localChapterId == this.chapterId) {
            // 弹幕书籍和章节没有变的话不需重新获取弹幕数
            return;
        }
        this.bookId = bookId;
        this.chapterId = localChapterId;
        HttpRequest request = new HttpRequest();
        request.init();
        request.setListener(listener);
        request.setCacheChecker(checker);

        // appendURLParam is applied to the base URL before the user and chapter parameters are
        // added, whereas loadDanmuList applies it after building its query.
        request.requestUrl(URL.appendURLParam(URL.URL_CARTOON_DANMU_COUNT) + "&usr=" + Account.getInstance().getUserName()
                + "&bookId=" + bookId + "&startChapterId=" + localChapterId + "&fetchData=0&step=0", id, 1);

    }

    /**
     * There is no deduplication here: every call sends a request for the given page.
     */
    public void loadDanmuList(String bookId, int chapterId, int page, int id, HttpEventListener
            listener, CacheChecker checker) {
        HttpRequest request = new HttpRequest();
        request.init();
        request.setListener(listener);
        request.setCacheChecker(checker);
        request.requestUrl(URL.appendURLParam(URL.URL_CARTOON_DANMU + "&bookId=" + bookId + "&chapterId=" +
                chapterId + "&page=" + page), id, 1);
    }

    public HashMap<Integer, HashMap<Integer, Integer>> parseChapterCounts(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // optInt defaults to 0, so a reply without a code is parsed like a successful one.
            if (json.optInt("code") != 0) {
                return null;
            }

            JSONObject body = json.optJSONObject("body");
            String countsStr = body.optString("chapter_counts");
            // Only a nested object (one containing ":{") is parsed; e.g. {"12":{"3":5}} gives
            // {12:{3:5}}, while {} or an empty string gives an empty map, so null signals a
            // failure and nothing else.
            if (countsStr.contains(":{")) {
                return JSON.parseObject(countsStr, new ChapterCountType(this));
            } else {
                return new HashMap<>();
            }
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    public ArrayList<DanmuInfo> parseDanmuList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject body = json.optJSONObject("body");
            JSONArray data = body.optJSONArray("data");
            ArrayList<DanmuInfo> danmuList = new ArrayList<DanmuInfo>();
            // The org.json array is re-serialized so fastjson can map it onto DanmuInfo; a missing
            // body or data throws and returns null.
            danmuList.addAll(JSON.parseArray(data.toString(), DanmuInfo.class));
            return danmuList;
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    public DanmuInfo parseDanmu(String result) {
        try {
            JSONObject json = new JSONObject(result);
            final String msg = json.optString("msg");
            // Only the msg "Success" yields a parsed bulletData. Any other msg is shown as a toast
            // and the progress dialog is hidden, both posted to APP's current handler, and null is
            // returned.
            if ("Success".equals(msg)) {
                JSONObject body = json.optJSONObject("body");
                JSONObject bulletData = body.optJSONObject("bulletData");
                return JSON.parseObject(bulletData.toString(), DanmuInfo.class);
            } else {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(msg);
                        APP.hideProgressDialog();
                    }
                });
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return null;
    }

    /**
     * Posts content as a UTF-8 form body built by Util.getSortedParamStr to the publish URL and
     * returns the request object; no cache checker is set on it.
     */
    public HttpRequest publishDanmu(String content, String bookId, int chapterId, int currPage, HttpEventListener listener) {
        HttpRequest request = new HttpRequest();
        request.init();
        request.setListener(listener);

        StringBuilder sb = new StringBuilder();
        sb.append(URL.URL_CARTOON_DANMU_PUBLISH);
        sb.append("&bookId=").append(bookId);
        sb.append("&chapterId=").append(chapterId);
        sb.append("&bookPage=").append(currPage);
        final String url = URL.appendURLParam(sb.toString());
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("content", content);

        try {
            request.post(url, Util.getSortedParamStr(params).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
        return request;
    }

    /**
     * Non-static, so each instance needs an outer DanmuFetcher. A subclass that fixes T, like
     * ChapterCountType, gives fastjson's TypeReference the concrete type to parse into.
     */
    public class TypeRef<T> extends TypeReference<T> {
    }
}
