/*
 * Sends a praise request for an annotation and reports the result through a two-method callback.
 * praiseIdea signs the circleId and topicId parameters and posts them to the praise URL. A string
 * response is parsed on the main thread: a code of 0 calls onFinish and anything else calls
 * onError. A network error calls onError directly.
 */
package idea.ui2;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import account.login.AccountRequest;
import oi.Annotation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdeaPraiseManager {

    /**
     * One shared instance, created when the class loads and returned by getInstance.
     */
    public static IdeaPraiseManager INSTANCE = new IdeaPraiseManager();

    public static IdeaPraiseManager getInstance() {
        return INSTANCE;
    }

    /**
     * 点赞接口
     */
    public void praiseIdea(Annotation item, PraiseCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("circleId", item.getCycleId());
        map.put("topicId", item.getTopicId());
        // Signing happens before the request is built, so both ids have to be in the map before
        // this call.
        AccountRequest.signParams(map);
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventId, Object dobj) {
                switch (eventId) {
                    case HttpEvent.EVENT_ERROR:
                        // Calls onError directly, without the main-handler post used for string
                        // responses.
                        callback.onError();
                        break;
                    case HttpEvent.EVENT_STRING:
                        // A null body calls neither callback, and event ids other than these two
                        // are ignored.
                        if (dobj != null) {
                            final String body = (String) dobj;
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        // optInt returns 0 when code is missing, so a JSON body
                                        // without code counts as success; a body that is not JSON
                                        // falls into the catch and calls onError.
                                        int code = jsonObject.optInt("code");
                                        if (code == 0) {
                                            callback.onFinish();
                                        } else {
                                            callback.onError();
                                        }
                                    }catch (Exception e) {
                                        callback.onError();
                                    }

                                }
                            });
                        }
                        break;
                }
            }

        });
        final String url = URL.appendURLParamNoSign(URL.URL_PRAISE_IDEA);
        httpRequest.post(url, map);

    }

    public interface PraiseCallback {
        void onFinish();
        void onError();
    }
}
