package app.http;

public interface HttpEventListener {
    void onHttpEvent(HttpEvent event, int what, Object result);
}
