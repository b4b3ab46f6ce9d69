package app.http;

import java.util.Map;

import app.config.ConfigManager;

@Deprecated
public abstract class BaseHttpChannel extends HttpEvent {
    public HttpListener listener;
    public static final String CHANNEL_NAME = "httpschannel";

    public BaseHttpChannel(HttpListener listener) {
        id = newId();
        setListener(listener);
    }

    public void get(String url, Map<String, String> keyValues) {
        url = ConfigManager.getInstance().processUrl(url);
        doGet(url, keyValues);
    }

    public void getWithHeaders(String url, Map<String, String> headers, Map<String, String> keyValues) {
        url = ConfigManager.getInstance().processUrl(url);
        setHeaders(headers);
        doGet(url, keyValues);
    }

    public void post(String url, String json, Map<String, String> keyValues) {
        url = ConfigManager.getInstance().processUrl(url);
        doRequest(url, keyValues, json, true);
    }

    public void request(String url, String filePath, Map<String, String> keyValues, boolean isPost) {
        url = ConfigManager.getInstance().processUrl(url);

        doRequest(url, keyValues, filePath, isPost);
    }

    public void put(String url, Map<String, String> keyValues) {
        url = ConfigManager.getInstance().processUrl(url);
        doPut(url, keyValues);
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
        setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventCode, Object msg) {
                BaseHttpChannel.this.listener.onHttpEvent(eventCode, msg);
            }
        });
    }
}
