package app.http;

import com.torbedor.iReader.app.URL;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import http.ApiResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A request to the app's servers answered in their JSON envelope: the common parameters are added
 * to the url; a GET carries params in the query, a POST in its form body (or, with a body, params
 * in the query and the body as the form).
 */
public class HttpRequest2 {
    private final Request request;

    private HttpRequest2(Request request) {
        this.request = request;
    }

    public static Map<String, String> newParams() {
        return new HashMap<>();
    }

    /** Sends the request; call (if any) can then cancel it. Code 0 goes to onSuccess. */
    public void enqueue(CancellableCall call, final BookListCallback callback) {
        Call c = HttpRequest.client().newCall(request);
        if (call != null) {
            call.call = new HttpCall(c);
        }
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                ApiResponse r = new ApiResponse();
                r.message = e.getMessage();
                if (callback != null && !c.isCanceled()) {
                    callback.onFailure(r);
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                ApiResponse r = new ApiResponse();
                try {
                    JSONObject jo = new JSONObject(response.body().string());
                    r.code = jo.optInt("code", -1);
                    r.message = jo.optString("msg");
                    r.body = jo.isNull("body") ? null : String.valueOf(jo.opt("body"));
                    r.data = r.body;
                } catch (Exception e) {
                    r.message = "HTTP " + response.code();
                } finally {
                    response.close();
                }
                if (callback != null) {
                    if (r.code == 0) {
                        callback.onSuccess(r);
                    } else {
                        callback.onFailure(r);
                    }
                }
            }
        });
    }

    public static class HttpRequestBuilder {
        private String url;
        private Map<String, String> params;
        private Map<String, String> body;
        private boolean post;

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public HttpRequestBuilder body(Map<String, String> body) {
            this.body = body;
            return this;
        }

        public HttpRequestBuilder post() {
            return setPost(true);
        }

        public HttpRequestBuilder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public HttpRequest2 build() {
            Map<String, String> form = post ? (body != null ? body : params) : null;
            Map<String, String> query = form == params ? null : params;
            HttpUrl.Builder u = HttpUrl.get(URL.appendURLParam(url)).newBuilder();
            if (query != null) {
                for (Map.Entry<String, String> e : query.entrySet()) {
                    u.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            Request.Builder b = new Request.Builder().url(u.build());
            if (post) {
                FormBody.Builder f = new FormBody.Builder();
                if (form != null) {
                    for (Map.Entry<String, String> e : form.entrySet()) {
                        f.add(e.getKey(), e.getValue());
                    }
                }
                b.post(f.build());
            }
            return new HttpRequest2(b.build());
        }
    }
}
