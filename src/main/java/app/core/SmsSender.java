package app.core;

import android.telephony.SmsManager;

import com.torbedor.iReader.tools.LOG;

/** Sends a text message for a web page; its callback hears the outcome once. */
public class SmsSender {
    public interface ResultCallback {
        void onResult(int success, Object msg);
    }

    private static ResultCallback sPending;

    public static synchronized void send(String number, String body, ResultCallback callback, Object success, Object failure) {
        sPending = callback;
        try {
            SmsManager.getDefault().sendTextMessage(number, null, body, null, null);
        } catch (Exception e) {
            LOG.e(e);
            sPending = null;
            if (callback != null) {
                callback.onResult(0, failure);
            }
            return;
        }
        sPending = null;
        if (callback != null) {
            callback.onResult(1, success);
        }
    }

    public static synchronized void resetPending() {
        sPending = null;
    }

    /** The message could not be sent: the waiting callback hears it. */
    public static synchronized void notifyFailure() {
        ResultCallback callback = sPending;
        sPending = null;
        if (callback != null) {
            callback.onResult(0, null);
        }
    }
}
