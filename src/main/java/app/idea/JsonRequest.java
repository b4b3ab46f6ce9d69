package app.idea;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/** Posts to the server and hands its JSON answer, the body parsed by parseData, to the callback. */
public abstract class JsonRequest<T> {

    private JsonCallback<T> mCallback;

    public abstract T parseData(String response) throws Exception;

    public void setCallback(JsonCallback<T> callback) {
        mCallback = callback;
    }

    public void post(String url, byte[] data) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what == HttpEvent.EVENT_STRING) {
                    onAnswer(String.valueOf(result));
                } else if (what == HttpEvent.EVENT_ERROR && mCallback != null) {
                    mCallback.onFail(-1, String.valueOf(result));
                }
            }
        });
        request.post(url, data);
    }

    private void onAnswer(String text) {
        JsonResponse<T> response = new JsonResponse<T>();
        try {
            JSONObject json = new JSONObject(text);
            response.code = json.optInt("code", -1);
            response.msg = json.optString("msg");
            if (response.code == 0) {
                response.data = parseData(json.optString("body"));
            }
        } catch (Exception e) {
            response.code = -1;
            response.msg = text;
        }
        if (mCallback != null) {
            mCallback.handleResponse(response);
        }
    }
}
