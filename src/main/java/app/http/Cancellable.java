package app.http;

public interface Cancellable {
    void cancel();
}
