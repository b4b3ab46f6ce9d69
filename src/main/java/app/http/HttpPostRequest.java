package app.http;

import java.util.Map;

/**
 * 表单 POST 请求：结果（5 文本，0 失败）交给 HttpListener
 */
public class HttpPostRequest {
    private final HttpListener mListener;
    private final HttpRequest mRequest = new HttpRequest();

    public HttpPostRequest(HttpListener listener) {
        mListener = listener;
        mRequest.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (mListener != null) {
                    mListener.onHttpEvent(what, result);
                }
            }
        });
    }

    public void postParams(String url, Map<String, String> params) {
        mRequest.post(url, params);
    }

    public void post(String url, Map<String, String> params) {
        postParams(url, params);
    }
}
