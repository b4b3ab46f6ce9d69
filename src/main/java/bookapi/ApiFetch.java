package bookapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.tools.LOG;

/**
 * One GET of the reader's API on URL_BASE_PHP: an answer {"code":0,"data":{...}} gives data as
 * type, anything else null.
 */
class ApiFetch {
    interface Result<T> {
        void onResult(T data);
    }

    static <T> void get(String path, final Class<T> type, final Result<T> result) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((http, event, data) -> {
            if (event == HttpChannel.EVENT_ERROR) {
                result.onResult(null);
            } else if (event == HttpChannel.EVENT_STRING) {
                T value = null;
                try {
                    JSONObject json = JSON.parseObject(String.valueOf(data));
                    if (json.getIntValue("code") == 0 && json.getJSONObject("data") != null) {
                        value = json.getJSONObject("data").toJavaObject(type);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
                result.onResult(value);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + path));
    }
}
