package app.http;

import java.util.Map;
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
    /** Headers sent with the requests this event makes next. */
    public Map<String, String> headers;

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

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** GET with params added to the query. */
    public void doGet(String url, Map<String, String> params) {
        doRequest(url, params, null, false);
    }

    /** PUT of params as a form. */
    public void doPut(String url, Map<String, String> params) {
        sender().put(url, params);
    }

    /**
     * A POST of body (the file it names when there is one, else the text itself; params go in the
     * query), or of params as a form when body is null; a GET with params in the query otherwise.
     */
    public void doRequest(String url, Map<String, String> params, String body, boolean isPost) {
        sender().send(url, params, body, isPost);
    }

    /** The request that carries this event's exchanges; its results are this event's. */
    protected HttpRequest sender() {
        HttpRequest request = new HttpRequest();
        request.headers = headers;
        request.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                errorResult = event.errorResult;
                notifyEvent(what, result);
            }
        });
        return request;
    }
}
