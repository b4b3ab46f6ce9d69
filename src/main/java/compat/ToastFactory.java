package compat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Toasts on Android 7.1 (API 25), where a toast shown after its window token expired throws
 * BadTokenException and ends the app: the toast's internal handler is wrapped to drop that error.
 */
public class ToastFactory {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            final Handler inner = (Handler) handlerField.get(tn);
            handlerField.set(tn, new Handler(inner.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        inner.handleMessage(msg);
                    } catch (WindowManager.BadTokenException ignored) {
                        // the toast's window is gone; nothing to show
                    }
                }
            });
        } catch (Exception ignored) {
            // other Android versions lay the toast out differently; it is used as it is
        }
        return toast;
    }
}
