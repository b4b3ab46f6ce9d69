package app.http;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of an HTTP exchange: it carries an id, the listener and the failure of the last call, and
 * hands each result to the listener as (event, what, result).
 * what: 0 = failure (result is the error text), 5 = text body, 6 = bytes body.
 */
public abstract class HttpEvent {
    public static final int EVENT_ERROR = 0;
    public static final int EVENT_STRING = 5;
    public static final int EVENT_BYTES = 6;

    private static final AtomicInteger ID_SEED = new AtomicInteger();

    public int id;
    public FailureInfo errorResult;
    public HttpEventListener eventListener;
    public volatile boolean canceled;

    public static int newId() {
        return ID_SEED.incrementAndGet();
    }

    public void setEventListener(HttpEventListener listener) {
        this.eventListener = listener;
    }

    /** Drops the result of the call under way: the listener hears nothing more. */
    public void cancel() {
        canceled = true;
    }

    public void notifyEvent(int what, Object result) {
        HttpEventListener listener = eventListener;
        if (!canceled && listener != null) {
            listener.onHttpEvent(this, what, result);
        }
    }

    public void notifyError(int code, String message) {
        FailureInfo info = new FailureInfo();
        info.code = code;
        info.message = message;
        errorResult = info;
        notifyEvent(EVENT_ERROR, message);
    }
}
