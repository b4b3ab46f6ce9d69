package app.http;

public interface HttpErrorHandler {
    boolean onError(HttpEvent event, Throwable exception);
}
