package app.http;

import java.util.Map;

/**
 * 表单 POST 请求：结果（5 文本，0 失败）交给 HttpListener
 */
public class HttpPostRequest extends BaseHttpChannel {

    public HttpPostRequest(HttpListener listener) {
        super(listener);
    }

    /** A request without a listener sends all the same and tells nobody. */
    @Override
    public void setListener(HttpListener listener) {
        if (listener != null) {
            super.setListener(listener);
        }
    }

    public void postParams(String url, Map<String, String> params) {
        doRequest(url, params, null, true);
    }

    public void post(String url, Map<String, String> params) {
        postParams(url, params);
    }
}
