package app.tip;

import android.app.Activity;
import android.app.AlertDialog;

import com.torbedor.iReader.app.APP;

/**
 * Tells the user that the phone's clock is wrong (secure connections then fail on certificate
 * dates). pending marks a tip still to be shown; show(null) uses the current screen, and with no
 * screen the tip stays pending for the next call.
 */
public class TimeErrorTip {
    public static final String MESSAGE = "手机系统时间不正确，网络连接会失败，请在系统设置中校准时间";

    public static volatile boolean pending;
    public static AlertDialog dialog;

    public static void show(final Activity activity) {
        final Activity target = activity != null ? activity : APP.getCurrActivity();
        if (!pending || target == null || target.isFinishing()) {
            return;
        }
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!pending || target.isFinishing() || (dialog != null && dialog.isShowing())) {
                    return;
                }
                pending = false;
                dialog = new AlertDialog.Builder(target).setMessage(MESSAGE)
                        .setPositiveButton(android.R.string.ok, null).create();
                dialog.show();
            }
        });
    }
}
