package app.http;

public interface EventCallback {
    void onEvent(int event, Object eventData);
}
