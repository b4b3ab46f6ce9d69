/*
 * Fetches a book's VIP-related info from the read endpoint and hands the result to a Callback2.
 * loadChapter builds the URL from bid and chapterId and sends it through an HttpRequest. On a
 * string response it checks that the JSON code is 0 before parsing the whole body into VipInfo2.
 * Every outcome of a string response is posted to the main handler, while the error event calls
 * onLoadFail directly on whichever thread delivers it. The listener field is read at delivery
 * time, so setting it to null after a request silences that request's callbacks.
 */
package app.promo;

import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtil;

public class ChapterLoader {

    public static final String readUrl = URL.URL_BASE_PHP + "/zybk/api/book/read";

    /**
     * Public and not final; each callback re-checks it for null when it is delivered.
     */
    public Callback2 listener;
    public interface Callback2 {
        /**
         * info may be null, because parseBook returns null when mapping into VipInfo2 fails even
         * though code was 0.
         */
        void onLoadSuccess(VipInfo2 info);
        void onLoadFail();
    }


    public ChapterLoader(Callback2 listener) {
        this.listener = listener;
    }

    private String buildUrl(String bid,String cid) {
        StringBuilder sb = new StringBuilder(readUrl);
        sb.append("?bid=").append(bid);
        // chapterId is always present in the query; for example bid "12" and cid null give
        // "...read?bid=12&chapterId=" before the common parameters are added. bid is not checked,
        // so a null bid is appended as the text "null".
        sb.append("&chapterId=").append(TextUtils.isEmpty(cid)?"":cid);
        return URL.appendURLParam(sb.toString());
    }

    /**
     * Catches every Throwable, not only JSON errors, logs it and returns null instead of throwing.
     */
    private VipInfo2 parseBook(String data) {
        try {
           return JsonUtil.parseObject(data,VipInfo2.class);
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    public void loadChapter(String bid, String cid){
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent _event, int _data, Object _objects) {
                switch (_data) {
                    // Unlike the string branch, this failure is reported on the callback thread
                    // without going through the main handler.
                    case HttpEvent.EVENT_ERROR:
                        if(listener != null){
                            listener.onLoadFail();
                        }
                        break;
                    case HttpEvent.EVENT_STRING:
                        String json = (String) _objects;
                        try {
                            // Missing code defaults to -1, so a body without it counts as failure;
                            // a body that is not valid JSON throws and is handled below.
                            if (new JSONObject(json).optInt("code", -1) == 0) {
                                // 成功
                                VipInfo2 vipInfo = parseBook(json);
                                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener != null){
                                            listener.onLoadSuccess(vipInfo);
                                        }
                                    }
                                });
                            }else{
                                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener != null){
                                            listener.onLoadFail();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            LOG.e(e);
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onLoadFail();
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });
        request.getUrlString(buildUrl(bid,cid), 2, 1);
    }
}
