package app.http;

import android.support.annotation.Nullable;

public class CancellableCall implements Cancellable {

    @Nullable
    public HttpCall call;
    public boolean canceled = false;
    @Override
    public void cancel() {
        if(call != null) {
            this.call.cancel();
        }
    }
}
