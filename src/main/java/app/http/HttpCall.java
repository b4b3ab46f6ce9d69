package app.http;

import okhttp3.Call;

/**
 * A request under way, as a {@link CancellableCall} holds it: cancelling it stops the exchange.
 */
public class HttpCall {
    public final Call call;

    public HttpCall(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
