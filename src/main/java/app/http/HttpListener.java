package app.http;

public interface HttpListener {
    void onHttpEvent(int what, Object msg);
}
