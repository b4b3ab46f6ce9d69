package http;

import android.os.Handler;
import android.os.Looper;

/**
 * One answer of the servers' JSON envelope {"code","msg","body"}: code 0 is success, body is the
 * "body" member as text; data is what a source made of it.
 */
public class ApiResponse {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public int code = -1;
    public String message;
    public String body;
    public Object data;

    /** Runs r on the main thread. */
    public void post(Runnable r) {
        MAIN.post(r);
    }
}
